/*
 * Robolectric tests of the AR camera screen. With camera and location granted, one test checks the
 * session config and compares each marker placed from the school's features with the feature map
 * held by GlobalData. It then shows that frame processing stops while tracking is paused and
 * resumes with tracking. A second test drives the permission request: a refusal finishes the
 * screen, while a grant that lands between pause and resume still lets the session start with auto
 * focus and frames flow. Each test first loads the school into TestBackend, whose recorded
 * requests show the features fetch.
 */
package com.ralrador.cloud.ar

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.ar.core.Config
import com.google.ar.core.TrackingState
import com.google.ar.sceneform.ArSceneView
import com.ralrador.cloud.R
import com.ralrador.cloud.TestBackend
import com.ralrador.cloud.resource.BlodkorvFeature
import com.ralrador.cloud.resource.GlobalData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AugmentedCameraActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Order matters: the recorded request is compared as an ordered list against this array, and
     * every result array passed back has three entries to match it.
     */
    private val asked = arrayOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    @Before
    fun setUp() {
        TestBackend.loadSchool()
    }

    /** Lets the clock run 100 ms (the scene's frames come every 33 ms); the frames processed so far. */
    private fun frames(camera: AugmentedCameraActivity): Int {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // This is a running count, so callers compare two readings rather than expecting a fixed
        // number.
        return camera.locationScene.processFrameCalls
    }

    @Test
    fun showsACardPerFeatureWhileTracking() {
        shadowOf(app).grantPermissions(*asked)
        val camera = Robolectric.buildActivity(AugmentedCameraActivity::class.java).setup().get()
        val scene = camera.findViewById<ArSceneView>(R.id.ar_scene)
        val config = scene.session.config
        assertEquals(Config.UpdateMode.LATEST_CAMERA_IMAGE, config.updateMode)
        assertEquals(Config.PlaneFindingMode.DISABLED, config.planeFindingMode)
        assertFalse(scene.planeRenderer.isEnabled)

        // Markers appear only after the features load, and the loop below would pass on an empty
        // list without this wait.
        TestBackend.waitFor("the markers") { camera.locationScene.mLocationMarkers.isNotEmpty() }
        var features: Map<Int, BlodkorvFeature>? = null
        // features!! below relies on this callback having run by the time withFeatures returns.
        GlobalData.getInstance(app).withFeatures { features = it }
        assertTrue(TestBackend.server.requests().any { it.path.endsWith("/features") })
        assertEquals(9, features!!.size)
        for (marker in camera.locationScene.mLocationMarkers) {
            // single fails if no feature or more than one has the marker's title, so titles are
            // the key that pairs markers with features.
            val f = features!!.values.single { it.title == (marker.node as ArFeatureNode).featureName }
            assertEquals(f.latitude.toDouble(), marker.latitude, 0.0)
            assertEquals(f.longitude.toDouble(), marker.longitude, 0.0)
            val card = marker.node.renderable.view
            // The card view is never attached to a window, so it is measured (up to 2000 px each
            // way) and laid out by hand before its tag list has children to read.
            card.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
            card.layout(0, 0, card.measuredWidth, card.measuredHeight)
            assertEquals(f.title, card.findViewById<TextView>(R.id.tour_stop_name).text.toString())
            val tags = card.findViewById<RecyclerView>(R.id.id_ar_card_tags)
            assertEquals(f.tags.map { it.title }, (0 until tags.childCount).map { (tags.getChildAt(it) as TextView).text.toString() })
        }
        // Sorting both sides makes this a check that each feature has exactly one marker, whatever
        // order the markers are in.
        assertEquals(features!!.values.map { it.title }.sorted(),
                camera.locationScene.mLocationMarkers.map { (it.node as ArFeatureNode).featureName }.sorted())

        val tracked = frames(camera)
        assertTrue(tracked > 0)
        // While paused, processing must halt completely, so another 100 ms leaves the count
        // unchanged.
        scene.trackingState = TrackingState.PAUSED
        assertEquals(tracked, frames(camera))
        scene.trackingState = TrackingState.TRACKING
        assertTrue(frames(camera) > tracked)
    }

    @Test
    fun asksForCameraAndLocation() {
        // Refused: the camera screen closes.
        val refused = Robolectric.buildActivity(AugmentedCameraActivity::class.java).setup().get()
        val request = shadowOf(refused).lastRequestedPermission
        assertEquals(asked.toList(), request.requestedPermissions.toList())
        // The request code and permissions are echoed from the recorded request, so the denial
        // answers the very request the activity made.
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(3) { PackageManager.PERMISSION_DENIED })
        assertTrue(refused.isFinishing)

        // Granted while the request pauses the screen: the session starts and frames come.
        val controller = Robolectric.buildActivity(AugmentedCameraActivity::class.java).setup()
        val granted = controller.get()
        val again = shadowOf(granted).lastRequestedPermission
        // Pausing first mirrors the system permission dialog covering the screen; the checks after
        // resume show the session came up once the screen returned.
        controller.pause()
        shadowOf(app).grantPermissions(*asked)
        granted.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, IntArray(3) { PackageManager.PERMISSION_GRANTED })
        controller.resume()
        assertFalse(granted.isFinishing)
        assertEquals(Config.FocusMode.AUTO, granted.findViewById<ArSceneView>(R.id.ar_scene).session.config.focusMode)
        assertTrue(frames(granted) > 0)
    }
}
