package com.ralrador.cloud.pre_and_post_tour

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.ralrador.cloud.R
import com.ralrador.cloud.TestBackend
import com.ralrador.cloud.content.AtHome
import com.ralrador.cloud.user_info.UserInformationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AggregateSplashTest {
    @Before
    fun setUp() {
        TestBackend.loadSchool()
    }

    @Test
    fun welcomesToTheCurrentSchoolThenAsksForUserInformationAfterASecond() {
        val splash = Robolectric.buildActivity(AggregateSplashActivity::class.java).setup().get()
        assertEquals("Welcome to Washington University in St. Louis",
            splash.findViewById<TextView>(R.id.splash_screen_welcome_to_school).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertNull(shadowOf(splash).peekNextStartedActivity())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(UserInformationActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        AtHome.waitForImage(splash.findViewById(R.id.splash_screen_school_logo))
    }
}
