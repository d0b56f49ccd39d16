/*
 * Shows an AR camera view in which each feature from GlobalData appears as a card placed at its
 * geographic coordinates. onCreate inflates the layout and the card builder, then runs create() at
 * once if all permissions are held, or from onRequestPermissionsResult once they are granted.
 * create() sets up the ARCore session, hands it to the ArSceneView, builds one LocationMarker per
 * feature and adds a per-frame listener that passes tracked frames to the LocationScene. onResume
 * and onPause act only once createCalled is true.
 */
package com.ralrador.cloud.ar

import android.Manifest
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.GlobalPermissions
import com.ralrador.cloud.R
import com.ralrador.cloud.adapter.TagListAdapter
import com.ralrador.cloud.resource.GlobalData
import com.google.ar.core.Config
import com.google.ar.core.Session
import com.google.ar.core.TrackingState
import com.google.ar.core.exceptions.CameraNotAvailableException
import com.google.ar.core.exceptions.UnavailableApkTooOldException
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException
import com.google.ar.core.exceptions.UnavailableSdkTooOldException
import com.google.ar.sceneform.ArSceneView
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.ViewRenderable
import com.google.ar.sceneform.rendering.ViewSizer
import uk.co.appoly.arcorelocation.LocationMarker
import uk.co.appoly.arcorelocation.LocationScene

/*
This class handles the AR layer that is superimposed on top of the camera. This class also does
location tracking of the AR features.
 */
class AugmentedCameraActivity : AppCompatActivity() {
    companion object {
        /**
         * Matched in onRequestPermissionsResult so that results for other requests are ignored.
         */
        private val PERMISSIONS_REQUEST_CODE = 2020
        /**
         * All three must be granted before create() runs; otherwise the activity finishes.
         */
        private val REQUIRED_PERMISSIONS =
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }
    // Builder for the AR card renderables
    lateinit var arCardViewRenderableFutureBuilder: ViewRenderable.Builder

