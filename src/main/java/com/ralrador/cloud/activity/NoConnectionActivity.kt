package com.ralrador.cloud.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ralrador.cloud.Lib
import com.ralrador.cloud.R

/**
 * Says there is no connection. Try again finishes it once there is one, so the screen that opened
 * it retries on resume.
 */
class NoConnectionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_connection)
    }

    fun onClickTryAgain(view: View) {
        if (Lib.checkIfInternet(applicationContext))
            finish()
    }
}
