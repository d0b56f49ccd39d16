package com.ralrador.cloud.pre_and_post_tour

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralrador.cloud.BuildConfig
import com.ralrador.cloud.R
import com.ralrador.cloud.TestBackend
import com.ralrador.cloud.content.AtHome
import com.ralrador.cloud.content.TourOverviewTest.Companion.settle
import com.ralrador.cloud.content.TourOverviewTest.Companion.withText
import com.ralrador.cloud.personalize.TourSelectionActivity
import com.ralrador.cloud.resource.BlodkorvTour
import com.ralrador.cloud.resource.GlobalData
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

@RunWith(RobolectricTestRunner::class)
class AfterTourTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.loadSchool()
    }

    /** The end screen for tour 1 as the app loads it from the backend. */
    private fun afterTour(): AfterTourActivity {
        var tour: BlodkorvTour? = null
        GlobalData.getInstance(app).blodkorvClient.getTour(1, { tour = it }, {})
        TestBackend.waitFor("the tour") { tour != null }
        return Robolectric.buildActivity(AfterTourActivity::class.java,
                Intent(app, AfterTourActivity::class.java).putExtra("tour", tour)).setup().get()
    }

    private fun AfterTourActivity.sheet() = BottomSheetBehavior.from(findViewById<View>(R.id.send_email_summary_bottom_sheet))

    @Test
    fun endScreenOffersAnotherTourContactAndTheEmailSummary() {
        val after = afterTour()
        AtHome.waitForImage(after.findViewById(R.id.end_tour_image))
        assertEquals("Take another tour", after.findViewById<TextView>(R.id.take_another_tour).text.toString())
        assertEquals(View.GONE, after.findViewById<View>(R.id.go_home).visibility)
        assertEquals(View.GONE, after.findViewById<View>(R.id.end_tour_ask_question_button).visibility)

        val screen = after.window.decorView
        screen.withText("Contact school").performClick()
        val contact = shadowOf(after).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, contact.action)
        assertEquals("https://admissions.wustl.edu/contact/", contact.dataString)

        screen.withText("Email me a summary").performClick()
        settle()
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, after.sheet().state)
        after.findViewById<EditText>(R.id.email).setText("ada@example.org")
        after.findViewById<View>(R.id.send_summary_button).performClick()
        val path = BuildConfig.SCHOOL_ID + "/summary"
        TestBackend.waitFor("the summary") { TestBackend.server.posts(path).isNotEmpty() }
        val json = TestBackend.server.posts(path).single().json
        assertEquals("ada@example.org", json["email"].asString)
        val tour = json["tour"].asJsonObject
        assertEquals(1, tour["id"].asInt)
        assertEquals("Highlights of the Danforth Campus", tour["title"].asString)
        assertEquals(5, tour["features"].asJsonArray.size())
        settle()
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, after.sheet().state)

        after.findViewById<View>(R.id.take_another_tour).performClick()
        val next = shadowOf(after).nextStartedActivity
        assertEquals(TourSelectionActivity::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(after.isFinishing)
    }

    @Test
    fun sendNeedsAnEmailAndCancelClosesTheSheet() {
        val after = afterTour()
        val send = after.findViewById<View>(R.id.send_summary_button)
        val email = after.findViewById<EditText>(R.id.email)
        after.window.decorView.withText("Email me a summary").performClick()
        settle()
        assertFalse(send.isEnabled)
        email.setText("a")
        assertTrue(send.isEnabled)
        email.setText("")
        assertFalse(send.isEnabled)
        after.findViewById<View>(R.id.send_email_summary_bottom_sheet).withText("Cancel").performClick()
        settle()
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, after.sheet().state)
    }
}
