// Stand-in for the Mapbox Maps SDK (a native OpenGL renderer that can't run on this JVM): the
// callback MapView.getMapAsync answers with its MapboxMap.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
