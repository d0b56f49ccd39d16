// Stand-in for the Mapbox Maps SDK (a native OpenGL renderer that can't run on this JVM): keeps
// what the code sets (markers, style, camera position, camera target bounds, gesture settings) so
// it can be read back; nothing is drawn.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class MapboxMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private Style style;
    private CameraPosition cameraPosition;
    private LatLngBounds latLngBoundsForCameraTarget;

    MapboxMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Keeps the style built from the builder and calls the listener with it right away. */
    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        style = new Style(builder.getUri());
        callback.onStyleLoaded(style);
    }

    public Style getStyle() {
        return style;
    }

    public List<Marker> addMarkers(List<MarkerOptions> markerOptionsList) {
        List<Marker> added = new ArrayList<>();
        for (MarkerOptions options : markerOptionsList) {
            added.add(new Marker(options.getPosition(), options.getTitle()));
        }
        markers.addAll(added);
        return added;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        latLngBoundsForCameraTarget = bounds;
    }

    public LatLngBounds getLatLngBoundsForCameraTarget() {
        return latLngBoundsForCameraTarget;
    }
}
