/*
 * Tests MediaCarouselActivity, a ViewPager2 of media pages with one tab per page, opened in two
 * ways. The first is a tap on a stop's image on the AtHome screen, which pages through that stop's
 * images and then its videos. The second is an intent carrying an image list and a start position,
 * which also has to survive being recreated. Pages are fragments the pager adds asynchronously, so
 * page waits for the current one's view before it is read. back checks that Back moves one page to
 * the left without finishing, and each test ends by pressing Back on page 0, which finishes the
 * screen.
 */
package com.ralrador.cloud.media_carousel

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.ralrador.cloud.BuildConfig
import com.ralrador.cloud.R
import com.ralrador.cloud.TestBackend
import com.ralrador.cloud.content.AtHome
import com.ralrador.cloud.resource.BlodkorvImage
import com.ralrador.cloud.resource.GlobalData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaCarouselTest {
    private fun pager(carousel: MediaCarouselActivity) = carousel.findViewById<ViewPager2>(R.id.pager)

    /** The fragment of the page on screen, once the pager has laid it out. */
    private fun page(carousel: MediaCarouselActivity): View {
        // FragmentStateAdapter tags each page fragment "f" followed by its item id, so the
        // fragment is found through the id of the current item.
        val id = pager(carousel).adapter!!.getItemId(pager(carousel).currentItem)
        TestBackend.waitFor("page ${pager(carousel).currentItem}") { carousel.supportFragmentManager.findFragmentByTag("f$id")?.view != null }
        return carousel.supportFragmentManager.findFragmentByTag("f$id")!!.view!!
    }

    private fun back(carousel: MediaCarouselActivity, expected: Int) {
        carousel.onBackPressed()
        TestBackend.waitFor("page $expected") { pager(carousel).currentItem == expected }
        // Back with a page still to the left must not close the screen.
        assertFalse(carousel.isFinishing)
    }

    @Test
    fun stopsImagesThenVideosAsPagesAndBackStepsOnePage() {
        val tour = AtHome.loadTour()
        val atHome = AtHome.start(tour, 0)
        atHome.findViewById<View>(R.id.feature_image).performClick()
        val carousel = Robolectric.buildActivity(MediaCarouselActivity::class.java, shadowOf(atHome).nextStartedActivity).setup().get()

        // The stop has three media items, and the tab strip has one tab for each.
        assertEquals(3, pager(carousel).adapter!!.itemCount)
        assertEquals(3, carousel.findViewById<TabLayout>(R.id.tab_layout).tabCount)
        AtHome.waitForImage(page(carousel).findViewById(R.id.feature_image))
        // Tapping tab 2 selects the last page, which is the video page because images come first.
        carousel.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.view.performClick()
        TestBackend.waitFor("the video page") { pager(carousel).currentItem == 2 }
        val video = page(carousel).findViewById<VideoView>(R.id.feature_video)
        // The video URI is the blodkorv.images system property, a slash, then the video's relative
        // url.
        assertEquals(System.getProperty("blodkorv.images") + "/" + tour.features[0].videos[0].url, shadowOf(video).videoURIString)

        back(carousel, 1)
        assertTrue(page(carousel).findViewById<ImageView>(R.id.feature_image) != null)
        back(carousel, 0)
        carousel.onBackPressed()
        // On page 0, Back finishes the screen.
        assertTrue(carousel.isFinishing)
    }

    @Test
    fun plainImageListOpensAtTheTappedImage() {
        TestBackend.loadSchool()
        var images: List<BlodkorvImage>? = null
        GlobalData.getInstance(RuntimeEnvironment.getApplication()).blodkorvClient
            .getPreviewImages({ images = it }, { throw AssertionError(it) }, BuildConfig.SCHOOL_ID)
        TestBackend.waitFor("the school's photos") { images != null }
        val intent = Intent(RuntimeEnvironment.getApplication(), MediaCarouselActivity::class.java)
            .putExtra("position", 2).putExtra("imagesList", ArrayList(images!!))
        val controller = Robolectric.buildActivity(MediaCarouselActivity::class.java, intent).setup()
        var carousel = controller.get()

        assertEquals(images!!.size, pager(carousel).adapter!!.itemCount)
        assertEquals(2, pager(carousel).currentItem)
        AtHome.waitForImage(page(carousel).findViewById(R.id.feature_image))
        // made again as after a rotation: the pages come back from the saved state
        carousel = controller.recreate().get()
        AtHome.waitForImage(page(carousel).findViewById(R.id.feature_image))
        // The recreated screen is still on page 2, so Back leads to 1 and then 0.
        back(carousel, 1)
        back(carousel, 0)
        carousel.onBackPressed()
        assertTrue(carousel.isFinishing)
    }
}
