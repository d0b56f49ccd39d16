/*
 * Follows the path from the location prompt to the on-campus modal while standing at WASHU. The
 * intent the prompt started builds the modal twice. The first instance checks the welcome text and
 * the Explore all schools button, which opens the gallery with its tooltip. The second checks Take
 * the tour, which sets the current school, opens the splash and finishes the modal.
 */
package com.ralrador.cloud.aggregate

import android.widget.ImageView
import android.widget.TextView
import com.ralrador.cloud.R
import com.ralrador.cloud.TestBackend
import com.ralrador.cloud.aggregate.Screens.nextStarted
import com.ralrador.cloud.aggregate.Screens.tap
import com.ralrador.cloud.content.AtHome
import com.ralrador.cloud.pre_and_post_tour.AggregateSplashActivity
import com.ralrador.cloud.resource.GlobalData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnCampusModalTest {
    @Before
    fun setUp() = TestBackend.reset()

    @Test
    fun onCampusTheModalWelcomesAndLeadsToAllSchoolsOrTheTour() {
        // Granted in advance, so the prompt goes on without a permission request.
        Screens.grantLocation()
        Screens.standAt(Screens.WASHU_AT[0], Screens.WASHU_AT[1])
        val alert = Robolectric.buildActivity(AlertLocationActivity::class.java).setup().get()
        val toModal = nextStarted(alert, "the modal")

        val modal = Robolectric.buildActivity(OnCampusModalActivity::class.java, toModal).setup().get()
        // The text is read only after the modal's image has loaded.
        AtHome.waitForImage(modal.findViewById(R.id.on_campus_modal_image))
        assertEquals("Looks like you're at ${Screens.WASHU}!", modal.findViewById<TextView>(R.id.on_campus_modal_welcome).text.toString())
        tap(modal, "Explore all schools")
        val toGallery = nextStarted(modal, "the gallery")
        assertEquals(GalleryActivity::class.java.name, toGallery.component!!.className)
        assertTrue(toGallery.getBooleanExtra("showToolTip", false))

        // A second instance is built from the same intent, because the first has already navigated
        // away.
        val again = Robolectric.buildActivity(OnCampusModalActivity::class.java, toModal).setup().get()
        tap(again, "Take the tour")
        assertEquals(AggregateSplashActivity::class.java.name, nextStarted(again, "the splash").component!!.className)
        assertEquals(Screens.WASHU_SID, GlobalData.getInstance(Screens.app()).blodkorvClient.currentSchool.sid)
        assertTrue(again.isFinishing)
    }
}
