package com.garvatec.mnhd.ops.aliplayer;

import java.io.Serializable;
import java.util.Map;

/**
 * Wraps the "cab_info" map so that it can travel as a Serializable Intent extra.
 */
public class SerializableMap implements Serializable {
    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
