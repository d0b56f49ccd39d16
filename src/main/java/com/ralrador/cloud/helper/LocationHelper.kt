/*
 * Gets the device's last known location as a Mapbox point and measures great-circle distances with
 * the haversine formula on a 6371 km sphere.
 */
package com.ralrador.cloud.helper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.mapbox.geojson.Point

import java.util.function.Consumer

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class LocationHelper {

    val MAX_DISTANCE = 3.0
    val PERMISSIONS_REQUEST_CODE = 2020
    val REQUIRED_PERMISSIONS = arrayOf(
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    )

    /**
     * Returns without ever calling the callback when neither location permission is granted; a
     * null or failed lookup gives the point (0, 0), with longitude passed first.
     */
    fun getUserLocation(callback: Consumer<Point>, fusedLocationProvider: FusedLocationProviderClient, context: Context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            return
        }
        fusedLocationProvider.lastLocation
                .addOnSuccessListener { location ->
                    if (location == null){
                        callback.accept(Point.fromLngLat( 0.0, 0.0))
                    } else {
                        callback.accept(Point.fromLngLat(location.longitude, location.latitude))
                    }
                }
                // A failed lookup counts as no last known location.
                .addOnFailureListener { callback.accept(Point.fromLngLat(0.0, 0.0)) }
    }

    /**
     * userLocation must not be null, since the non-null assertion throws otherwise; two points one
     * degree of latitude apart on the same meridian give c ≈ 0.017453 rad and about 111.2 km.
     */
    fun getDistance(userLocation: Point?, schoolLat: Double, schoolLong: Double): Double {
        val Radius = 6371.0 //Radius of the earth in km
        val lat1 = userLocation!!.latitude()
        val lon1 = userLocation.longitude()
        val lat2 = schoolLat
        val lon2 = schoolLong
        val dLat = Math.toRadians(lat1 - lat2)  // Latitude difference in radians
        val dLon = Math.toRadians(lon1 - lon2)  // Longitude difference in radians
        val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(lat2)) * cos(Math.toRadians(lat1)) *
                sin(dLon / 2) * sin(dLon / 2)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return Radius * c   // Distance in km
    }
}
