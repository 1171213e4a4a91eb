package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

/** Stand-in for the Baidu map SDK (a renderer, not served here): a view that holds one map and
 * draws nothing. */
public class TextureMapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private boolean zoomControlsShown = true;

    public TextureMapView(Context context) {
        super(context);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public boolean isZoomControlsShown() {
        return zoomControlsShown;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.onSizeChanged();
    }
}
