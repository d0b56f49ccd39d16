/*
 * Lets the aggregate tests act as a user would. They can find a view by its visible text or hint,
 * tap the nearest clickable container, read the names on the laid-out school cards, and wait for
 * the next started activity. Location comes from the platform LocationManager. Permissions are
 * granted on the application shadow, and the result is delivered by calling
 * onRequestPermissionsResult directly. The constants are the school ids, titles and coordinates
 * that the tests compare against.
 */
package com.ralrador.cloud.aggregate

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.R
import com.ralrador.cloud.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What a user reads and taps on the aggregate screens, and where the device stands. */
object Screens {
    /** A screen tall enough to show every school card at once. */
    const val TALL = "h1600dp"
    const val WASHU_SID = "s_dkkdchybpqlxcrx05qbn9qpy"
    const val WASHU = "Washington University in St. Louis"
    /**
     * Latitude at index 0, longitude at index 1.
     */
    val WASHU_AT = doubleArrayOf(38.648357, -90.310651)
    val BARNARD_AT = doubleArrayOf(40.809, -73.964)
    /**
     * Alphabetical, the order the gallery shows by default.
     */
    val BY_TITLE = listOf("Barnard College", "Columbia University", "North Dakota State University",
        "Princeton University", WASHU)

    fun app() = RuntimeEnvironment.getApplication()

    /**
     * Grants both fine and coarse location, so a check for either one passes.
     */
    fun grantLocation() = shadowOf(app()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** The platform's last known location, which the Play-services stand-in answers with. */
    fun standAt(lat: Double, lng: Double) {
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = lat
        location.longitude = lng
        location.time = System.currentTimeMillis()
        shadowOf(app().getSystemService(LocationManager::class.java)).simulateLocation(location)
    }

    /** Android's answer to the activity's last permission request, after the user's choice. */
    fun answerPermissionRequest(activity: Activity, granted: Boolean) {
        // The activity must already have started the system permission request before it is
        // answered.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(activity, "the permission request").action)
        val request = shadowOf(activity).lastRequestedPermission
        // Granted before the callback, so a permission check made while handling the result sees
        // it.
        if (granted) grantLocation()
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // One result for each requested permission, all granted or all denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
    }

    /**
     * Depth-first, and the first match wins. A hint counts, so an empty field can be found by its
     * placeholder. Returns null instead of throwing.
     */
    fun viewWithText(root: View, text: String): View? = when {
        root is TextView && (root.text.toString() == text || root.hint?.toString() == text) -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { viewWithText(root.getChildAt(it), text) }
        else -> null
    }

    /** A tap on the text goes to the nearest clickable view holding it. */
    fun tap(activity: Activity, text: String) {
        var view = viewWithText(activity.window.decorView, text) ?: throw AssertionError("no \"$text\" on screen")
        // A label inside a card or button passes the tap up to that clickable container.
        while (!view.isClickable) view = view.parent as View
        assertTrue(view.performClick())
    }

    /**
     * Reads only laid-out children, so cards off screen are missed.
     */
    fun names(list: RecyclerView) = (0 until list.childCount).map {
        list.getChildAt(it).findViewById<TextView>(R.id.school_card_school_name).text.toString()
    }

    fun nextStarted(activity: Activity, what: String): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so successive calls see successive
        // starts. The looper runs until one appears or 15 s pass.
        TestBackend.waitFor(what) { intent = shadowOf(activity).nextStartedActivity; intent != null }
        return intent!!
    }
}
