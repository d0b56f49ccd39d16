/*
 * Shows a tour's features as titled markers on a Mapbox map. Once the map is ready, it applies a
 * fixed style and keeps features whose coordinates parse to non-NaN doubles. It then replaces
 * earlier markers with them and moves the camera onto them.
 */
package com.ralrador.cloud.helper

import com.ralrador.cloud.resource.BlodkorvFeature
import com.ralrador.cloud.resource.BlodkorvTour
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.Style

 class MapHelper {
    fun displayMap(mapView: MapView, tour: BlodkorvTour, disableScrolling: Boolean) {
         mapView.getMapAsync { mapboxMap ->

             if (disableScrolling) {
                 // Turns off every gesture, not only scrolling.
                 mapboxMap.uiSettings.setAllGesturesEnabled(false)
             }

             mapboxMap.setStyle(Style.Builder().fromUri("mapbox://styles/example-account/style-id-placeholder")) { }

             // The map step below fills this as a side effect, so it holds every kept point before
             // build is called. A latitude of "abc" gives null and "NaN" gives NaN, so both
             // features drop out.
             val builder = LatLngBounds.Builder()
             // Skip features whose coordinates are not numbers
             val markers = tour.features
                     .filter { feature: BlodkorvFeature ->
                         feature.latitude.toDoubleOrNull()?.isNaN() == false && feature.longitude.toDoubleOrNull()?.isNaN() == false
                     }.map { feature: BlodkorvFeature ->
                         val latLng = LatLng(feature.latitude.toDouble(), feature.longitude.toDouble())
                         builder.include(latLng)
                         MarkerOptions()
                                 .position(latLng)
                                 .title(feature.title)
                     }
             // Clearing first means a repeated call replaces the markers instead of adding to
             // them.
             mapboxMap.clear()
             mapboxMap.addMarkers(markers)
             // These counts are of the markers, so bounds always span two points or more. A single
             // marker is centred on.
             if (markers.size == 1) {
                 mapboxMap.cameraPosition = CameraPosition.Builder()
                         .target(markers[0].position)
                         .zoom(12.8)
                         .build()
             } else if (markers.isNotEmpty()) {
                 val bounds = builder.build()
                 // The camera target is then held inside the markers' bounds, but the zoom stays
                 // fixed at 12.8 rather than fitting the bounds.
                 mapboxMap.setLatLngBoundsForCameraTarget(bounds)
                 val position = CameraPosition.Builder()
                         .zoom(12.8)
                         .target(bounds.center)
                         .build()
                 mapboxMap.cameraPosition = position
             }
        }
    }

}
