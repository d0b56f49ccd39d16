/*
 * Shows one tour's stops full screen on a Mapbox map, with an Up button that closes it. onCreate
 * sets the client's theme before super.onCreate. It then registers the access token before
 * inflating the layout that holds the MapView, and hands the tour from the intent to MapHelper.
 * Each later lifecycle callback is passed on to the MapView, as Mapbox requires.
 */
package com.ralrador.cloud.content

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ralrador.cloud.R
import com.ralrador.cloud.helper.MapHelper
import com.ralrador.cloud.resource.BlodkorvTour
import com.ralrador.cloud.resource.GlobalData
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.maps.MapView

/**
 * The markers of the "tour" extra on a full-screen map. Up closes it.
 */
class ExpandedMapActivity : AppCompatActivity() {
    private lateinit var mapView: MapView

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme only affects views made after it, so it comes before super.onCreate and
        // setContentView.
        setTheme(GlobalData.getInstance(applicationContext).blodkorvClient.theme)
        super.onCreate(savedInstanceState)
        // The library must be set up before the layout inflates its MapView.
        Mapbox.getInstance(this, getString(R.string.mapbox_token))
        setContentView(R.layout.activity_expanded_map)

        mapView = findViewById(R.id.expanded_map)
        // The MapView gets the bundle that onSaveInstanceState filled, so it can restore its own
        // state.
        mapView.onCreate(savedInstanceState)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The cast throws if the "tour" extra is absent, because null can't be cast to the
        // non-null BlodkorvTour.
        MapHelper().displayMap(mapView, intent.getSerializableExtra("tour") as BlodkorvTour, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }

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
