package com.ralrador.cloud.personalize

import android.Manifest
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.R
import com.ralrador.cloud.TestBackend
import com.ralrador.cloud.activity.LoaderActivity
import com.ralrador.cloud.content.TourOverviewActivity
import com.ralrador.cloud.resource.BlodkorvTour
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TourSelectionActivityTest {
    private lateinit var sid: String

    @Before
    fun setUp() {
        sid = TestBackend.loadSchool().sid
    }

    @Test
    fun listsTheCuratedToursWithImagesAndATourOpensItsOverviewThroughTheLoader() {
        val selection = Robolectric.buildActivity(TourSelectionActivity::class.java).setup().get()
        val list = selection.findViewById<RecyclerView>(R.id.tours_list)
        val cards = { (0 until list.childCount).map { list.getChildAt(it) } }
        TestBackend.waitFor("the tours and their images") {
            // Volley's ImageLoader hands its answers over 100 ms later on the main looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            cards().size == 3 && cards().all {
                (it.findViewById<ImageView>(R.id.tour_card_image).drawable as? BitmapDrawable)?.bitmap != null
            }
        }
        assertEquals(listOf("Highlights of the Danforth Campus", "Arts & Engineering", "Student Life"),
            cards().map { it.findViewById<TextView>(R.id.tour_card_title).text.toString() })
        assertEquals("Where students live, eat and meet.",
            cards()[2].findViewById<TextView>(R.id.tour_card_tldr).text.toString())

        shadowOf(selection.application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        cards()[1].performClick()
        val loaderIntent = shadowOf(selection).nextStartedActivity
        assertEquals(LoaderActivity::class.java.name, loaderIntent.component!!.className)
        assertTrue(loaderIntent.getBooleanExtra("curated", false))

        val loader = Robolectric.buildActivity(LoaderActivity::class.java, loaderIntent).setup().get()
        TestBackend.waitFor("the tour overview") { loader.isFinishing }
        assertTrue(TestBackend.server.requests().any { it.path == "$sid/tours/2" })
        val overview = shadowOf(loader).nextStartedActivity
        assertEquals(TourOverviewActivity::class.java.name, overview.component!!.className)
        val tour = overview.getSerializableExtra("tour") as BlodkorvTour
        assertEquals("Arts & Engineering", tour.title)
        assertEquals(listOf("Mildred Lane Kemper Art Museum", "McKelvey Hall", "Brookings Hall"), tour.features.map { it.title })
    }
}
