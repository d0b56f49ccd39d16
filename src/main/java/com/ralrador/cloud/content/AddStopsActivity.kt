/*
 * Lets the user pick extra stops from the features a tour does not yet contain, and returns the
 * picks to the calling screen. onCreate reads the current stop ids from the intent, then filters
 * and sorts the feature map into featureList. It feeds that list to AddStopsAdapter, which calls
 * notifyAddButtonClicked when the selection changes and notifyFeatureClick when a row is tapped.
 * The floating button either cancels or maps the adapter's selected positions back through
 * featureList and returns those features. featureList and tourStopAdapter are assigned only inside
 * the withFeatures callback, so the button handlers depend on that callback having run.
 */
package com.ralrador.cloud.content

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.Lib
import com.ralrador.cloud.R
import com.ralrador.cloud.adapter.AddStopsAdapter
import com.ralrador.cloud.resource.BlodkorvFeature
import com.ralrador.cloud.resource.GlobalData
import com.ralrador.cloud.view.FabView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.io.Serializable

class AddStopsActivity : AppCompatActivity() {
    /**
     * Ids of stops already in the tour, read from the "featureIds" extra and used only to exclude
     * those features from the list.
     */
    private lateinit var tourStopFeatureIds: IntArray
    private lateinit var bottomSheet : BottomSheetBehavior<ConstraintLayout>
    private lateinit var tourStopAdapter: AddStopsAdapter
    /**
     * Kept in the same order as the adapter's rows, so a selected position n always means
     * featureList[n].
     */
    private lateinit var featureList: List<BlodkorvFeature>

    override fun onCreate(savedInstanceState: Bundle?) {
        // The client's theme is applied before super.onCreate and setContentView so that the
        // inflated views use it.
        GlobalData
            .getInstance(applicationContext)
            .getBlodkorvClient()
            .getTheme()
            .let { setTheme(it) }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_stops)

        // The caller must supply "featureIds"; if the extra is missing, the !! throws here.
        tourStopFeatureIds = intent.getIntArrayExtra("featureIds")!!

        println("ADORA: filter out " + tourStopFeatureIds.contentToString())

        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The up button is drawn as a close icon and is handled as a cancel in
        // onOptionsItemSelected.
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close_main_text_color)

        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.content_bottom_sheet))

        // start hidden
        bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN

        // Keeps features whose key is not in tourStopFeatureIds (intIndexOf gives -1), then only
        // tourable ones, sorted by title. Example: keys 1, 2, 3 with ids [2] leave 1 and 3; if
        // both are tourable with titles "Library" and "Arch", the rows read Arch, then Library.
        GlobalData
            .getInstance(applicationContext)
            .withFeatures { features ->
                features
                    .filterKeys { Lib.intIndexOf(tourStopFeatureIds, it) == -1 }
                    .filterValues { it.tourable }
                    .values
                    .sortedBy { it.title }
                    .also { sortedList -> featureList = sortedList }
                    .let { sortedList ->
                        AddStopsAdapter(
                            sortedList,
                            this@AddStopsActivity::notifyAddButtonClicked,
                            this@AddStopsActivity::notifyFeatureClick
                        ).also { adapter ->
                            tourStopAdapter = adapter
                        }
                    }.also { adapter ->
                        findViewById<RecyclerView>(R.id.tour_stop_list).apply {
                            layoutManager = LinearLayoutManager(this@AddStopsActivity)
                            this.adapter = adapter
                        }
                    }
            }
    }

    /**
     * Shows the feature's details with hideButtons set to true, so the read-more and remove
     * buttons do not appear while picking stops.
     */
    fun notifyFeatureClick(feature: BlodkorvFeature) {
        ContentBottomSheetDialog(
            this@AddStopsActivity,
            feature,
            true
        ).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Tapping the close arrow is treated like cancelling: no result data is returned. The
        // superclass still receives the event afterwards.
        if (item.itemId == android.R.id.home) {
            cancelAddStops()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * With nothing selected the button acts as Cancel; otherwise it returns the selection.
     */
    fun onClickFab(view: View) {
        val selectedPositions = tourStopAdapter.getSelectedPositions()
        if (selectedPositions.isEmpty()) {
            cancelAddStops()
        } else {
            completeAddStops()
        }
    }

    /**
     * Keeps the button label in step with the selection: Cancel for none, otherwise a count with a
     * plural s. For example, 1 selected gives "Add 1 Stop" and 3 selected gives "Add 3 Stops".
     */
    fun notifyAddButtonClicked(nothing: Void?) {
        if (tourStopAdapter.getSelectedPositions().isEmpty()) {
            findViewById<FabView>(R.id.fab).setText(R.string.cancel_text)
        } else {
            findViewById<FabView>(R.id.fab).setText(
                "Add " +
                        tourStopAdapter.getSelectedPositions().size +
                        " Stop" +
                        if (tourStopAdapter.getSelectedPositions().size == 1) "" else "s"
            )
        }
    }

    /**
     * Maps each selected position through featureList. For example, positions [0, 2] give
     * featureList[0] and featureList[2]. The resulting list goes back under "addedTourFeatures"
     * with RESULT_OK, and the activity closes.
     */
    private fun completeAddStops() {
        GlobalData
            .getInstance(applicationContext)
            .withFeatures { features ->
                val tourFeatures = tourStopAdapter
                    .getSelectedPositions()
                    .map { pos -> featureList[pos] }

                Intent().apply {
                    println("ADORA: return selected features: $tourFeatures")
                    // The cast selects the Serializable overload of putExtra, so the list is
                    // passed as a single serialized extra.
                    putExtra("addedTourFeatures", tourFeatures as Serializable)
                }.also { intent ->
                    setResult(
                        RESULT_OK,
                        intent
                    )
                    finish()
                }
            }
    }

    /**
     * Returns RESULT_CANCELED with no intent, so the caller adds nothing.
     */
    private fun cancelAddStops() {
        setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        const val ADD_STOPS = 0
    }
}
