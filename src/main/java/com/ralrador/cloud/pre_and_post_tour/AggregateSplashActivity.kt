/*
 * Shows a one-second splash with the current school's logo and a welcome line in the aggregate
 * theme, then checks connectivity. With no connection it opens the no-connection screen and leaves
 * the splash on the back stack; otherwise it moves on to user information and finishes itself, so
 * Back can't return to the splash.
 */
package com.ralrador.cloud.pre_and_post_tour

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ralrador.cloud.Lib
import com.ralrador.cloud.R
import com.ralrador.cloud.activity.NoConnectionActivity
import com.ralrador.cloud.resource.GlobalData
import com.ralrador.cloud.user_info.UserInformationActivity
import java.util.function.Consumer

class AggregateSplashActivity(): AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.aggregate)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aggregate_splash)

        val globalData = GlobalData.getInstance(applicationContext)
        val blodkorvClient = globalData.blodkorvClient
        val school = blodkorvClient.currentSchool
        // The !! means the client must already have a current school, or it throws here.
        GlobalData.getInstance(applicationContext).withImage(school!!.logo, Consumer { bitmap: Bitmap? -> findViewById<ImageView>(R.id.splash_screen_school_logo).setImageBitmap(bitmap) })
        findViewById<TextView>(R.id.splash_screen_welcome_to_school).text = resources.getString(R.string.splash_welcome, school.title)
        val handler = Handler()
        // The check runs once, 1000 ms after creation, not on every resume.
        handler.postDelayed({
            if (!Lib.checkIfInternet(applicationContext)) {
                val i = Intent(this, NoConnectionActivity::class.java)
                startActivity(i)
            }
            else {
                val i = Intent(this, UserInformationActivity::class.java)
                startActivity(i)
                finish()
            }
        }, 1000)
    }
}
