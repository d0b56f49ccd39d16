/*
 * Tests the tour overview screen: its stop list, its stop count and time labels, the embedded map,
 * the stop bottom sheet, adding stops through AddStopsActivity, and the expanded map. Each test
 * loads the school on TestBackend, then opens a curated tour through openOverview, which goes
 * through LoaderActivity just as the tour list does. Screens started from the overview are played
 * out by hand: the started intent is taken from the shadow and the next activity is built from it.
 * For-result flows hand the result back with receiveResult, then call settle so the main looper
 * delivers it before any assertion. The companion's helpers read the screen back (rows, titles,
 * texts, map) and are meant to be imported by other tests.
 */
package com.ralrador.cloud.content

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mapbox.mapboxsdk.maps.MapView
import com.ralrador.cloud.R
import com.ralrador.cloud.TestBackend
import com.ralrador.cloud.activity.LoaderActivity
import com.ralrador.cloud.resource.BlodkorvTour
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TourOverviewTest {
    /**
     * The stop titles of curated tour 1, in list and marker order.
     */
    private val tour1 = listOf("Brookings Hall", "Graham Chapel", "Olin Library", "Danforth University Center", "Mildred Lane Kemper Art Museum")

    @Before
    fun setUp() {
        TestBackend.loadSchool()
    }

    /** Add stops from the menu, tapping the add button of the given rows, then the FAB; the result goes back to the overview. */
    private fun addStops(overview: TourOverviewActivity, vararg rows: Int, afterTap: (AddStopsActivity) -> Unit = {}): AddStopsActivity {
        // The menu item starts AddStopsActivity for a result, so the request intent is needed
        // again at receiveResult.
        shadowOf(overview).clickMenuItem(R.id.add_stops_menu_item)
        val request = shadowOf(overview).nextStartedActivity // started for result: the result goes back below
        val add = Robolectric.buildActivity(AddStopsActivity::class.java, request).setup().get()
        val list = add.findViewById<RecyclerView>(R.id.tour_stop_list)
        // The list of features fills asynchronously; the test waits until an adapter is set and at
        // least one row is laid out.
        TestBackend.waitFor("the features") { list.adapter != null && list.childCount > 0 }
        for (row in rows) {
            // findViewHolderForAdapterPosition returns null for rows that are not laid out, hence
            // the scroll and settle before the lookup and the !! on it.
            list.scrollToPosition(row)
            settle()
            list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.add_tour_stop_button).performClick()
            // afterTap runs after every tap, so a caller can record the FAB label after each
            // change to the selection.
            afterTap(add)
        }
        add.findViewById<View>(R.id.fab).performClick()
        assertTrue(add.isFinishing)
        // The finished screen's result code and intent are passed back on the original request,
        // and the settle after it lets the overview apply them.
        shadowOf(overview).receiveResult(request, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        settle()
        // The add screen is returned even though it has finished, so callers can still read its
        // list.
        return add
    }

    private fun removeStop(overview: TourOverviewActivity, row: Int) {
        overview.row(row).performClick()
        // Tapping a row shows the stop's sheet as the latest dialog.
        val sheet = ShadowDialog.getLatestDialog() as ContentBottomSheetDialog
        sheet.findViewById<View>(R.id.remove_stop_button)!!.performClick()
        settle()
        assertFalse(sheet.isShowing)
    }

    @Test
    fun overviewShowsTheLoadedTourOnListAndMap() {
        val overview = openOverview(1)
        (0 until 5).forEach { AtHome.waitForImage(overview.row(it).findViewById(R.id.tour_stop_image)) }
        assertEquals("5 stops", overview.text(R.id.stop_count_text_view))
        // Tour 1 has a set duration: 45 minutes over 5 stops.
        assertEquals("45 minutes", overview.text(R.id.estimated_time_text_view))
        assertEquals(tour1, overview.stops())

        val map = overview.map()
        assertEquals(tour1, map.markers.map { it.title })
        assertEquals(38.648034, map.markers[0].position.latitude, 1e-9)
        assertEquals(-90.305132, map.markers[0].position.longitude, 1e-9)
        // Gestures are off on the embedded map and on for the expanded one (see the expanded-map
        // test).
        assertFalse(map.uiSettings.isAllGesturesEnabled)
        // the camera on the middle of the box the stops span
        assertEquals((38.648560 + 38.646900) / 2, map.cameraPosition.target.latitude, 1e-9)
        assertEquals((-90.310440 - 90.302500) / 2, map.cameraPosition.target.longitude, 1e-9)
        // The camera target is bounded to the stops' box, and its west edge is the westernmost
        // stop.
        assertEquals(-90.310440, map.latLngBoundsForCameraTarget.lonWest, 1e-9)
    }

    @Test
    fun stopSheetRemovesTheStopAndReadsMoreAtIt() {
        val overview = openOverview(1)
        // Row 2 of tour1 is Olin Library.
        overview.row(2).performClick()
        val sheet = ShadowDialog.getLatestDialog() as ContentBottomSheetDialog
        assertTrue(sheet.isShowing)
        assertEquals("Olin Library", sheet.findViewById<TextView>(R.id.feature_title)!!.text.toString())
        sheet.findViewById<View>(R.id.remove_stop_button)!!.performClick()
        settle()
        assertFalse(sheet.isShowing)
        assertEquals("4 stops", overview.text(R.id.stop_count_text_view))
        // 45 minutes over 5 stops is 9 a stop, so 4 stops give 36.
        assertEquals("36 minutes", overview.text(R.id.estimated_time_text_view))
        assertEquals(tour1 - "Olin Library", overview.stops())
        assertEquals(tour1 - "Olin Library", overview.map().markers.map { it.title })

        // After the removal, row 2 is Danforth University Center.
        overview.row(2).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.read_more_button).performClick()
        val intent = shadowOf(overview).nextStartedActivity
        assertEquals(NewFullContentActivity::class.java.name, intent.component!!.className)
        // The extras carry the shortened 4-stop tour and the tapped index 2. The defaults -1 and
        // true make a missing extra fail.
        assertEquals(4, (intent.getSerializableExtra("tour") as BlodkorvTour).features.size)
        assertEquals(2, intent.getIntExtra("featureIndexToShow", -1))
        assertFalse(intent.getBooleanExtra("includePrevNext", true))
    }

    @Test
    fun addStopsListsTheOtherTourableFeaturesAndAppendsTheChosen() {
        // Tour 2 already holds Brookings Hall, so the add list below leaves it out.
        val overview = openOverview(2) // Kemper, McKelvey, Brookings: 30 minutes
        val labels = mutableListOf<String>()
        // Rows 0, 2 and 3 of the add list are Danforth University Center, Olin Library and South
        // 40.
        val add = addStops(overview, 0, 2, 3) { labels += it.text(R.id.fab) }
        assertEquals(listOf("Danforth University Center", "Graham Chapel", "Olin Library", "South 40"),
                add.findViewById<RecyclerView>(R.id.tour_stop_list).titles())
        assertEquals(listOf("Add 1 Stop", "Add 2 Stops", "Add 3 Stops"), labels)

        assertEquals("6 stops", overview.text(R.id.stop_count_text_view))
        // 30 minutes over 3 stops is 10 a stop, so 6 stops give 60, shown as "1 hour".
        assertEquals("1 hour", overview.text(R.id.estimated_time_text_view))
        assertEquals(listOf("Mildred Lane Kemper Art Museum", "McKelvey Hall", "Brookings Hall",
                "Danforth University Center", "Olin Library", "South 40"), overview.stops())
        assertEquals(overview.stops(), overview.map().markers.map { it.title })
        // The confirmation is searched for anywhere in the window's view tree.
        assertTrue(overview.window.decorView.texts().contains("Stops were added to your tour."))
    }

    @Test
    fun fabLabelFollowsTheSelectionAndCancelsWithNone() {
        val overview = openOverview(2)
        val labels = mutableListOf<String>()
        addStops(overview, 1, 3, 1, 3) { labels += it.text(R.id.fab) }
        // Tapping rows 1 and 3 a second time unselects them. With nothing selected the FAB reads
        // "Cancel", and pressing it adds nothing, so the tour stays at 3 stops and 30 minutes.
        assertEquals(listOf("Add 1 Stop", "Add 2 Stops", "Add 1 Stop", "Cancel"), labels)
        assertEquals("3 stops", overview.text(R.id.stop_count_text_view))
        assertEquals("30 minutes", overview.text(R.id.estimated_time_text_view))
    }

    @Test
    fun timeTextFollowsTheDurationOrTheTextEstimateThroughRemoveAndAdd() {
        val timed = openOverview(1) // 45 minutes over 5 stops: 9 a stop
        addStops(timed, 0, 1)
        // Adding 2 stops to 5 gives 7 × 9 = 63 minutes, written as "1 hour and 3 minutes".
        assertEquals("1 hour and 3 minutes", timed.text(R.id.estimated_time_text_view))
        removeStop(timed, 0)
        // Removing one stop leaves 6 × 9 = 54 minutes.
        assertEquals("54 minutes", timed.text(R.id.estimated_time_text_view))

        // no duration: estimated from the stops' spoken text at 16 characters a second
        val untimed = openOverview(3) // 996 characters
        // 996 / 16 = 62.25 seconds, which shows as 1 minute.
        assertEquals("1 minute", untimed.text(R.id.estimated_time_text_view))
        removeStop(untimed, 2) // 692 left
        // 692 / 16 = 43.25 seconds shows as 0 minutes, so the time is cut down to whole minutes
        // rather than rounded.
        assertEquals("0 minutes", untimed.text(R.id.estimated_time_text_view))
        addStops(untimed, 0, 1, 2, 3, 4) // 1200
        // 1200 / 16 = 75 seconds, which shows as 1 minute.
        assertEquals("1 minute", untimed.text(R.id.estimated_time_text_view))
    }

    @Test
    fun expandedMapShowsTheTourForwardsTheLifecycleAndUpClosesIt() {
        val overview = openOverview(1)
        // The button is found by its label, not by an id.
        overview.window.decorView.withText("Expand map").performClick()
        val controller = Robolectric.buildActivity(ExpandedMapActivity::class.java, shadowOf(overview).nextStartedActivity).setup()
        val mapView = controller.get().findViewById<MapView>(R.id.expanded_map)
        // The expanded map adds its markers asynchronously.
        TestBackend.waitFor("the markers") { mapView.mapboxMap.markers.isNotEmpty() }
        assertEquals(tour1, mapView.mapboxMap.markers.map { it.title })
        assertTrue(mapView.mapboxMap.uiSettings.isAllGesturesEnabled)

        shadowOf(controller.get()).clickMenuItem(android.R.id.home)
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
        // The MapView records each lifecycle call it receives. The full ordered list shows that
        // the activity forwards all six calls to it.
        assertEquals(listOf("onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy"), mapView.lifecycleCalls)
    }

    @Test
    fun stopsWithoutCoordinatesStayOffTheMapAndASingleStopIsCentredOn() {
        val tour = AtHome.loadTour()
        // Only the first three stops are kept, and the first two get empty coordinates, so only
        // the third stop, Olin Library, can be placed on the map.
        val oneOnMap = tour.copy(features = tour.features.take(3).mapIndexed { i, f -> if (i == 2) f else f.copy(latitude = "", longitude = "") })
        val app = RuntimeEnvironment.getApplication()
        // The overview is built straight from a tour extra here, skipping the Loader.
        val overview = Robolectric.buildActivity(TourOverviewActivity::class.java,
                Intent(app, TourOverviewActivity::class.java).putExtra("tour", oneOnMap)).setup().get()
        TestBackend.waitFor("the map") { overview.map().markers.isNotEmpty() }
        assertEquals(listOf("Olin Library"), overview.map().markers.map { it.title })
        // With one marker, the camera centres on that stop's own coordinates.
        assertEquals(38.648560, overview.map().cameraPosition.target.latitude, 1e-9)
        assertEquals(-90.308170, overview.map().cameraPosition.target.longitude, 1e-9)
    }

    /** What the tests of these screens share; import from here. */
    companion object {
        /** A curated tour opened as the tour list opens it: the Loader with its extras, then the overview it starts. */
        fun openOverview(tourId: Int): TourOverviewActivity {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).clearNextStartedActivities() // an earlier permission request's screen
            val loader = Robolectric.buildActivity(LoaderActivity::class.java,
                    Intent(app, LoaderActivity::class.java).putExtra("curated", true).putExtra("tourId", tourId)).setup().get()
            val shadow = shadowOf(loader)
            // The Loader either starts the overview at once or first asks for a permission, so the
            // test waits for whichever happens first.
            TestBackend.waitFor("tour $tourId") { shadow.peekNextStartedActivity() != null || shadow.lastRequestedPermission != null }
            shadow.lastRequestedPermission?.let { r -> // answered with the permissions as they stand
                loader.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, r.requestedPermissions.map { app.checkSelfPermission(it) }.toIntArray())
            }
            val overview = Robolectric.buildActivity(TourOverviewActivity::class.java, shadow.nextStartedActivity).setup().get()
            // The overview counts as ready only once its map shows markers.
            TestBackend.waitFor("the map") { overview.map().markers.isNotEmpty() }
            return overview
        }

        /**
         * Reads the map of the embedded map_pocket view.
         */
        fun Activity.map() = findViewById<MapView>(R.id.map_pocket).mapboxMap
        fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
        /**
         * Collects the text of every TextView in the tree, depth first. Views that are neither a
         * TextView nor a ViewGroup add nothing.
         */
        fun View.texts(): List<String> = when (this) {
            is TextView -> listOf(text.toString())
            is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
            else -> emptyList()
        }
        /**
         * Descends through the first child whose subtree holds the text until it reaches the
         * matching TextView. If no child holds it, first throws NoSuchElementException.
         */
        fun View.withText(text: String): View = if (this is TextView && this.text.toString() == text) this
            else (this as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) }.first { it.texts().contains(text) }.withText(text) }
        /**
         * Runs every task queued on the main looper right now, without moving the clock forward.
         */
        fun settle() = shadowOf(Looper.getMainLooper()).idle()

        /**
         * Only rows already laid out can be returned; any other row fails on the !!.
         */
        fun TourOverviewActivity.row(i: Int): View =
            findViewById<RecyclerView>(R.id.tour_stop_list).findViewHolderForAdapterPosition(i)!!.itemView
        /**
         * Scrolls to each position in turn so that its holder is bound, which lets lists longer
         * than the screen be read in full.
         */
        fun RecyclerView.titles() = (0 until adapter!!.itemCount).map {
            scrollToPosition(it)
            settle()
            findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tour_stop_name).text.toString() }
        fun TourOverviewActivity.stops() = findViewById<RecyclerView>(R.id.tour_stop_list).titles()
    }
}
