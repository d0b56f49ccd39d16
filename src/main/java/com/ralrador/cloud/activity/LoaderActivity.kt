/*
 * Fetches one tour, either by id for a curated pick or by tag ids and stop count around the
 * current school, then makes sure location permissions are granted before opening the tour
 * overview. Control runs from onCreate through the network callback into onLoadFinished. That
 * method stores the tour and either opens it at once or requests permissions, whose answer arrives
 * in onRequestPermissionsResult. The loader finishes itself each time it hands off to another
 * screen.
 */
package com.ralrador.cloud.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ralrador.cloud.GlobalPermissions
import com.ralrador.cloud.Lib
import com.ralrador.cloud.R
import com.ralrador.cloud.content.TourOverviewActivity
import com.ralrador.cloud.resource.BlodkorvTour
import com.ralrador.cloud.resource.GlobalData
import com.android.volley.Response
import java.util.Arrays
import java.util.function.Consumer

class LoaderActivity : AppCompatActivity() {
    /**
     * Set in onLoadFinished before any permission request is made, so it is filled by the time the
     * permission result reads it.
     */
    private lateinit var loadedTour: BlodkorvTour

    /**
     * Compared in onRequestPermissionsResult to tell this request's answer apart from any other
     * request's.
     */
    private val PERMISSIONS_REQUEST_CODE = 2020
    private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that the client's theme applies to the layout
        // inflated next.
        setTheme(GlobalData.getInstance(applicationContext).blodkorvClient.theme)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loader)

        // Offline, only the no-connection screen opens, and the user comes back to the screen
        // that chose the tour.
        if (!Lib.checkIfInternet(applicationContext)) {
            startActivity(Intent(this, NoConnectionActivity::class.java))
            finish()
            return
        }

        if (intent.getBooleanExtra("curated", false)) {
            // Without the extra, tour 1 is fetched.
            val tourId = intent.getIntExtra("tourId", 1)

            GlobalData.getInstance(applicationContext).blodkorvClient.getTour(tourId,
                    Consumer { t -> onLoadFinished(t) },
                    Response.ErrorListener(GlobalData.getInstance(applicationContext).errorHandler::accept))
        } else {
            // Null when the extra is absent; it is passed on to getToursCustom as it is.
            val tourTagIds = intent.getIntArrayExtra("tourTagIds")
            println("ADORA: Recovered " + Arrays.toString(tourTagIds))

            // A missing extra reads as -1 and becomes 10 stops; a passed 5 stays 5.
            val tourStopCount = intent.getIntExtra("tourStopCount", -1).let { if(it == -1) 10 else it }

            // Tours are built around the school. Only the first tour of the returned list is
            // opened; with none, the user goes back to choose again.
            val school = GlobalData.getInstance(applicationContext).blodkorvClient.currentSchool
            GlobalData.getInstance(applicationContext).blodkorvClient.getToursCustom(tourTagIds, tourStopCount, school.latitude, school.longitude,
                    Consumer { t ->
                        if (t.isNullOrEmpty()) {
                            Toast.makeText(this, "No tour matches your choices.", Toast.LENGTH_LONG).show()
                            finish()
                        } else {
                            onLoadFinished(t[0])
                        }
                    },
                    Response.ErrorListener(GlobalData.getInstance(applicationContext).errorHandler::accept))
        }
    }

    private fun onLoadFinished(tour: BlodkorvTour) {
        loadedTour = tour

        // With both location permissions already held the tour opens now; otherwise the user is
        // asked, and the flow continues in onRequestPermissionsResult.
        if (GlobalPermissions.getInstance().allPermissionsGranted(this, REQUIRED_PERMISSIONS)) {
            goToTour(loadedTour)
        } else {
            GlobalPermissions.getInstance().requestPermissions(this, REQUIRED_PERMISSIONS, PERMISSIONS_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }

        // The tour opens whatever the grant results are; the request only decides when the user is
        // asked.
        goToTour(loadedTour)
    }

    private fun goToTour(tour: BlodkorvTour) {
        val intent = Intent(this, TourOverviewActivity::class.java)
        intent.putExtra("tour", tour)
        startActivity(intent)
        // Finishing removes the loader, so Back from the overview skips it and returns to the
        // screen before it.
        finish()
    }
}