    private lateinit var sceneView: ArSceneView
    /**
     * Guards onResume and onPause so they never touch the lateinit locationScene or an
     * unconfigured scene view before create() has run.
     */
    private var createCalled = false
    lateinit var locationScene: LocationScene
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_augmented_camera)
        sceneView = findViewById(R.id.ar_scene)

        // Build a renderable from a 2D View.
        arCardViewRenderableFutureBuilder = ViewRenderable.builder().setView(this, R.layout.layout_ar_card)

        // Check permissions.
        if (GlobalPermissions.getInstance().allPermissionsGranted(this, REQUIRED_PERMISSIONS)) {
            println("ADORA: already have perms")
            create()
        } else {
            GlobalPermissions.getInstance().requestPermissions(this, REQUIRED_PERMISSIONS, PERMISSIONS_REQUEST_CODE);
        }
    }
    private fun create() {
        // Returns null after calling finish() when ARCore is unavailable; nothing is set up then.
        var session = createSessionOrFinish() ?: return
        // Set only after a session exists, so a failed session creation leaves lifecycle callbacks
        // inert.
        createCalled = true
    // Configure the ARCore session.
        val config = Config(session).apply {
                // With this mode, ARCore's update returns the newest camera image without
                // blocking.
                updateMode = Config.UpdateMode.LATEST_CAMERA_IMAGE
                // No planes are detected or drawn (see also the plane renderer below); cards are
                // positioned through LocationScene instead.
                planeFindingMode = Config.PlaneFindingMode.DISABLED
                focusMode = Config.FocusMode.AUTO
            }

        session.configure(config)
        // ArSceneView accepts and configures a Session for us and turns on background camera and
        // rendering.
        sceneView.setupSession(session)
       sceneView.planeRenderer.isEnabled = false
        // Must be assigned before the feature callback and the update listener below use it.
        locationScene= LocationScene(this, sceneView)
        GlobalData.getInstance(applicationContext).withFeatures {
            for(f in it.values){
                // Each build() produces a separate renderable, so every feature gets its own title
                // and tags. The callback runs when the future completes, so markers may be added
                // after "setup" is printed.
                arCardViewRenderableFutureBuilder.build().thenAccept { arCardRenderable : ViewRenderable ->
                    val node= ArFeatureNode(f.title)
                    // Returning false leaves the touch event unconsumed.
                    node.setOnTouchListener { hitTestResult, motionEvent ->
                        println("ADORA: touch AR ft: ${(hitTestResult.node as ArFeatureNode).featureName}")
                        return@setOnTouchListener false
                    }
                    val titleTextView = arCardRenderable.view.findViewById<AppCompatTextView>(R.id.tour_stop_name)
                    titleTextView.text = f.title
                    arCardRenderable.view.findViewById<RecyclerView>(R.id.id_ar_card_tags).layoutManager = LinearLayoutManager(
                        this,
                        LinearLayoutManager.HORIZONTAL, false
                    )
                    arCardRenderable.view.findViewById<RecyclerView>(R.id.id_ar_card_tags).adapter = TagListAdapter(f.tags, TagListAdapter.UMBRA_LIGHT)
                    node.setRenderable(arCardRenderable)
                    // The constructor takes longitude first, then latitude.
                    val marker = LocationMarker(f.longitude.toDouble(), f.latitude.toDouble(), node)
                    // The card is drawn only while the device is within 100 of the marker, in the
                    // library's distance units.
                    marker.setOnlyRenderWhenWithin(100)
                    println("ADORA: added loc marker at: " + f.longitude + "," + f.latitude)
                    locationScene.mLocationMarkers.add(marker)
                   // Fixed card size: width, height and depth, scaled down
                   arCardRenderable.sizer = ViewSizer {
                       Vector3(4f, 1f, 1f).scaled(2f / 17f)
                   } }
            }
        }
        sceneView.scene.addOnUpdateListener { frameTime ->
            val arFrame = sceneView.arFrame
            val camera = arFrame!!.camera
            // Frames without tracking are skipped, so LocationScene only receives frames with a
            // valid camera pose.
            if (camera.trackingState != TrackingState.TRACKING) {
                return@addOnUpdateListener
            }
            locationScene.processFrame(arFrame)
        }
        println("ADORA: setup")
    }

    /**
     * After any of the four caught exceptions, control falls through to the finish() and null
     * return below; other exceptions propagate to the caller.
     */
    private fun createSessionOrFinish(): Session? {
        try {
            // Create a new ARCore session.
            return Session(applicationContext)
        } catch (e: UnavailableArcoreNotInstalledException) {
            e.printStackTrace()
            finish()
        } catch (e: UnavailableApkTooOldException) {
            e.printStackTrace()
            finish()
        }  catch (e: UnavailableSdkTooOldException) {
            e.printStackTrace()
            finish()
        } catch (e: UnavailableDeviceNotCompatibleException) {
            e.printStackTrace()
            finish()
        }

        finish()
        return null
    }
    /**
     * Pause.
     */
    private fun pause() {
        locationScene.pause()
        sceneView.pause()
    }
    public override fun onResume() {
        super.onResume()
        if(createCalled) resume()

    }

    /**
     * Resumes the ar scene
     */
    private fun resume() {
        // Without a session the activity is finished; execution still continues to the resume
        // calls below.
        if (sceneView.session == null) {
            println("ADORA: huh?")
            finish()
        }
        println("ADORA: resume")
        // A CameraNotAvailableException from resuming closes the activity.
        try {
            sceneView.resume()
            locationScene.resume()
        } catch(e : CameraNotAvailableException){
            e.printStackTrace()
            println("ADORA: camera not avail")
            finish()
        }
    }
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // Rechecks through GlobalPermissions instead of reading grantResults.
            if (GlobalPermissions.getInstance().allPermissionsGranted(this, REQUIRED_PERMISSIONS)) {
                create()
            } else {
                finish()
            }
        }
    }
    public override fun onPause() {
        super.onPause()
        // Skipped before create() has run, since locationScene is not yet initialised.
        if(createCalled ) pause()
    }
}
