/*
 * Robolectric tests of the at-home tour screen, NewFullContentActivity, together with the AtHome
 * helpers that the listening tests share. AtHome.loadTour fetches tour 1 through GlobalData's
 * client after loading the school. start opens the screen with the extras the overview sends and
 * returns only once a stop title is shown. The tests walk from the first stop to the after-tour
 * screen, check the previous button on the first stop and the three buttons of the end-tour
 * dialog, and check how long stop names are cut in the previous and next labels.
 */
package com.ralrador.cloud.content

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.R
import com.ralrador.cloud.TestBackend
import com.ralrador.cloud.pre_and_post_tour.AfterTourActivity
import com.ralrador.cloud.resource.BlodkorvSection
import com.ralrador.cloud.resource.BlodkorvTour
import com.ralrador.cloud.resource.GlobalData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Tour 1 as the app loads it from the backend, and the at-home tour started as the overview starts it. */
object AtHome {
    fun loadTour(): BlodkorvTour {
        TestBackend.loadSchool()
        var tour: BlodkorvTour? = null
        GlobalData.getInstance(RuntimeEnvironment.getApplication()).blodkorvClient
            .getTour(1, { tour = it }, { throw AssertionError(it) })
        // tour stays null until the success callback runs, and this wait is what makes the return
        // below non-null.
        TestBackend.waitFor("tour 1") { tour != null }
        return tour!!
    }

