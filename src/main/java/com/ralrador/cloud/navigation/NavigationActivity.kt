/*
 * Runs a walking tour: the tour's stops appear on a Mapbox map and in a list, with stops before
 * currentStopIndex marked finished and the stop at it active. onCreate shows the tour in its given
 * order right away. It then gets the user's location and asks the client for the stops' ids in
 * walking order, and showTour rebuilds the list and map from that reply. Tapping a stop opens
 * FeaturePreviewActivity for a result. onActivityResult either drops the stop and rebuilds, or
 * moves the current index and re-marks the existing adapter.
 */
package com.ralrador.cloud.navigation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.R
import com.ralrador.cloud.ar.AugmentedCameraActivity
import com.ralrador.cloud.helper.LocationHelper
import com.ralrador.cloud.helper.MapHelper
import com.ralrador.cloud.pre_and_post_tour.AfterTourActivity
import com.ralrador.cloud.resource.BlodkorvFeature
import com.ralrador.cloud.resource.BlodkorvTour
import com.ralrador.cloud.resource.GlobalData
import com.android.volley.Response
import com.google.android.gms.location.LocationServices
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.maps.MapView
import java.util.function.Consumer

/**
 * The walking tour: the "tour" extra's stops on the map and in a list, ordered from the user's
 * position, with the current stop active. A stop opens its preview, whose result removes it (120)
 * or makes it the current stop (121).
 */
class NavigationActivity : AppCompatActivity() {
    /**
     * Matched in onActivityResult, so results for any other request are ignored.
     */
    private val PREVIEW_REQUEST_CODE = 1

    /**
     * Replaced by showTour on each reorder or removal; onClickStop and onClickEndTour pass on
     * whatever it holds at that moment.
     */
    internal lateinit var tour: BlodkorvTour
    private lateinit var mapView: MapView
    private lateinit var stopListAdapter: NavigationStopListAdapter
    /**
     * Index into tour.features, kept across showTour rebuilds, which mark every stop before it
     * finished.
     */
    private var currentStopIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        val globalData = GlobalData.getInstance(applicationContext)
        val blodkorvClient = globalData.blodkorvClient
        setTheme(blodkorvClient.theme)

        super.onCreate(savedInstanceState)
        Mapbox.getInstance(this, getString(R.string.mapbox_token))
        // Read before showTour needs it; the cast throws if the extra is absent.
        tour = intent.getSerializableExtra("tour") as BlodkorvTour

        setContentView(R.layout.activity_navigation)
        mapView = findViewById(R.id.navigation_map)
        mapView.onCreate(savedInstanceState)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The list needs a layout manager before the adapter that showTour sets can show anything.
        findViewById<RecyclerView>(R.id.navigation_stop_list).layoutManager = LinearLayoutManager(this)
        showTour(tour)

        // The location and the server reply arrive later, and until then the list keeps the given
        // order. The user's coordinates go to the server as strings, together with every stop's
        // id.
        LocationHelper().getUserLocation(Consumer { user ->
            blodkorvClient.getTourFromFeatures(user.latitude().toString(), user.longitude().toString(),
                    tour.features.map { it.id }.toIntArray(),
                    Consumer { ids ->
                        // The server gives the walking order; a failed answer keeps the given one.
                        if (ids != null)
                            // Each returned id is looked up among the current features, and first
                            // throws if an id is not among them. Example: features with ids [5, 7,
                            // 9] and a reply [9, 5, 7] put stop 9 first.
                            showTour(tour.copy(features = ids.map { id -> tour.features.first { it.id == id } }))
                    },
                    Response.ErrorListener(globalData.errorHandler::accept))
        }, LocationServices.getFusedLocationProviderClient(this), this)
    }

    /**
     * Rebuilds the list and the map from the given tour. The stops before the current one are
     * finished.
     */
    private fun showTour(tour: BlodkorvTour) {
        // Stored first, so later clicks and results refer to the new order.
        this.tour = tour
        // A new adapter each time drops the old marks, which the loop below redoes.
        stopListAdapter = NavigationStopListAdapter(tour, this) { onClickStop(it) }
        findViewById<RecyclerView>(R.id.navigation_stop_list).adapter = stopListAdapter
        // Example: currentStopIndex 2 marks stops 0 and 1 finished and makes stop 2 active.
        for (i in 0 until currentStopIndex)
            stopListAdapter.markFinishedStop(i)
        stopListAdapter.setActiveStop(currentStopIndex)

        MapHelper().displayMap(mapView, tour, false)
    }

    private fun onClickStop(feature: BlodkorvFeature) {
        val intent = Intent(this, FeaturePreviewActivity::class.java)
        intent.putExtra("feature", feature)
        intent.putExtra("tour", tour)
        startActivityForResult(intent, PREVIEW_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled preview, or one without data, changes nothing.
        if (requestCode != PREVIEW_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null)
            return

        val feature = data.getSerializableExtra("feature") as BlodkorvFeature
        // Found by id rather than by object equality; -1 if the stop is not in the current tour.
        val position = tour.features.indexOfFirst { it.id == feature.id }
        // A missing "action" extra gives 0, which matches neither branch.
        when (data.getIntExtra("action", 0)) {
            120 -> {
                // Removing a stop before the current one keeps the same stop current.
                if (position < currentStopIndex)
                    // Example: with current stop 3, removing stop 1 makes the index 2, which still
                    // points at the same stop after the list shifts.
                    currentStopIndex--
                showTour(tour.copy(features = tour.features.filter { it.id != feature.id }))
            }
            121 -> {
                // There is no rebuild here; the existing adapter is re-marked. Example: choosing
                // index 2 of 4 stops marks 0 and 1 finished, marks 2 and 3 not finished, then
                // makes 2 active.
                currentStopIndex = position
                for (i in tour.features.indices) {
                    if (i < position)
                        stopListAdapter.markFinishedStop(i)
                    else
                        stopListAdapter.markNotFinishedStop(i)
                }
                stopListAdapter.setActiveStop(position)
            }
        }
    }

    fun onClickCamera(view: View) {
        startActivity(Intent(this, AugmentedCameraActivity::class.java))
    }

    /**
     * The after-tour screen gets the tour in its current order. This screen finishes, so Back does
     * not return to it.
     */
    fun onClickEndTour(view: View) {
        val intent = Intent(this, AfterTourActivity::class.java)
        intent.putExtra("tour", tour)
        startActivity(intent)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }

    /**
     * This and the callbacks below pass each activity lifecycle event on to the MapView.
     */
    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }
}
