/*
 * Shows a static landing screen whose image fills the space behind a transparent status bar, and
 * whose welcome and message texts put hard-coded school names into string resources. Its take-tour
 * button opens the user-information screen without finishing the landing screen, so Back returns
 * here.
 */
package com.ralrador.cloud.pre_and_post_tour

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.ralrador.cloud.R
import com.ralrador.cloud.resource.GlobalData
import com.ralrador.cloud.user_info.UserInformationActivity

class LandingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val globalData = GlobalData.getInstance(applicationContext)
        val blodkorvClient = globalData.blodkorvClient
        // The client's theme is applied before super.onCreate so that the layout inflates with it.
        setTheme(blodkorvClient.theme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landing)

        findViewById<AppCompatImageView>(R.id.landing_image).setBackgroundResource(R.drawable.landing)
        // A transparent status bar lets the landing image show behind it.
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorTransparent)
        findViewById<TextView>(R.id.welcome_text_view).text = resources.getString(R.string.landing_welcome, "Lakeside College")
        findViewById<TextView>(R.id.landing_message).text = resources.getString(R.string.landing_message, "Lakeside")
    }

    fun onClickTakeTour(view: View?) {
        val i = Intent(this, UserInformationActivity::class.java)
        startActivity(i)
    }
}
