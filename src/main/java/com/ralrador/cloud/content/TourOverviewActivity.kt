/*
 * Shows a tour before it starts: its stop count, an estimated duration, a list of stops and a map,
 * all rebuilt from the tour field by populateActivityFromParsedTour. The tour arrives as a
 * serialized extra. It can lose a stop through that stop's bottom sheet or gain stops from
 * AddStopsActivity's result, and each edit builds a new BlodkorvTour, scales a known duration by
 * the average minutes per stop and redraws the screen. Starting the tour checks location
 * permissions, then compares the last known location with the current school's position, and opens
 * NavigationActivity or NewFullContentActivity with the current tour. Activity lifecycle events
 * are forwarded to the MapView.
 */
package com.ralrador.cloud.content

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralrador.cloud.GlobalPermissions
import com.ralrador.cloud.Lib
import com.ralrador.cloud.R
import com.ralrador.cloud.adapter.OverviewFeatureAdapter
import com.ralrador.cloud.helper.AmazonPolly
import com.ralrador.cloud.helper.LocationHelper
import com.ralrador.cloud.helper.MapHelper
import com.ralrador.cloud.navigation.NavigationActivity
import com.ralrador.cloud.resource.BlodkorvFeature
import com.ralrador.cloud.resource.BlodkorvTour
import com.ralrador.cloud.resource.GlobalData
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.snackbar.Snackbar
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.maps.MapView

import java.util.function.Consumer

class TourOverviewActivity : AppCompatActivity() {

    /**
     * The current tour. Edits replace it with a new instance rather than changing it, and every
     * screen launched from here receives whatever it holds at that moment.
     */
    internal lateinit var tour: BlodkorvTour
    private lateinit var mapView: MapView
    private lateinit var stopCountTextView: AppCompatTextView
    private lateinit var fusedLocationProvider: FusedLocationProviderClient
    private lateinit var locationHelper: LocationHelper
    private lateinit var toolbar: Toolbar

    /**
     * Speaking rate used by getTourTimeEstimate, in characters of text per second. The two values
     * below convert seconds to minutes and minutes to hours.
     */
    private val AVG_CHAR_PER_SECOND = 16
    private val SECONDS_PER_MINUTE = 60
    private val MINUTES_PER_HOUR = 60

    override fun onCreate(savedInstanceState: Bundle?) {
        // The client theme is applied before super.onCreate and setContentView so that the views
        // inflated below use it.
        val globalData = GlobalData.getInstance(applicationContext)
        val blodkorvClient = globalData.blodkorvClient
        setTheme(blodkorvClient.theme)

        super.onCreate(savedInstanceState)

        // Mapbox is initialized with the access token before the layout that contains the MapView
        // is inflated.
        Mapbox.getInstance(this, getString(R.string.mapbox_token))

        // The tour extra is required: if it is missing, the cast to a non-null BlodkorvTour
        // throws.
        this.tour = intent.getSerializableExtra("tour") as BlodkorvTour

        setContentView(R.layout.activity_tour_overview)
        mapView = this.findViewById(R.id.map_pocket)
        toolbar = findViewById(R.id.toolbar)

        // The MapView receives the saved state here, matching the lifecycle forwarding at the end
        // of the class.
        mapView.onCreate(savedInstanceState)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        fusedLocationProvider = LocationServices.getFusedLocationProviderClient(this)
        locationHelper = LocationHelper()

        populateActivityFromParsedTour(tour)
    }

