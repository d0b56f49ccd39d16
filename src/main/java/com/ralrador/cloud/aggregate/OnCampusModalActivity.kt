/*
 * Shows a modal for the school passed in the launching intent, with that school's illustration and
 * a welcome line naming it. It offers two exits: open the gallery with a tooltip flag, or make
 * this school the client's current school and start the tour splash. Both exits finish this
 * activity.
 */
package com.ralrador.cloud.aggregate

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.ralrador.cloud.R
import com.ralrador.cloud.pre_and_post_tour.AggregateSplashActivity
import com.ralrador.cloud.resource.BlodkorvSchool
import com.ralrador.cloud.resource.GlobalData

class OnCampusModalActivity : AppCompatActivity() {

    private lateinit var school: BlodkorvSchool

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.aggregate);
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_campus_modal)
        // The "school" extra must be present and be a BlodkorvSchool, or this cast throws and the
        // screen never builds.
        this.school = this.intent.getSerializableExtra("school") as BlodkorvSchool
        // The image view is filled inside the callback given to withImage, not on this line.
        GlobalData.getInstance(applicationContext).withImage(this.school.homepage_illustration) { bitmap ->
            findViewById<AppCompatImageView>(R.id.on_campus_modal_image).setImageBitmap(bitmap)
        }

        findViewById<AppCompatTextView>(R.id.on_campus_modal_welcome).text = resources.getString(R.string.looks_like_at_school, school.title)
    }

    fun onClickExploreAllSchools(view: View) {
        val intent = Intent(this, GalleryActivity::class.java)
        intent.putExtra("showToolTip", true)
        startActivity(intent)
        // Finishing here takes the modal off the back stack, so going back from the gallery skips
        // it.
        finish()
    }

    fun onClickReadyTakeTour(view: View) {
        val globalData = GlobalData.getInstance(applicationContext)

        // This is set before the splash is launched, so the client already holds this school when
        // AggregateSplashActivity starts.
        globalData.blodkorvClient.setCurrentSchool(this.school)

        startActivity(Intent(this, AggregateSplashActivity::class.java))
        finish()
    }

}
