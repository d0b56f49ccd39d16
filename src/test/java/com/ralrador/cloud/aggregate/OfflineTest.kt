/*
 * Checks that with no active network, each aggregate screen's forward action opens
 * NoConnectionActivity. The screen itself must stay open, so it is still there to retry on resume.
 * The school is loaded and the gallery filled while still online, and only then is the network
 * removed.
 */
package com.ralrador.cloud.aggregate

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.ralrador.cloud.TestBackend
import com.ralrador.cloud.activity.NoConnectionActivity
import com.ralrador.cloud.aggregate.Screens.tap
import com.ralrador.cloud.pre_and_post_tour.AggregateSplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Screens.TALL)
class OfflineTest {
    private fun assertNoConnection(activity: Activity) {
        assertEquals(NoConnectionActivity::class.java.name,
            Screens.nextStarted(activity, "no connection").component!!.className)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun offlineTheAggregateScreensOpenNoConnection() {
        // Loaded while online, because the about screen below needs a school extra.
        val school = TestBackend.loadSchool()
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        TestBackend.waitFor("the school cards") { Screens.viewWithText(gallery.window.decorView, Screens.WASHU) != null }
        // From here on the device reports no active network.
        shadowOf(Screens.app().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

        tap(gallery, Screens.WASHU)
        assertNoConnection(gallery)

        val alert = Robolectric.buildActivity(AlertLocationActivity::class.java).setup().get()
        tap(alert, "No thanks")
        assertNoConnection(alert)

        val about = Robolectric.buildActivity(AboutSchoolActivity::class.java,
            Intent(Screens.app(), AboutSchoolActivity::class.java).putExtra("school", school)).setup().get()
        tap(about, "Start tour")
        assertNoConnection(about)

        val splash = Robolectric.buildActivity(AggregateSplashActivity::class.java).setup().get()
        // The splash acts only after time passes, so the main looper's clock is moved on one
        // second before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNoConnection(splash)
    }
}