    /**
     * Rebuilds every view that depends on the tour from the given tour. It runs once on create and
     * again after each removal or addition, so each call finds the views again, creates a fresh
     * adapter and redraws the map.
     */
    internal fun populateActivityFromParsedTour(tour: BlodkorvTour) {
        this.tour = tour

        // stop count
        stopCountTextView = findViewById(R.id.stop_count_text_view)
        stopCountTextView.text = getString(R.string.stop_count_text, tour.features.count())

        // tour time estimate
        var timeEstimateInMinutes = tour.durationInMinutes
        // A duration of -1 marks a tour with no stored duration, and the estimate is then derived
        // from the length of the stops' text.
        if (timeEstimateInMinutes == -1) {
            timeEstimateInMinutes = getTourTimeEstimate()
        }
        // At an hour or more, only the whole hours are shown, each number followed by its plural
        // resource. Example: 135 minutes gives 2 with the hour plural, and 45 minutes gives 45
        // with the minute plural.
        var timeString = if (timeEstimateInMinutes >= MINUTES_PER_HOUR)
                            (timeEstimateInMinutes / MINUTES_PER_HOUR).toString() +
                            " " +
                            resources.getQuantityString(R.plurals.hour,
                                                         timeEstimateInMinutes / MINUTES_PER_HOUR)
                        else
                            timeEstimateInMinutes.toString() +
                            " " +
                            resources.getQuantityString(R.plurals.minute,timeEstimateInMinutes)
        if (timeEstimateInMinutes >= MINUTES_PER_HOUR) {
            // Minutes left over after the whole hours: 135 - 2*60 = 15, appended as " and 15" plus
            // the minute plural. Exactly 120 leaves 0, so nothing is appended.
            var minutesRemaining = timeEstimateInMinutes - (timeEstimateInMinutes
                                    / MINUTES_PER_HOUR) * MINUTES_PER_HOUR
            if (minutesRemaining != 0) {
                timeString = timeString +
                        " and " +
                        minutesRemaining +
                        " " +
                        resources.getQuantityString(R.plurals.minute, minutesRemaining)
            }
        }
        val estimatedTimeText = findViewById<AppCompatTextView>(R.id.estimated_time_text_view)
        estimatedTimeText.text = timeString

        val recyclerView: RecyclerView = findViewById(R.id.tour_stop_list)
        recyclerView.isNestedScrollingEnabled = false
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        // The first callback receives the tapped position and opens that stop's bottom sheet. The
        // second callback does nothing.
        val adapter = OverviewFeatureAdapter(tour, { showContentBottomSheet(it) }, { Lib.doNothing() })
        recyclerView.adapter = adapter

        val mapHelper = MapHelper()
        mapHelper.displayMap(mapView, tour, true)
    }

