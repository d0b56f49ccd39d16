/*
 * Decides where to send the user at launch, based on location permission and distance to a school.
 * onCreate checks the LocationHelper's required permissions. If they are granted, it loads the
 * school list and the device location and compares them; otherwise it shows a prompt whose buttons
 * either request the permissions or skip to the gallery. The permission result leads back into the
 * same check or to the gallery. Each exit first checks for internet and otherwise opens
 * NoConnectionActivity.
 */
package com.ralrador.cloud.aggregate

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ralrador.cloud.GlobalPermissions
import com.ralrador.cloud.Lib
import com.ralrador.cloud.R
import com.ralrador.cloud.activity.NoConnectionActivity
import com.ralrador.cloud.helper.LocationHelper
import com.ralrador.cloud.resource.BlodkorvSchool
import com.ralrador.cloud.resource.GlobalData
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.mapbox.geojson.Point
import java.util.function.Consumer

class AlertLocationActivity : AppCompatActivity() {

    private lateinit var locationHelper: LocationHelper
    private lateinit var fusedLocationProvider: FusedLocationProviderClient

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies when the views are created.
        setTheme(R.style.aggregate)

        super.onCreate(savedInstanceState)

        // Both fields are set before either branch runs, because the click handlers and the campus
        // check depend on them.
        fusedLocationProvider = LocationServices.getFusedLocationProviderClient(this)
        locationHelper = LocationHelper()

        if (GlobalPermissions.getInstance()
                .allPermissionsGranted(this, locationHelper.REQUIRED_PERMISSIONS)
        ) {
            // No layout is set on this path, so the screen stays empty until the location check
            // starts another activity.
            checkIfUserOnCampus()
        } else {
            setContentView(R.layout.activity_alert_location)
            // Preloads the school list so it is ready once location is available
            GlobalData.getInstance(applicationContext).withSchools() {}
        }
    }

    fun onClickTurnOnLocation(view: View) {
        GlobalPermissions.getInstance()
            .requestPermissions(
                this, locationHelper.REQUIRED_PERMISSIONS,
                locationHelper.PERMISSIONS_REQUEST_CODE
            )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Results for other request codes go to the superclass and are not handled here.
        if (requestCode != locationHelper.PERMISSIONS_REQUEST_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }

        if (GlobalPermissions.getInstance()
                .allPermissionsGranted(this, locationHelper.REQUIRED_PERMISSIONS)
        ) {
            checkIfUserOnCampus()
        } else {
            openGalleryWithToolTip()
        }
    }

    fun onClickNotTurnOnLocation(view: View) {
        openGalleryWithToolTip()
    }

    fun openGalleryWithToolTip() {
        // Without internet, the no-connection screen opens but this activity is not finished, so
        // going back returns here.
        if (!Lib.checkIfInternet(applicationContext)) {
            startActivity(Intent(this, NoConnectionActivity::class.java))
        } else {
            val intent = Intent(this, GalleryActivity::class.java)
            intent.putExtra("showToolTip", true)
            startActivity(intent)

            finish()
        }
    }

    fun showOnCampusPopUpScreen(school: BlodkorvSchool) {
        if (!Lib.checkIfInternet(applicationContext)) {
            startActivity(Intent(this, NoConnectionActivity::class.java))
        } else {
            val intent = Intent(this, OnCampusModalActivity::class.java)
            // Putting the school in the intent requires BlodkorvSchool to be Serializable or
            // Parcelable.
            intent.putExtra("school", school)
            startActivity(intent)

            finish()
        }
    }

    // Shows the on-campus screen for the first school within range, otherwise the gallery
    private fun checkIfUserOnCampus() {
        GlobalData.getInstance(applicationContext).withSchools { data ->
            locationHelper.getUserLocation(
                Consumer<Point>() { userPoint ->
                    for (school in data) {
                        // Schools are checked in list order and the first one within range wins.
                        // The comparison is strict, so a school exactly at MAX_DISTANCE does not
                        // count.
                        if (locationHelper.getDistance(
                                userPoint,
                                school.latitude.toDouble(),
                                school.longitude.toDouble()
                            ) < locationHelper.MAX_DISTANCE
                        ) {
                            showOnCampusPopUpScreen(school)

                            // Leaves only the lambda, which skips the gallery fallback below.
                            return@Consumer
                        }
                    }
                    // Reached when no school is in range, including when the list is empty.
                    openGalleryWithToolTip()
                },
                fusedLocationProvider,
                applicationContext
            )
        }
    }
}
