/*
 * Tests the walking tour screen. Started with tour 1 and a last known GPS fix, it asks the backend
 * for a walking order from that fix and shows the stops in that order, both in a list and as map
 * markers. Tapping a stop opens FeaturePreviewActivity for a result. choose plays that out: it
 * presses a button, confirms the dialog and hands the result back, so the list then removes the
 * stop or makes it the current one. states reads each row's text colour to spell out which stops
 * are finished, current or still ahead, and the tests trace how redirecting and removing change
 * that string.
 */
package com.ralrador.cloud.navigation

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.mapbox.mapboxsdk.maps.MapView
import com.ralrador.cloud.R
import com.ralrador.cloud.TestBackend
import com.ralrador.cloud.ar.AugmentedCameraActivity
import com.ralrador.cloud.content.NewFullContentActivity
import com.ralrador.cloud.pre_and_post_tour.AfterTourActivity
import com.ralrador.cloud.resource.BlodkorvTour
import com.ralrador.cloud.resource.GlobalData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class NavigationActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var tour: BlodkorvTour

    // Tour 1 (stops 1, 3, 2, 4, 5) walked from the Danforth University Center.
    private val walkingOrder = listOf("Danforth University Center", "Olin Library", "Graham Chapel",
            "Brookings Hall", "Mildred Lane Kemper Art Museum")

    @Before
    fun setUp() {
        TestBackend.loadSchool()
        // With both location permissions granted, the screen can read the fix set below without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 38.6473; longitude = -90.3104; time = 1 }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        var loaded: BlodkorvTour? = null
        // The error callback does nothing, so a failed load shows up as the wait below timing out.
        GlobalData.getInstance(app).blodkorvClient.getTour(1, { loaded = it }, {})
        TestBackend.waitFor("the tour") { loaded != null }
        tour = loaded!!
    }

    /** Starts the walking tour as TourOverviewActivity.launchNavTour does and waits for the order. */
    private fun start(): NavigationActivity {
        val intent = Intent(app, NavigationActivity::class.java).putExtra("tour", tour)
        val nav = Robolectric.buildActivity(NavigationActivity::class.java, intent).setup().get()
        // Each check first advances the main looper by 100 ms, so delayed work can run until the
        // list shows the walking order.
        TestBackend.waitFor("the walking order") { settle(); titles(nav) == walkingOrder }
        return nav
    }

    /**
     * idleFor moves the looper clock forward and runs the tasks that fall due, unlike a plain
     * idle, which only runs what is due now.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun row(nav: NavigationActivity, i: Int) =
            nav.findViewById<RecyclerView>(R.id.navigation_stop_list).findViewHolderForAdapterPosition(i)!!.itemView

    private fun name(nav: NavigationActivity, i: Int) = row(nav, i).findViewById<TextView>(R.id.stop_list_item_stop_name)

    private fun titles(nav: NavigationActivity) =
            (0 until nav.findViewById<RecyclerView>(R.id.navigation_stop_list).adapter!!.itemCount).map { name(nav, it).text.toString() }

    private fun markers(nav: NavigationActivity) =
            nav.findViewById<MapView>(R.id.navigation_map).mapboxMap.markers.map { it.title }

    /** Each stop as A (active), F (finished) or - (not yet), by its colours. */
    private fun states(nav: NavigationActivity) = titles(nav).indices.joinToString("") {
        // Any colour other than these two counts as not yet reached.
        when (name(nav, it).currentTextColor) {
            nav.getColor(R.color.colorMainText) -> "A"
            nav.getColor(R.color.colorLightContrast) -> "F"
            else -> "-"
        }
    }

    private fun button(activity: Activity, text: String): View {
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        // single throws unless exactly one view carries the text, so a label that is missing or
        // appears twice fails the test.
        return found.single()
    }

    /** Taps stop i, then in its preview the button and the dialog's confirm; hands the result back. */
    private fun choose(nav: NavigationActivity, i: Int, text: String): FeaturePreviewActivity {
        row(nav, i).performClick()
        // The request's intent is kept so that the result can be handed back on it below.
        val started = shadowOf(nav).nextStartedActivityForResult
        val preview = Robolectric.buildActivity(FeaturePreviewActivity::class.java, started.intent).setup().get()
        // For "Read more" the preview stays open and nothing comes back; the caller presses the
        // button itself.
        if (text != "Read more") {
            button(preview, text).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Running the queued tasks lets the confirm handler finish the preview before its
            // result is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(preview.isFinishing)
            shadowOf(nav).receiveResult(started.intent, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
            settle()
        }
        return preview
    }

    @Test
    fun walkingTour() {
        val nav = start()
        val asked = TestBackend.server.requests().last { it.path.endsWith("/tour/from/features") }
        // The query carries the fix's coordinates and the feature ids in the tour's own order.
        assertTrue(asked.query, asked.query.contains("latitude=38.6473&longitude=-90.3104&feature_ids=1,3,2,4,5"))
        assertEquals(walkingOrder, markers(nav))
        assertEquals("A----", states(nav))

        val chapel = tour.features.first { it.title == "Graham Chapel" }
        // Row 2 in the walking order is Graham Chapel.
        val preview = choose(nav, 2, "Read more")
        assertEquals("Graham Chapel", preview.findViewById<TextView>(R.id.feature_title).text.toString())
        assertEquals(chapel.tldr, preview.findViewById<TextView>(R.id.feature_tldr).text.toString())
        val tags = preview.findViewById<RecyclerView>(R.id.feature_preview_tag_list)
        assertEquals(chapel.tags.map { it.title }, (0 until tags.childCount).map { (tags.getChildAt(it) as TextView).text.toString() })
        button(preview, "Read more").performClick()
        val content = Robolectric.buildActivity(NewFullContentActivity::class.java,
                shadowOf(preview).nextStartedActivity).setup().get()
        assertEquals("Graham Chapel", content.supportActionBar!!.title)

        choose(nav, 2, "Remove stop")
        val left = walkingOrder - "Graham Chapel"
        assertEquals(left, titles(nav))
        assertEquals(left, markers(nav))
        // Row 2 is now Brookings Hall. Going to it marks the two rows before it finished: "FFA-".
        choose(nav, 2, "Go to this stop")
        assertEquals("FFA-", states(nav))

        button(nav, "AR camera").performClick()
        assertEquals(AugmentedCameraActivity::class.java.name, shadowOf(nav).nextStartedActivity.component!!.className)
        button(nav, "End tour").performClick()
        val after = shadowOf(nav).nextStartedActivity
        assertEquals(AfterTourActivity::class.java.name, after.component!!.className)
        // The after-tour screen gets only the stops that were left.
        assertEquals(left, (after.getSerializableExtra("tour") as BlodkorvTour).features.map { it.title })
        Robolectric.buildActivity(AfterTourActivity::class.java, after).setup()
    }

    @Test
    fun redirectAndRemoveRules() {
        val nav = start()
        // Going to row 3, Brookings Hall, marks rows 0 to 2 finished.
        choose(nav, 3, "Go to this stop")
        assertEquals("FFFA-", states(nav))
        // Back to an earlier stop: the ones after it are not finished any more.
        choose(nav, 1, "Go to this stop")
        assertEquals("FA---", states(nav))
        // Back at "FFFA-" with Brookings Hall current.
        choose(nav, 3, "Go to this stop")
        // Removing a stop before the current one keeps the same stop current.
        choose(nav, 0, "Remove stop")
        assertEquals(walkingOrder.drop(1), titles(nav))
        // The list is now Olin Library, Graham Chapel, Brookings Hall and Mildred Lane Kemper Art
        // Museum. Brookings Hall stays current at the new index 2.
        assertEquals("FFA-", states(nav))
        assertEquals("Brookings Hall", name(nav, 2).text.toString())
        // Removing the current stop makes the next one current.
        choose(nav, 2, "Remove stop")
        assertEquals(listOf("Olin Library", "Graham Chapel", "Mildred Lane Kemper Art Museum"), titles(nav))
        // With Brookings Hall removed, Mildred Lane Kemper Art Museum moves up to index 2 and
        // becomes current.
        assertEquals("FFA", states(nav))
    }
}
