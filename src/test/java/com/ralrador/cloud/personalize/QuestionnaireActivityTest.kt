/*
 * Tests QuestionnaireActivity, which asks for a tour length and then steps through the Interests,
 * Academics and Campus Life screens with a next FAB before starting LoaderActivity with the
 * choices. The first test enters from TourSelectionActivity and follows the Loader, with location
 * denied, until it asks the backend for a custom tour and opens the overview with it. The second
 * test runs once for each of two lengths. It checks that finishing with no answers shows an alert
 * and starts nothing, and that after one answer the length arrives at the Loader as a stop count.
 */
package com.ralrador.cloud.personalize

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.ralrador.cloud.R
import com.ralrador.cloud.TestBackend
import com.ralrador.cloud.activity.LoaderActivity
import com.ralrador.cloud.content.TourOverviewActivity
import com.ralrador.cloud.resource.BlodkorvSchool
import com.ralrador.cloud.resource.BlodkorvTour
import com.ralrador.cloud.viewWithText
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class QuestionnaireActivityTest {
    private lateinit var school: BlodkorvSchool
    /**
     * The getter reads school on every use, so it works only after setUp has run.
     */
    private val sid get() = school.sid

    @Before
    fun setUp() {
        school = TestBackend.loadSchool()
    }

    private fun start(intent: Intent? = null) =
        Robolectric.buildActivity(QuestionnaireActivity::class.java, intent).setup().get()
            .also { TestBackend.waitFor("the tour lengths") { it.findViewById<View>(R.id.long_tour_button) != null } }

    private fun QuestionnaireActivity.tap(text: String) = window.decorView.viewWithText(text).performClick()

    private fun QuestionnaireActivity.next(title: String? = null) {
        findViewById<View>(R.id.questionnaire_next_fab).performClick()
        // With no title the condition is true at once; that form is used for the last step, which
        // starts another screen instead of showing a new title.
        TestBackend.waitFor("the screen $title") { title == null || findViewById<Toolbar>(R.id.toolbar).title.toString() == title }
    }

    @Test
    fun personalizedTourAsksLengthAndQuestionsThenLoadsTheCustomTour() {
        val selection = Robolectric.buildActivity(TourSelectionActivity::class.java).setup().get()
        selection.window.decorView.viewWithText("Personalized Tour").performClick()
        val activity = start(shadowOf(selection).nextStartedActivity)
        // The next FAB stays hidden until a length is picked.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.questionnaire_next_fab).visibility)
        // each screen shows its strip of the picture at the picture's full height
        val strip = (activity.findViewById<ImageView>(R.id.questionnaire_background).background as BitmapDrawable).bitmap
        // The background strip is as tall as the decoded landing picture.
        assertEquals(BitmapFactory.decodeResource(activity.resources, R.drawable.landing).height, strip.height)
        activity.tap("Long")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.questionnaire_next_fab).visibility)
        activity.next("Interests")
        activity.tap("Libraries")
        activity.next("Academics")
        (activity.window.decorView.viewWithText("Engineering").parent as View).performClick()
        TestBackend.waitFor("the opened drawer") { true }
        activity.tap("Computer Science")
        activity.next("Campus Life")
        activity.next()

        val loaderIntent = shadowOf(activity).nextStartedActivity
        assertEquals(LoaderActivity::class.java.name, loaderIntent.component!!.className)
        val loader = Robolectric.buildActivity(LoaderActivity::class.java, loaderIntent).setup().get()
        TestBackend.waitFor("the location request") { shadowOf(loader).lastRequestedPermission != null }
        val request = shadowOf(loader).lastRequestedPermission
        // Every permission is denied, so the request below uses the school's own coordinates
        // instead of a fix.
        loader.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })

        val custom = TestBackend.server.requests().last { it.path == "$sid/tours/custom" }
        // The query holds count=15 for a Long tour and the tag ids of the two answers picked.
        assertEquals("count=15&tag_ids=1,7&latitude=${school.latitude}&longitude=${school.longitude}", custom.query)
        val overview = shadowOf(loader).nextStartedActivity
        assertEquals(TourOverviewActivity::class.java.name, overview.component!!.className)
        val tour = overview.getSerializableExtra("tour") as BlodkorvTour
        // Compared as a set, so the order of the returned stops is not checked.
        assertEquals(setOf("Olin Library", "McKelvey Hall"), tour.features.map { it.title }.toSet())
    }

    @Test
    fun withoutAnswersItAlertsAndTheStopCountFollowsTheLength() {
        for ((length, stops) in listOf("Short" to 5, "Medium" to 10)) {
            val activity = start()
            activity.tap(length)
            activity.next("Interests")
            activity.next("Academics")
            activity.next("Campus Life")
            activity.next()
            val alert = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(alert.isShowing)
            alert.window!!.decorView.viewWithText("No answers selected")
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            TestBackend.waitFor("the alert closed") { !alert.isShowing }
            // Dismissing the alert starts no screen.
            assertNull(shadowOf(activity).nextStartedActivity)

            activity.tap("Museums")
            activity.next()
            val loaderIntent = shadowOf(activity).nextStartedActivity
            // The stop count follows the length: Short gives 5 and Medium gives 10.
            assertEquals(stops, loaderIntent.getIntExtra("tourStopCount", -1))
            // Only the one answer picked, Museums, is passed on, as the single tag id 14.
            assertArrayEquals(intArrayOf(14), loaderIntent.getIntArrayExtra("tourTagIds"))
        }
    }
}
