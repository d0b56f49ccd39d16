/*
 * Robolectric tests of the Begin tour flow on the tour overview. Location permission and the
 * device's last known fix decide which dialog appears. Each answer leads either to
 * NavigationActivity for a walking tour or to the at-home NewFullContentActivity at stop 0 with
 * previous and next enabled. at sets the fix on the shadow LocationManager, beginTour taps the
 * button and returns the dialog after finding the expected title in it, and started reads the next
 * started intent and the stop count of the tour it carries. The second test reuses one overview
 * across several steps, so each step reads the newest start.
 */
package com.ralrador.cloud.content

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.appcompat.app.AlertDialog
import com.ralrador.cloud.TestBackend
import com.ralrador.cloud.content.TourOverviewTest.Companion.openOverview
import com.ralrador.cloud.content.TourOverviewTest.Companion.settle
import com.ralrador.cloud.content.TourOverviewTest.Companion.texts
import com.ralrador.cloud.content.TourOverviewTest.Companion.withText
import com.ralrador.cloud.navigation.NavigationActivity
import com.ralrador.cloud.resource.BlodkorvTour
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BeginTourTest {
    private val app = RuntimeEnvironment.getApplication()
    private val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    @Before
    fun setUp() {
        TestBackend.loadSchool()
    }

    /** The device's last known location; the school's point is 38.648357, -90.310651. */
    private fun at(latitude: Double, longitude: Double) {
        val fix = Location(LocationManager.GPS_PROVIDER).also { it.latitude = latitude; it.longitude = longitude; it.time = 1 }
        // Each call replaces the previous GPS fix, which lets later steps of a test move the
        // device.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    }

    private fun beginTour(overview: TourOverviewActivity, title: String): AlertDialog {
        overview.window.decorView.withText("Begin tour").performClick()
        // The dialog is read only after settle, so it is the one this tap opened.
        settle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(dialog.window!!.decorView.texts().contains(title))
        return dialog
    }

    private fun started(overview: TourOverviewActivity, screen: Class<*>, tourStops: Int) =
        shadowOf(overview).also { settle() }.nextStartedActivity.also {
            assertEquals(screen.name, it.component!!.className)
            assertEquals(tourStops, (it.getSerializableExtra("tour") as BlodkorvTour).features.size)
        }

    private fun startedAtHome(overview: TourOverviewActivity) = started(overview, NewFullContentActivity::class.java, 3).also {
        assertEquals(0, it.getIntExtra("featureIndexToShow", -1))
        assertTrue(it.getBooleanExtra("includePrevNext", false))
    }

    @Test
    fun onCampusTheWalkingTourStarts() {
        shadowOf(app).grantPermissions(*location)
        at(38.6490, -90.3050) // about half a kilometre from the school's point
        val overview = openOverview(1)
        beginTour(overview, "You're on campus!").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Tour 1 carries 5 stops; tour 3 in the other test carries 3.
        started(overview, NavigationActivity::class.java, 5)
    }

    @Test
    fun permissionAndDistanceChooseTheDialogAndRefusingLeadsHome() {
        val overview = openOverview(3)
        // no permission: the ask dialog; turning location on asks Android, and a refusal opens the at-home tour
        beginTour(overview, "Share your location?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        val request = shadowOf(overview).lastRequestedPermission
        assertEquals(location.toList(), request.requestedPermissions.toList())
        // Kept so that both results below answer the same recorded request.
        val asked = arrayOf<String?>(*request.requestedPermissions)
        // Two denials, one per permission, lead straight to the at-home tour with no further
        // dialog.
        overview.onRequestPermissionsResult(request.requestCode, asked, IntArray(2) { PackageManager.PERMISSION_DENIED })
        startedAtHome(overview)
        // granted on campus: the walking tour, without the on-campus dialog
        shadowOf(app).grantPermissions(*location)
        // About 50 m from the school's point.
        at(38.6480, -90.3110)
        // The same request is answered again, now granted and close by, and the overview goes
        // straight to navigation.
        overview.onRequestPermissionsResult(request.requestCode, asked, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        started(overview, NavigationActivity::class.java, 3)
        // declining the walking tour on campus
        beginTour(overview, "You're on campus!").getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        startedAtHome(overview)
        // off campus (about 4 km away): the off-campus dialog, and touring from here
        at(38.6484, -90.3570)
        // The positive button of the off-campus dialog tours from home.
        beginTour(overview, "You're not on campus").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        startedAtHome(overview)
    }
}
