/*
 * Drives the about-school screen, first from the gallery and then from a deep link, against the
 * test backend. The first test taps a card and builds the about activity from the intent the
 * gallery started. It checks the texts, the photo carousel's label as it scrolls, and that Start
 * tour sets the current school before the splash opens. The second test checks that a link's last
 * path segment picks the school. It also checks that a missing link, or an unknown id, starts the
 * gallery and finishes the screen.
 */
package com.ralrador.cloud.aggregate

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.R
import com.ralrador.cloud.TestBackend
import com.ralrador.cloud.aggregate.Screens.nextStarted
import com.ralrador.cloud.aggregate.Screens.tap
import com.ralrador.cloud.pre_and_post_tour.AggregateSplashActivity
import com.ralrador.cloud.resource.GlobalData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Screens.TALL)
class AboutSchoolTest {
    /**
     * Fresh singletons for each test, so a school chosen in an earlier test does not carry over.
     */
    @Before
    fun setUp() = TestBackend.reset()

    private fun text(about: AboutSchoolActivity, id: Int) = about.findViewById<TextView>(id).text.toString()

    @Test
    fun aGalleryCardShowsItsSchoolWithTwelvePhotosAndStartsItsTour() {
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        // Cards come from the network, so the looper runs until the school's name appears.
        TestBackend.waitFor("the school cards") {
            Screens.viewWithText(gallery.window.decorView, Screens.WASHU) != null
        }
        tap(gallery, Screens.WASHU)
        // Built from the intent the gallery actually started, so it gets exactly the extras the
        // gallery passed.
        val about = Robolectric.buildActivity(AboutSchoolActivity::class.java, nextStarted(gallery, "about")).setup().get()

        assertEquals("About ${Screens.WASHU}", about.supportActionBar!!.title)
        assertEquals(Screens.WASHU, text(about, R.id.about_school_name))
        assertEquals("ST. LOUIS, MISSOURI", text(about, R.id.about_school_location))
        assertTrue(text(about, R.id.about_school_about_message).startsWith("Founded in 1853"))
        val photos = about.findViewById<RecyclerView>(R.id.about_school_image_scroll)
        // Photos load asynchronously, so the count is read only once the first one is laid out.
        TestBackend.waitFor("the photos") { photos.childCount > 0 }
        assertEquals(12, photos.adapter!!.itemCount)
        // The image request asks for twelve, which matches the adapter's count.
        assertEquals("count=12", TestBackend.server.requests().last { it.path == "${Screens.WASHU_SID}/images" }.query)
        assertEquals("1 of 12", text(about, R.id.about_school_image_label))
        // Scrolling three photo widths from the first photo moves the label from 1 to 4.
        photos.scrollBy(photos.getChildAt(0).width * 3, 0)
        assertEquals("4 of 12", text(about, R.id.about_school_image_label))

        tap(about, "Start tour")
        assertEquals(AggregateSplashActivity::class.java.name, nextStarted(about, "the splash").component!!.className)
        // Start tour must set the chosen school on the shared client before the splash runs.
        assertEquals(Screens.WASHU_SID, GlobalData.getInstance(Screens.app()).blodkorvClient.currentSchool.sid)
    }

    @Test
    fun aDeepLinkNamesTheSchoolByItsLastSegmentElseTheGalleryOpens() {
        // The school is named by the last path segment only.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://tours.example/schools/s_6kyb1wshygwjwb4dtf9ybfb8"),
            Screens.app(), AboutSchoolActivity::class.java)
        val about = Robolectric.buildActivity(AboutSchoolActivity::class.java, link).setup().get()
        TestBackend.waitFor("the school") { text(about, R.id.about_school_name) == "Princeton University" }

        // There are two failing cases: an intent with no data, and a link whose last segment
        // matches no school.
        for (intent in listOf(Intent(Screens.app(), AboutSchoolActivity::class.java),
                Intent(link).setData(Uri.parse("https://tours.example/schools/s_unknown")))) {
            val none = Robolectric.buildActivity(AboutSchoolActivity::class.java, intent).setup().get()
            assertEquals(GalleryActivity::class.java.name, nextStarted(none, "the gallery").component!!.className)
            assertTrue(none.isFinishing)
        }
    }
}
