// Stand-in for the Mapbox Maps SDK (a native OpenGL renderer that can't run on this JVM): a plain
// FrameLayout that draws no map. It holds one MapboxMap, which keeps the markers, style and camera
// the code sets, and records the lifecycle calls forwarded to it (lifecycleCalls).
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final MapboxMap mapboxMap = new MapboxMap();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The names of the lifecycle methods called on this view, in order. */
    public final List<String> lifecycleCalls = new ArrayList<>();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Calls the callback with this view's map, later, on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mapboxMap);
            }
        });
    }

    /** The map getMapAsync hands out; for reading what was set on it. */
    public MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    public void onCreate(Bundle savedInstanceState) {
        lifecycleCalls.add("onCreate");
    }

    public void onStart() {
        lifecycleCalls.add("onStart");
    }

    public void onResume() {
        lifecycleCalls.add("onResume");
    }

    public void onPause() {
        lifecycleCalls.add("onPause");
    }

    public void onStop() {
        lifecycleCalls.add("onStop");
    }

    public void onSaveInstanceState(Bundle outState) {
        lifecycleCalls.add("onSaveInstanceState");
    }

    public void onLowMemory() {
        lifecycleCalls.add("onLowMemory");
    }

    public void onDestroy() {
        lifecycleCalls.add("onDestroy");
    }
}
