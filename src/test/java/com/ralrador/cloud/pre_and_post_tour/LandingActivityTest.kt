package com.ralrador.cloud.pre_and_post_tour

import android.widget.TextView
import com.ralrador.cloud.R
import com.ralrador.cloud.TestBackend
import com.ralrador.cloud.user_info.UserInformationActivity
import com.ralrador.cloud.viewWithText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LandingActivityTest {
    @Before
    fun setUp() {
        TestBackend.loadSchool()
    }

    @Test
    fun showsTheWelcomeTextsAndTakeTourOpensUserInformation() {
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        assertEquals("Welcome to Lakeside College", landing.findViewById<TextView>(R.id.welcome_text_view).text.toString())
        assertEquals("Explore Lakeside at your own pace, on campus or from home.",
            landing.findViewById<TextView>(R.id.landing_message).text.toString())

        landing.window.decorView.viewWithText("Take tour").performClick()
        assertEquals(UserInformationActivity::class.java.name, shadowOf(landing).nextStartedActivity.component!!.className)
    }
}
