package com.ralrador.cloud.user_info

import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralrador.cloud.R
import com.ralrador.cloud.TestBackend
import com.ralrador.cloud.personalize.TourSelectionActivity
import com.ralrador.cloud.resource.BlodkorvClient
import com.ralrador.cloud.resource.GlobalData
import com.ralrador.cloud.viewWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class UserInformationActivityTest {
    private lateinit var sid: String
    private var earlier = 0

    @Before
    fun setUp() {
        sid = TestBackend.loadSchool().sid
        earlier = TestBackend.server.requests().size
    }

    private fun userPosts() = TestBackend.server.requests().drop(earlier).filter { it.method == "POST" && it.path == "$sid/user" }

    private fun start() = Robolectric.buildActivity(UserInformationActivity::class.java).setup().get()
        .also { TestBackend.waitFor("screen 1") { it.findViewById<TextView>(R.id.disclaimer) != null } }

    private fun UserInformationActivity.tap(text: String) = window.decorView.viewWithText(text).performClick()

    private fun UserInformationActivity.pick(picker: Int, value: Int) {
        findViewById<NumberPicker>(picker).value = value
    }

    private fun posted(): JsonObject {
        TestBackend.waitFor("the user post") { userPosts().isNotEmpty() }
        return userPosts().single().json
    }

    private fun UserInformationActivity.opened(): String = shadowOf(this).nextStartedActivity.component!!.className

    @Test
    fun prospectiveStudentSubmitsBothScreensThenRequestsCarryTheUserSid() {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        val activity = start()
        activity.findViewById<EditText>(R.id.visitor_first_name).setText("Ada")
        activity.findViewById<EditText>(R.id.visitor_last_name).setText("Lovelace")
        activity.findViewById<EditText>(R.id.visitor_email).setText("ada@example.com")
        activity.tap("Prospective Student")
        activity.tap("Parent/Guardian")
        activity.tap("Next")
        TestBackend.waitFor("screen 2") { activity.findViewById<TextView>(R.id.date_picker) != null }

        val enrollmentYear = activity.findViewById<TextView>(R.id.date_picker)
        val birthday = activity.findViewById<TextView>(R.id.birthday_text)
        enrollmentYear.performClick()
        activity.pick(R.id.date_swiper, year + 2)
        enrollmentYear.performClick()
        birthday.performClick()
        activity.pick(R.id.birthday_month_swiper, 2)
        activity.pick(R.id.birthday_day_swiper, 13)
        activity.pick(R.id.birthday_year_swiper, year - 17)
        birthday.performClick()
        assertEquals("3/14/${year - 17}", birthday.text.toString())
        activity.tap("Submit")

        val json = posted()
        assertEquals(JsonParser.parseString("""{"first_name":"Ada","last_name":"Lovelace","email":"ada@example.com",
            "affiliation":["Prospective Student","Parent/Guardian"],"matriculation_year":"${year + 2}",
            "yob":${year - 17},"mob":3,"dob":14}"""), json)
        assertFalse(userPosts().single().headers.containsKey("X-User-Sid"))
        assertEquals(TourSelectionActivity::class.java.name, activity.opened())

        val client = GlobalData.getInstance(activity.applicationContext).blodkorvClient
        val userId = BlodkorvClient::class.java.getDeclaredField("userId").apply { isAccessible = true }
        TestBackend.waitFor("the stored user sid") { userId.get(client) != "-1" }
        Robolectric.buildActivity(TourSelectionActivity::class.java).setup()
        TestBackend.waitFor("the tours request") { TestBackend.server.requests().drop(earlier).any { it.path == "$sid/tours" } }
        val toursRequest = TestBackend.server.requests().drop(earlier).first { it.path == "$sid/tours" }
        assertTrue((userId.get(client) as String).startsWith("u_"))
        assertEquals(userId.get(client), toursRequest.headers["X-User-Sid"])
    }

    @Test
    fun blankFieldsAndUnpickedDatesAreLeftOut() {
        val activity = start()
        activity.findViewById<EditText>(R.id.visitor_first_name).setText("   ")
        activity.tap("Prospective Student")
        activity.tap("Next")
        TestBackend.waitFor("screen 2") { activity.findViewById<TextView>(R.id.date_picker) != null }
        activity.tap("Submit")
        assertEquals(JsonParser.parseString("""{"affiliation":["Prospective Student"]}"""), posted())
    }

    @Test
    fun otherAffiliationsSkipScreenTwoAndSkipPostsWhatIsGathered() {
        val activity = start()
        activity.tap("Visitor")
        activity.tap("Next")
        assertEquals(TourSelectionActivity::class.java.name, activity.opened())
        assertEquals(JsonParser.parseString("""{"affiliation":["Visitor"]}"""), posted())

        val skipping = start()
        skipping.tap("Skip")
        assertEquals(TourSelectionActivity::class.java.name, skipping.opened())
        TestBackend.waitFor("the second post") { userPosts().size == 2 }
        assertEquals(JsonObject(), userPosts()[1].json)
    }
}
