/*
 * Shows the details screen for one school. The school comes from a serialized "school" intent
 * extra or, if there is none, from a deep link whose last path segment is looked up as a school
 * id. When a school is set, populateActivity fills the toolbar, images and texts, plus a
 * horizontal photo strip with a position label. If no school can be resolved, the user is sent to
 * GalleryActivity and this screen closes. The tour button either passes the school to the shared
 * client and opens the splash screen, or opens a no-connection screen when offline.
 */
package com.ralrador.cloud.aggregate

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.Lib
import com.ralrador.cloud.R
import com.ralrador.cloud.activity.NoConnectionActivity
import com.ralrador.cloud.adapter.PhotoScrollAdapter
import com.ralrador.cloud.pre_and_post_tour.AggregateSplashActivity
import com.ralrador.cloud.resource.BlodkorvSchool
import com.ralrador.cloud.resource.GlobalData
import com.android.volley.Response
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import java.util.function.Consumer

class AboutSchoolActivity : AppCompatActivity() {

    /**
     * Used only as the label's denominator. It is not taken from how many preview images actually
     * arrive.
     */
    val NUM_PHOTOS = 12
    /**
     * Set right away from the extra, or later from the deep-link lookup callback. Reading it
     * before then throws, which is why onClickStartSchoolTour checks isInitialized.
     */
    lateinit var school: BlodkorvSchool

    //Firebase analytics
    private lateinit var firebaseAnalytics:FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.aggregate)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_school)
        firebaseAnalytics = Firebase.analytics

        //Parse the school_fragment from the intent
        val intentSchool = intent.getSerializableExtra("school")
        // The extra path is synchronous, so the screen is filled before onCreate returns. The
        // deep-link path fills it only when the callbacks fire.
        if ( intentSchool != null) {
            school = intentSchool as BlodkorvSchool
            populateActivity()
        } else {
            //Check if we got a deep link to a school_fragment
            Firebase.dynamicLinks
                    .getDynamicLink(intent)
                    .addOnSuccessListener { pendingDynamicLinkData ->
                        // Get deep link from result (may be null if no link is found)
                        var deepLink: Uri? = null
                        // A non-dynamic intent yields null link data. The raw intent URI is used
                        // as a fallback only when both data and action are present.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.link
                        } else if (intent.data != null && intent.action != null) {
                            deepLink = intent.data
                        }

                        // Handles both a missing link and a failed lookup by going to the gallery,
                        // so the screen is never left without a school.
                        if (deepLink == null) {
                            handleErrorChoosingSchool()
                        } else {
                            // For a link such as .../schools/abc, this yields "abc" as the sid.
                            val sid = deepLink.lastPathSegment
                            Lib.getSchoolBySidOrElse(sid,
                                applicationContext,
                                {it ->
                                  school = it
                                  populateActivity()
                                },
                                {
                                    handleErrorChoosingSchool()
                                }
                                )
                        }
                    }
                    .addOnFailureListener { e ->
                        handleErrorChoosingSchool()
                    }

        }
    }

    /**
     * finish() removes this empty screen from the back stack, so pressing back from the gallery
     * does not return to it.
     */
    fun handleErrorChoosingSchool() {
        var galleryIntent = Intent (this, GalleryActivity::class.java)
        startActivity(galleryIntent)
        finish()
    }

    fun populateActivity() {
        //Configure the toolbar
        val myToolbar:Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(myToolbar)
        // The action bar was just set from the toolbar on the line above, so the non-null
        // assertion holds.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        myToolbar.setNavigationOnClickListener(View.OnClickListener {
            onBackPressed()
        })

        supportActionBar?.setTitle("About " + school.title)

        //Load in illustration
        GlobalData.getInstance(applicationContext).withLargeImage(school.homepage_illustration,{bitmap -> findViewById<ImageView>(R.id.about_school_illustration).setImageBitmap(bitmap)})
        // Image loads complete asynchronously and set their bitmaps into the views when they
        // arrive.
        GlobalData.getInstance(applicationContext).withImage(school.logo,{bitmap -> findViewById<ImageView>(R.id.about_school_logo).setImageBitmap(bitmap)})
        findViewById<TextView>(R.id.about_school_name).text = school.title
        findViewById<TextView>(R.id.about_school_location).text = school.location.toUpperCase()
        findViewById<TextView>(R.id.about_school_about_message).text = school.about
        findViewById<TextView>(R.id.about_school_photos_title).text = resources.getString(R.string.photos_of_school, school.title)

        // Sets the starting label, since no scroll event has happened yet.
        findViewById<TextView>(R.id.about_school_image_label).text = "1 of " + NUM_PHOTOS

        // The adapter is attached only when the images arrive. The layout manager and scroll
        // listener below are set right away, before that.
        GlobalData.getInstance(applicationContext).blodkorvClient.getPreviewImages(
                Consumer { images ->
                    findViewById<RecyclerView>(R.id.about_school_image_scroll).adapter =
                            PhotoScrollAdapter(
                                    images,
                                    applicationContext,
                                    null
                            )
                },
                Response.ErrorListener(GlobalData.getInstance(applicationContext).errorHandler::accept),
                school.sid
        )

        // Horizontal and not reversed, so item 0 is at the left.
        findViewById<RecyclerView>(R.id.about_school_image_scroll).layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.about_school_image_scroll).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Prefers the first fully visible item. If none is fully visible mid-swipe, it
                // falls back to the first partly visible one. For example, index 2 gives "3 of
                // 12". If both calls return NO_POSITION (-1), the label reads "0 of 12".
                var visibleItem = (findViewById<RecyclerView>(R.id.about_school_image_scroll).layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                if (visibleItem == RecyclerView.NO_POSITION) {
                    visibleItem = (findViewById<RecyclerView>(R.id.about_school_image_scroll).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                }
                findViewById<TextView>(R.id.about_school_image_label).text = (visibleItem + 1).toString() + " of " + NUM_PHOTOS
            }
        })

    }

    /**
     * A deep link's school may not have loaded yet, so taps before then are ignored.
     */
    fun onClickStartSchoolTour(view: View) {
        // A deep link's school may still be loading.
        if (!::school.isInitialized) return
        // When offline, this activity stays open under NoConnectionActivity.
        if (!Lib.checkIfInternet(applicationContext)) {
            var noInternetIntent = Intent(this, NoConnectionActivity::class.java)
            startActivity(noInternetIntent)
        } else {
            // The shared client's current school is set before the splash screen starts.
            GlobalData.getInstance(applicationContext).blodkorvClient.currentSchool = school
            var splashActIntent = Intent(this, AggregateSplashActivity::class.java)
            startActivity(splashActIntent)
        }
    }

}
