/*
 * Checks where the location prompt leads. openedSchool waits for the next started screen and
 * requires the prompt to be finishing. It returns the title of the school carried to the on-campus
 * modal, or null when the gallery opens with its tooltip. The tests grant permission while
 * standing on a campus, and probe the three-kilometre radius, where the backend's list order
 * decides between schools that are both in range. They also cover refusing the permission and
 * declining the prompt.
 */
package com.ralrador.cloud.aggregate

import com.ralrador.cloud.TestBackend
import com.ralrador.cloud.aggregate.Screens.answerPermissionRequest
import com.ralrador.cloud.aggregate.Screens.grantLocation
import com.ralrador.cloud.aggregate.Screens.nextStarted
import com.ralrador.cloud.aggregate.Screens.standAt
import com.ralrador.cloud.aggregate.Screens.tap
import com.ralrador.cloud.resource.BlodkorvSchool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlertLocationTest {
    @Before
    fun setUp() = TestBackend.reset()

    private fun openedSchool(activity: AlertLocationActivity): String? {
        val intent = nextStarted(activity, "the next screen")
        assertTrue(activity.isFinishing)
        // Even when the gallery opens, the tooltip extra is still checked before returning null.
        if (intent.component!!.className == GalleryActivity::class.java.name) {
            assertTrue(intent.getBooleanExtra("showToolTip", false))
            return null
        }
        assertEquals(OnCampusModalActivity::class.java.name, intent.component!!.className)
        return (intent.getSerializableExtra("school") as BlodkorvSchool).title
    }

    @Test
    fun turningOnLocationOnACampusOpensThatSchoolsModal() {
        val alert = Robolectric.buildActivity(AlertLocationActivity::class.java).setup().get()
        assertNotNull(Screens.viewWithText(alert.window.decorView, "No thanks"))
        tap(alert, "Turn on location")
        // The request code checked here is the one answerPermissionRequest sends back to the
        // activity.
        assertEquals(2020, shadowOf(alert).lastRequestedPermission.requestCode)
        // The location is in place before the answer, which is what starts the lookup.
        standAt(40.343094, -74.655074)
        answerPermissionRequest(alert, true)
        assertEquals("Princeton University", openedSchool(alert))
    }

    @Test
    fun theFirstSchoolWithinThreeKilometresWinsElseTheGallery() {
        // With permission granted in advance, the screen goes on to the next screen without a tap.
        grantLocation()
        // Barnard is 0.2 km from Columbia, which comes first in the backend's list.
        standAt(Screens.BARNARD_AT[0], Screens.BARNARD_AT[1])
        assertEquals("Columbia University", openedSchool(Robolectric.buildActivity(AlertLocationActivity::class.java).setup().get()))
        // 0.026 degrees of latitude × about 111.2 km per degree ≈ 2.89 km, inside the radius.
        standAt(Screens.WASHU_AT[0] + 0.026, Screens.WASHU_AT[1]) // 2.9 km
        assertEquals(Screens.WASHU, openedSchool(Robolectric.buildActivity(AlertLocationActivity::class.java).setup().get()))
        // 0.0275 × 111.2 ≈ 3.06 km, just outside, so no school matches and the gallery opens.
        standAt(Screens.WASHU_AT[0] + 0.0275, Screens.WASHU_AT[1]) // 3.06 km
        assertEquals(null, openedSchool(Robolectric.buildActivity(AlertLocationActivity::class.java).setup().get()))
    }

    @Test
    fun refusingOrDecliningLocationOpensTheGallery() {
        val refused = Robolectric.buildActivity(AlertLocationActivity::class.java).setup().get()
        tap(refused, "Turn on location")
        // A denied permission falls back to the gallery, the same as declining.
        answerPermissionRequest(refused, false)
        assertEquals(null, openedSchool(refused))

        val declined = Robolectric.buildActivity(AlertLocationActivity::class.java).setup().get()
        tap(declined, "No thanks")
        assertEquals(null, openedSchool(declined))
    }
}