    private fun showContentBottomSheet(position: Int) {
        // The position indexes into tour.features, so it must come from an adapter built on this
        // same tour.
        val feature = tour.features[position]
        val contentDialog = ContentBottomSheetDialog(this, feature, false)

        // Removal keeps every stop except the one with the same id. A known duration shrinks by
        // the tour's average minutes per stop: 60 minutes over 4 stops gives 15 per stop, so the
        // new duration is 45, truncated by toInt.
        contentDialog.setOnClickRemove { f ->
            val newTour: BlodkorvTour
            if (tour.durationInMinutes != -1) {
                val minutesPerFeature = tour.durationInMinutes.toDouble() / tour.features.count()
                newTour = BlodkorvTour(
                        tour.id,
                        tour.type,
                        tour.title,
                        tour.tldr,
                        (tour.durationInMinutes - minutesPerFeature).toInt(),
                        tour.features.filter { f.id != it.id }.toList(),
                        tour.image
                )
            } else {
                // An unknown duration stays -1, so the next redraw estimates it again from the
                // remaining stops.
                newTour = BlodkorvTour(
                        tour.id,
                        tour.type,
                        tour.title,
                        tour.tldr,
                        tour.durationInMinutes,
                        tour.features.filter { f.id != it.id }.toList(),
                        tour.image
                )
            }
            this.tour = newTour
            populateActivityFromParsedTour(tour)
            contentDialog.hide()
        }

        // Read more opens the at-home content screen at this stop's index, without previous or
        // next navigation.
        contentDialog.setOnClickReadMore { f ->
            launchAtHomeTour(false, position)
            contentDialog.hide()
        }

        contentDialog.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.tour_overview_activity_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The request code must match the check in onActivityResult. The current stop ids are sent
        // so the next screen knows which stops are already in the tour.
        if (item.itemId == R.id.add_stops_menu_item) {
            val intent = Intent(this, AddStopsActivity::class.java)
            // The ids are copied in tour order into an IntArray, which is how the extra is sent.
            val tourFeatureIds = IntArray(tour.features.count())
            for (i in 0 until tourFeatureIds.size) {
                tourFeatureIds[i] = tour.features[i].id
            }
            intent.putExtra("featureIds", tourFeatureIds)
            startActivityForResult(intent, AddStopsActivity.ADD_STOPS)
        }
        else {
            // go 'back' to previous screen
            dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP,   KeyEvent.KEYCODE_BACK))
        }
        // Both branches then fall through to the superclass handler and return its result.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Passes the provider's last known position to the callback as a Point, longitude first as
     * fromLngLat takes it. No new location request is made, so the callback runs once per call
     * with whatever position the provider already holds.
     */
    private fun getUserLocation(callback: Consumer<Point>) {
        fusedLocationProvider
                .lastLocation
                .addOnSuccessListener { location: Location? ->
                    // no last known location: report (0, 0)
                    if (location == null) {
                        callback.accept(Point.fromLngLat(0.0, 0.0))

                    } else {
                        callback.accept(
                            Point.fromLngLat(
                                location.longitude,
                                location.latitude
                            )
                        )
                    }
                }
                // A failed lookup counts as no last known location.
                .addOnFailureListener {
                    callback.accept(Point.fromLngLat(0.0, 0.0))
                }

    }

    /**
     * Starts the tour, and both retry paths call it again with a null view. Without all
     * REQUIRED_PERMISSIONS it asks for them through a dialog. With them, it compares the user's
     * distance to the current school against MAX_DISTANCE to choose between the on-campus and the
     * off-campus dialog.
     */
    fun onClickBeginTour(v: View?) {
        if (GlobalPermissions.getInstance().allPermissionsGranted(this, locationHelper.REQUIRED_PERMISSIONS)) {
            getUserLocation { userCoordinate ->
                val globalData = GlobalData.getInstance(applicationContext)
                val blodkorvClient = globalData.blodkorvClient
                val currentSchool = blodkorvClient.currentSchool

                // The distance runs from the user's point to the school's latitude and longitude,
                // both converted to Double.
                val distFromUser = locationHelper.getDistance(userCoordinate, currentSchool.latitude.toDouble(), currentSchool.longitude.toDouble() )

                if (distFromUser < locationHelper.MAX_DISTANCE) {
                    showNavTourDialog()
                } else {
                    showOffCampusOrRetryDialog()
                }

            }


        } else {
            showAskForLocationDialog()
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String?>,
            grantResults: IntArray
    ) {

        // Results for any other request code go to the superclass unchanged.
        if (requestCode != locationHelper.PERMISSIONS_REQUEST_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }

        if (GlobalPermissions.getInstance().allPermissionsGranted(this, locationHelper.REQUIRED_PERMISSIONS)) {
            // After a grant, a user within range goes straight to navigation without the on-campus
            // dialog. A user out of range goes back through onClickBeginTour, which reads the
            // location again.
            getUserLocation { userCoordinate ->
                val globalData = GlobalData.getInstance(applicationContext)
                val blodkorvClient = globalData.blodkorvClient
                val currentSchool = blodkorvClient.currentSchool

                val distFromUser = locationHelper.getDistance(userCoordinate, currentSchool.latitude.toDouble(), currentSchool.longitude.toDouble() )

                if (distFromUser < locationHelper.MAX_DISTANCE) {
                    launchNavTour()
                } else {
                    // try again
                    onClickBeginTour(null)
                }

            }

        } else {
            // if user rejects permissions, default to at-home tour
            launchAtHomeTour(includePrevNext = true, featureIndexToShow = 0)
        }
    }

    /**
     * Passes the current, possibly edited tour. featureIndexToShow picks the starting stop, and
     * includePrevNext is passed along with it.
     */
    internal fun launchAtHomeTour(includePrevNext: Boolean, featureIndexToShow: Int) {
        val intent = Intent(this, NewFullContentActivity::class.java)
        intent.putExtra("tour", tour)
        intent.putExtra("includePrevNext", includePrevNext)
        intent.putExtra("featureIndexToShow", featureIndexToShow)
        startActivity(intent)
    }

    private fun launchNavTour() {
        val intent = Intent(this, NavigationActivity::class.java)
        intent.putExtra("tour", tour)
        startActivity(intent)
    }

    /**
     * Joins the text AmazonPolly derives from each stop and turns its length into minutes, using
     * integer division at both steps. Example: 10,000 characters / 16 = 625 seconds, and 625 / 60
     * = 10 minutes. Any total under 960 characters gives 0.
     */
    private fun getTourTimeEstimate(): Int {
        val amazonPolly = AmazonPolly()
        var estimateString = ""

        for (stop in tour.features) {
            estimateString += amazonPolly.getTextFromFeature(stop)
        }

        val secondsToComplete = (estimateString.count()/AVG_CHAR_PER_SECOND)
        return secondsToComplete / SECONDS_PER_MINUTE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful AddStopsActivity result that carries data is handled. The added
        // features go after the existing ones.
        if (requestCode == AddStopsActivity.ADD_STOPS && resultCode == Activity.RESULT_OK && data != null) {
            // The extra is cast unchecked to a list of BlodkorvFeature.
            val addedTourFeatures = data.getSerializableExtra("addedTourFeatures") as List<BlodkorvFeature>

            val newTour: BlodkorvTour
            if (tour.durationInMinutes != -1) {
                // A known duration grows by the current average per stop times the number of stops
                // added: 60 minutes over 4 stops with 2 added gives 60 + 15*2 = 90.
                val minutesPerFeature = tour.durationInMinutes.toDouble() / tour.features.count()
                newTour = BlodkorvTour(
                        tour.id,
                        tour.type,
                        tour.title,
                        tour.tldr,
                        (tour.durationInMinutes + minutesPerFeature * addedTourFeatures.count()).toInt(),
                        tour.features + addedTourFeatures,
                        tour.image
                )
            } else {
                newTour = BlodkorvTour(
                        tour.id,
                        tour.type,
                        tour.title,
                        tour.tldr,
                        tour.durationInMinutes,
                        tour.features + addedTourFeatures,
                        tour.image
                )
            }
            tour = newTour
            // The screen is redrawn from the new tour before the confirmation appears.
            populateActivityFromParsedTour(tour)

            val snackbar = Snackbar.make(
                    findViewById<CoordinatorLayout>(R.id.root_layout),
                    "Stops were added to your tour.",
                    Snackbar.LENGTH_LONG
            )
            snackbar.setTextColor(
                    ContextCompat.getColor(
                            this,
                            R.color.colorLightContrast
                    )
            )
            snackbar.setBackgroundTint(
                    ContextCompat.getColor(
                            this,
                            R.color.colorBasicGray3
                    )
            )
            snackbar.show()

        }
        // The superclass still receives every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * On-campus choice: the positive button starts the navigated tour, and the negative button
     * falls back to the at-home tour from the first stop.
     */
    private fun showNavTourDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(resources.getString(R.string.on_campus_message))
                .setCancelable(true)
                .setPositiveButton(
                    resources.getString(R.string.start_walking_tour)
                ) { dialog , id -> launchNavTour() }
                .setNegativeButton(
                    resources.getString(R.string.no_thanks)
                ) { dialog, id -> launchAtHomeTour(includePrevNext = true, featureIndexToShow = 0) }

        val alert = builder.create()
        alert.setTitle(resources.getString(R.string.on_campus_title))
        alert.show()
    }

    /**
     * Off-campus choice: the at-home tour from the first stop, or a retry that checks permissions
     * and location again.
     */
    private fun showOffCampusOrRetryDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(resources.getString(R.string.off_campus_message))
                .setCancelable(true)
                .setPositiveButton(
                    resources.getString(R.string.use_off_campus_button)
                ) { dialog , id -> launchAtHomeTour(includePrevNext = true, featureIndexToShow = 0) }
                .setNegativeButton(
                    resources.getString(R.string.try_again)
                ) { dialog, id -> onClickBeginTour(null) }

        val alert = builder.create()
        alert.setTitle(resources.getString(R.string.off_campus_title))
        alert.show()
    }

    /**
     * Shown when permissions are missing. The turn-on button requests them with
     * PERMISSIONS_REQUEST_CODE, and the answer arrives in onRequestPermissionsResult.
     */
    private fun showAskForLocationDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(resources.getString(R.string.ask_for_location_description))
                .setCancelable(true)
                .setPositiveButton( resources.getString(R.string.use_off_campus_button)                                                                                                  ) { _ , _ -> launchAtHomeTour(includePrevNext = true, featureIndexToShow = 0) }
                .setNegativeButton(
                    resources.getString(R.string.turn_on_location_button)
                ) { _, _ -> GlobalPermissions.getInstance()
                    .requestPermissions(
                        this, locationHelper.REQUIRED_PERMISSIONS,
                        locationHelper.PERMISSIONS_REQUEST_CODE
                    ) }
        val alert = builder.create()
        alert.setTitle(resources.getString(R.string.ask_for_location_title))
        alert.show()
    }

    /**
     * Opens the full-screen map with the current, possibly edited tour.
     */
    fun onClickExpandMap(v: View?) {
        val intent = Intent(this, ExpandedMapActivity::class.java)
        intent.putExtra("tour", tour)
        startActivity(intent)
    }

    /**
     * The MapView needs each activity lifecycle event passed on to it. These overrides keep that
     * pairing from onStart through onDestroy, together with saved state and low memory.
     */
    override fun onStart() {
        super.onStart()
        mapView.onStart();
    }

    override fun onResume() {
        super.onResume();
        mapView.onResume();
    }

    override fun onPause() {
        super.onPause();
        mapView.onPause();
    }

    override fun onStop() {
        super.onStop();
        mapView.onStop();
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    override fun onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    override fun onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
