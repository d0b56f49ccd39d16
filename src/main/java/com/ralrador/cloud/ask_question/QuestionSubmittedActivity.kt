/*
 * Shows the confirmation after a question has been accepted, using the same client theme and
 * close-icon toolbar as the form. Both the toolbar's close arrow and the close button go through
 * onBackPressed. Because the form finished itself, this leaves to the screen shown before the
 * form.
 */
package com.ralrador.cloud.ask_question

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.ralrador.cloud.R
import com.ralrador.cloud.resource.GlobalData

class QuestionSubmittedActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        //Load the Theme
        setTheme(GlobalData.getInstance(applicationContext).blodkorvClient.theme)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_submitted)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close_main_text_color)
        supportActionBar?.title = resources.getString(R.string.ask_a_question)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The close button acts the same as the toolbar's close arrow.
     */
    fun onClickCloseQuestion(view: View) {
        onBackPressed()
    }
}
