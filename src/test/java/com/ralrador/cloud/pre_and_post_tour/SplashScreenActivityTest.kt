package com.ralrador.cloud.pre_and_post_tour

import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.ralrador.cloud.BuildConfig
import com.ralrador.cloud.TestBackend
import com.ralrador.cloud.activity.NoConnectionActivity
import com.ralrador.cloud.resource.GlobalData
import com.ralrador.cloud.viewWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class SplashScreenActivityTest {
    @Before
    fun setUp() = TestBackend.reset()

    private fun network(connected: Boolean) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, connected))
    }

    @Test
    fun offlineOpensNoConnectionThenComingBackLoadsTheSchoolAndOpensLanding() {
        network(false)
        val controller = Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        val splash = controller.get()
        val noConnectionIntent = shadowOf(splash).nextStartedActivity
        assertEquals(NoConnectionActivity::class.java.name, noConnectionIntent.component!!.className)
        controller.pause().stop()

        val noConnection = Robolectric.buildActivity(NoConnectionActivity::class.java, noConnectionIntent).setup().get()
        val tryAgain = noConnection.window.decorView.viewWithText("Try again")
        tryAgain.performClick()
        assertFalse(noConnection.isFinishing)
        network(true)
        tryAgain.performClick()
        assertTrue(noConnection.isFinishing)

        controller.restart().resume()
        TestBackend.waitFor("the landing screen") { splash.isFinishing }
        assertEquals(LandingActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertNull(shadowOf(splash).nextStartedActivity)
        val school = GlobalData.getInstance(splash.applicationContext).blodkorvClient.currentSchool
        assertEquals(BuildConfig.SCHOOL_ID, school.sid)
        assertEquals("Washington University in St. Louis", school.title)
    }

    @Test
    fun aFailedSchoolLookupOpensNoConnectionAndComingBackRetries() {
        val controller = Robolectric.buildActivity(SplashScreenActivity::class.java)
        TestBackend.refusing {
            controller.setup()
            TestBackend.waitFor("the no-connection screen") { shadowOf(controller.get()).peekNextStartedActivity() != null }
        }
        val splash = controller.get()
        assertEquals(NoConnectionActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertFalse(splash.isFinishing)

        controller.pause().stop().restart().resume()
        TestBackend.waitFor("the landing screen") { splash.isFinishing }
        assertEquals(LandingActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
