package com.facebook.react.bridge;

/** Stand-in for React Native (the host of this code, not rebuilt here): makes the maps that go back to JS. */
public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