    fun start(tour: BlodkorvTour, index: Int): NewFullContentActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), NewFullContentActivity::class.java)
            .putExtra("tour", tour).putExtra("includePrevNext", true).putExtra("featureIndexToShow", index)
        return Robolectric.buildActivity(NewFullContentActivity::class.java, intent).setup().get().also {
            // Waiting for the title view lets callers read the stop's views straight away.
            TestBackend.waitFor("the stop") { it.findViewById<View>(R.id.feature_title) != null }
        }
    }

    /** Volley hands its images over 100 ms after they arrive, so the clock runs while waiting. */
    fun waitForImage(view: ImageView) = TestBackend.waitFor("an image") {
        // Each poll advances the main looper by 20 ms, so the 100 ms hand-over passes after about
        // five polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        (view.drawable as? BitmapDrawable)?.bitmap != null
    }

    /** The tour with these sections in place of those of its first stop's first area. */
    fun withSections(tour: BlodkorvTour, sections: List<BlodkorvSection>): BlodkorvTour {
        val feature = tour.features[0]
        val area = feature.areas!![0]
        // Only features[0] and its first area change. The feature's other areas are dropped,
        // because areas becomes a one-element list, and the remaining features keep their order.
        return tour.copy(features = listOf(feature.copy(areas = listOf(area.copy(sections = sections)))) + tour.features.drop(1))
    }

    /** Taps the audio button of the stop's first area. */
    fun playFirstArea(activity: NewFullContentActivity) =
        activity.findViewById<RecyclerView>(R.id.feature_areas).getChildAt(0).findViewById<View>(R.id.area_audio_button).performClick()

    fun text(activity: NewFullContentActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * This covers only the children the RecyclerView has laid out, not every item in its adapter.
     */
    fun texts(list: RecyclerView, id: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
}

@RunWith(RobolectricTestRunner::class)
class AtHomeTourTest {
    private lateinit var tour: BlodkorvTour

    @Before
    fun load() {
        tour = AtHome.loadTour()
    }

    private fun next(activity: NewFullContentActivity) {
        (activity.findViewById<View>(R.id.next_stop_name).parent as View).performClick()
        TestBackend.waitFor("the next stop") { activity.findViewById<View>(R.id.feature_title) != null }
    }

    @Test
    fun atHomeTourShowsEachStopAndWalksToTheEnd() {
        val activity = AtHome.start(tour, 0)
        assertEquals("Brookings Hall", AtHome.text(activity, R.id.feature_title))
        assertEquals(tour.features[0].tldr, AtHome.text(activity, R.id.feature_tldr))
        val tags = activity.findViewById<RecyclerView>(R.id.feature_tags)
        assertEquals(listOf("Architecture", "Historic"), (0 until tags.childCount).map { (tags.getChildAt(it) as TextView).text.toString() })
        assertEquals("2 of 2", AtHome.text(activity, R.id.image_label))
        AtHome.waitForImage(activity.findViewById(R.id.feature_image))
        val areas = activity.findViewById<RecyclerView>(R.id.feature_areas)
        assertEquals(listOf("History", "Admissions"), AtHome.texts(areas, R.id.area_title))
        val cards = areas.getChildAt(0).findViewById<RecyclerView>(R.id.area_sections)
        assertEquals(listOf("A campus on the hill", "The 1904 World's Fair"), AtHome.texts(cards, R.id.topic_card_title))
        // On stop 0 the previous label points back to the overview and its small title is hidden;
        // the last stop mirrors this on the next side.
        assertEquals("Back to overview", AtHome.text(activity, R.id.prev_stop_name))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.prev_stop_title).visibility)
        assertEquals("Graham Chapel", AtHome.text(activity, R.id.next_stop_name))

        // Three taps from index 0 land on index 3, whose neighbours are index 2 and the cut name
        // of index 4.
        repeat(3) { next(activity) }
        assertEquals("Danforth University Center", AtHome.text(activity, R.id.feature_title))
        assertEquals("Olin Library", AtHome.text(activity, R.id.prev_stop_name))
        assertEquals("Mildred Lane Kempe...", AtHome.text(activity, R.id.next_stop_name))

        // the stop list: the three stops left behind are finished, the current one active
        (activity.findViewById<View>(R.id.bottom_sheet_chevron).parent as View).performClick()
        // The chevron turns to 180 degrees once the sheet is open, which is the signal to wait for
        // before reading the list.
        TestBackend.waitFor("the stop list") { activity.findViewById<View>(R.id.bottom_sheet_chevron).rotation == 180F }
        val stops = activity.findViewById<RecyclerView>(R.id.at_home_controls_bottom_sheet_stop_list)
        assertEquals(tour.features.take(4).map { it.title }, AtHome.texts(stops, R.id.stop_list_item_stop_name).take(4))
        val backgrounds = (0 until 4).map {
            shadowOf(stops.getChildAt(it).findViewById<View>(R.id.stop_list_item_stop_name).background).createdFromResId
        }
        // createdFromResId tells which drawable resource each background came from: dark for the
        // three stops behind, school colour for the current one.
        assertEquals(List(3) { R.drawable.rounded_rectangle_10_dark } + R.drawable.rounded_rectangle_10_school_color, backgrounds)

        // Index 4 is the last stop, so the label reads Finish, and one more tap leaves for the
        // after-tour screen.
        next(activity)
        assertEquals("Finish", AtHome.text(activity, R.id.next_stop_name))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.next_stop_title).visibility)
        next(activity)
        val afterTour = shadowOf(activity).nextStartedActivity
        assertEquals(AfterTourActivity::class.java.name, afterTour.component!!.className)
        // The tour is compared by equality, so it must come through the intent's serialization
        // unchanged.
        assertEquals(tour, afterTour.getSerializableExtra("tour"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun firstStopsPreviousLeadsBackToTheOverview() {
        val activity = AtHome.start(tour, 0)
        (activity.findViewById<View>(R.id.prev_stop_name).parent as View).performClick()
        // The first stop's previous button only finishes the screen and starts nothing.
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun endTourDialogEndsGoesBackOrStays() {
        fun ask(activity: NewFullContentActivity): AlertDialog {
            // The home item opens the dialog; ShadowDialog hands back the most recently shown one.
            activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("Are you sure you want to end the tour?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            return dialog
        }
        fun AlertDialog.tap(which: Int, label: String) = getButton(which).run {
            assertEquals(label, text)
            performClick()
            // Idling lets the button's posted click handling run before the activity's state is
            // checked.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Each case uses a fresh screen at index 1, because two of the three buttons finish it.
        val staying = AtHome.start(tour, 1)
        ask(staying).tap(DialogInterface.BUTTON_NEUTRAL, "Cancel")
        assertTrue(!staying.isFinishing)

        val leaving = AtHome.start(tour, 1)
        ask(leaving).tap(DialogInterface.BUTTON_NEGATIVE, "Back to overview")
        assertTrue(leaving.isFinishing)
        assertNull(shadowOf(leaving).nextStartedActivity)

        val ending = AtHome.start(tour, 1)
        ask(ending).tap(DialogInterface.BUTTON_POSITIVE, "End tour")
        assertEquals(AfterTourActivity::class.java.name, shadowOf(ending).nextStartedActivity.component!!.className)
        assertTrue(ending.isFinishing)
    }

    @Test
    fun stopNamesLongerThanEighteenCharactersAreCut() {
        // Lengths 18, 19 and 5: exactly 18 characters stays whole, while 19 is cut to its first 18
        // characters plus "...".
        val titles = listOf("Eighteen chars abc", "Nineteen characters", "Short")
        val renamed = tour.copy(features = tour.features.take(3).mapIndexed { i, f -> f.copy(title = titles[i]) })
        // At index 1 the neighbours are indexes 0 and 2; starting at index 0 instead puts the
        // 19-character name in the next label.
        val activity = AtHome.start(renamed, 1)
        assertEquals("Eighteen chars abc", AtHome.text(activity, R.id.prev_stop_name))
        assertEquals("Short", AtHome.text(activity, R.id.next_stop_name))
        val first = AtHome.start(renamed, 0)
        assertEquals("Nineteen character...", AtHome.text(first, R.id.next_stop_name))
    }
}
