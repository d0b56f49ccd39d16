/*
 * Collects a name, email and question for a stop and posts them as one JSON object to the school's
 * server through the shared client held by GlobalData. The stop name comes in on the launching
 * Intent, and the school's short title fills the description and disclaimer texts. One TextWatcher
 * on all four fields calls checkFieldsFilled after every edit, so Submit only becomes usable once
 * each field has text. On success the form hands over to QuestionSubmittedActivity and closes
 * itself.
 */
package com.ralrador.cloud.ask_question

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.ralrador.cloud.R
import com.ralrador.cloud.resource.GlobalData
import com.ralrador.cloud.view.ClickButtonView
import com.android.volley.Response

import org.json.JSONException
import org.json.JSONObject

class AskQuestionActivity : AppCompatActivity() {

    private lateinit var stopName: String

    /**
     * The theme is set before setContentView inflates the layout, so the views are built with the
     * client's theme.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //Load the Theme
        setTheme(GlobalData.getInstance(applicationContext).blodkorvClient.theme)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ask_question)

        val currentSchool = GlobalData.getInstance(applicationContext).blodkorvClient.currentSchool

        // getStringExtra returns null when the extra is missing; Kotlin's toString on null then
        // stores the text "null" rather than failing.
        val stop_name = intent.getStringExtra("stop_name")
        stopName = stop_name.toString()

        val desription = findViewById<TextView>(R.id.ask_question_description)
        desription.text = resources.getString(R.string.question_will_be_sent, currentSchool.short_title)

        val disclaimer = findViewById<TextView>(R.id.ask_question_disclaimer)
        disclaimer.text = resources.getString(R.string.ask_question_disclaimer, currentSchool.short_title)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close_main_text_color)
        supportActionBar?.title = resources.getString(R.string.ask_a_question)

        val submitQuestionButton = findViewById<ClickButtonView>(R.id.submit_question)
        // Submit starts disabled because all fields are empty; the watcher below turns it on
        // later.
        submitQuestionButton.isEnabled = false

        //Set the TextWatchers for all fields
        val user_first_name = findViewById<EditText>(R.id.ask_question_user_first_name)
        // The same watcher object serves all four fields, since it only re-checks every field and
        // never reads which one changed.
        user_first_name.addTextChangedListener(askQuestionTextWatched)
        val user_last_name = findViewById<EditText>(R.id.ask_question_user_last_name)
        user_last_name.addTextChangedListener(askQuestionTextWatched)
        val user_email = findViewById<EditText>(R.id.ask_question_user_email)
        user_email.addTextChangedListener(askQuestionTextWatched)
        val user_question = findViewById<EditText>(R.id.ask_question_question_text)
        user_question.addTextChangedListener(askQuestionTextWatched)
    }

    /**
     * The toolbar's up arrow, drawn as a close icon, acts like the back key and leaves the form.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @Throws(JSONException::class)
    fun onClickSubmitQuestion(view: View) {
        // The keys built here are the form of the request; stop_title carries the stop name taken
        // from the Intent in onCreate.
        val askQuestionData = JSONObject()
        askQuestionData.put(
            "first_name",
            findViewById<EditText>(R.id.ask_question_user_first_name).text.toString()
        )
        askQuestionData.put(
            "last_name",
            findViewById<EditText>(R.id.ask_question_user_last_name).text.toString()
        )
        askQuestionData.put(
            "email",
            findViewById<EditText>(R.id.ask_question_user_email).text.toString()
        )
        askQuestionData.put(
            "question",
            findViewById<EditText>(R.id.ask_question_question_text).text.toString()
        )
        askQuestionData.put("stop_title", stopName)

        val myGlobalData = GlobalData.getInstance(applicationContext)
        // The confirmation screen opens once the server has taken the question; on an error the
        // form stays, with its text, and says so.
        myGlobalData.blodkorvClient.postAskQuestion(askQuestionData, Response.Listener {
            val questionSubmittedActivity = Intent(this, QuestionSubmittedActivity::class.java)
            startActivity(questionSubmittedActivity)
            // Finishing the form takes it off the back stack, so leaving the confirmation screen
            // does not return to a sent question.
            finish()
        }, Response.ErrorListener { error ->
            println("Error: question could not be sent.")
            Toast.makeText(this, "Your question could not be sent.", Toast.LENGTH_LONG).show()
        })
    }

    /**
     * Checks the fields in order and stops at the first empty one; whitespace counts as text.
     * Submit is enabled only while all four are filled.
     */
    fun checkFieldsFilled() {
        // Disabling first means any empty field leaves Submit off; with three fields filled and
        // the question empty, no branch re-enables it.
        findViewById<ClickButtonView>(R.id.submit_question).isEnabled = false
        val user_first_name = findViewById<EditText>(R.id.ask_question_user_first_name)
        if (user_first_name.text.isNotEmpty()) {
            val user_last_name = findViewById<EditText>(R.id.ask_question_user_last_name)
            if (user_last_name.text.isNotEmpty()) {
                val user_email = findViewById<EditText>(R.id.ask_question_user_email)
                if (user_email.text.isNotEmpty()) {
                    val user_question = findViewById<EditText>(R.id.ask_question_question_text)
                    if (user_question.text.isNotEmpty()) {
                        val submitQuestionButton = findViewById<ClickButtonView>(R.id.submit_question)
                        submitQuestionButton.isEnabled = true
                    }
                }
            }
        }
    }

    /**
     * Properties initialise when the object is built, before onCreate runs, so this watcher
     * already exists when onCreate attaches it. Only afterTextChanged does anything.
     */
    private val askQuestionTextWatched = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            checkFieldsFilled()
        }
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }
}
