/*
 * Shows the end-of-tour screen for the client's current school and for the tour passed in the
 * launching intent, then sends the user on to another tour, the home gallery, the school's contact
 * page or a question form. An emailed summary is offered through a bottom sheet. The sheet starts
 * hidden and a button expands it. A text watcher enables the send button only while the email
 * field has text, and sending posts the address plus the serialized tour, then hides the sheet
 * again. The school and tour fields are set in onCreate, before any click handler can use them.
 */
package com.ralrador.cloud.pre_and_post_tour

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.ralrador.cloud.R
import com.ralrador.cloud.aggregate.GalleryActivity
import com.ralrador.cloud.ask_question.AskQuestionActivity
import com.ralrador.cloud.personalize.TourSelectionActivity
import com.ralrador.cloud.resource.BlodkorvSchool
import com.ralrador.cloud.resource.BlodkorvTour
import com.ralrador.cloud.resource.GlobalData
import com.ralrador.cloud.view.ClickButtonView
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import java.util.function.Consumer
import org.json.JSONObject

class AfterTourActivity : AppCompatActivity() {
    private lateinit var bottomSheet: BottomSheetBehavior<LinearLayout>
    private lateinit var school : BlodkorvSchool
    private lateinit var tour: BlodkorvTour
    override fun onCreate(savedInstanceState: Bundle?) {
        val globalData = GlobalData.getInstance(applicationContext)
        val blodkorvClient = globalData.blodkorvClient
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views pick it up.
        setTheme(blodkorvClient.theme)
        super.onCreate(savedInstanceState)
        school = GlobalData.getInstance(applicationContext).blodkorvClient.currentSchool

        setContentView(R.layout.activity_after_tour)

        // The launching intent must carry a serializable "tour" extra of type BlodkorvTour,
        // because a missing or different value makes this cast throw.
        tour = intent.getSerializableExtra("tour") as BlodkorvTour
        // The callback takes a nullable bitmap and places it straight into the end-of-tour image
        // view.
        GlobalData.getInstance(applicationContext).withLargeImage(school.conclusion_illustration, Consumer { bitmap: Bitmap? -> findViewById<AppCompatImageView>(R.id.end_tour_image).setImageBitmap(bitmap) })

        // build flavor check: only the aggregate build offers another tour of the same school
        if ("lakeside" == "aggregate") {
            findViewById<ClickButtonView>(R.id.take_another_tour).text = resources.getString(R.string.take_another_tour_of_school, school.short_title)
        } else {
            // This branch uses the generic label and hides the go-home link, so onClickGoHome
            // can't be reached from here.
            findViewById<ClickButtonView>(R.id.take_another_tour).text = resources.getString(R.string.take_another_tour)
            findViewById<TextView>(R.id.go_home).visibility = View.GONE
        }

        // The ask-question button is shown only for the school whose sid equals this literal; for
        // any other school its visibility stays as the layout sets it.
        if (school.sid == "s_yh8lzw38q0dwj7qbx3trwmrm") {
            findViewById<ClickButtonView>(R.id.end_tour_ask_question_button).visibility = View.VISIBLE
        }

        bottomSheet = BottomSheetBehavior.from<LinearLayout>(findViewById<LinearLayout>(R.id.send_email_summary_bottom_sheet))
        // The summary sheet starts hidden and appears only when onClickWantEmailSummary expands
        // it.
        bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN

        // The send button starts disabled and is re-evaluated by checkFieldsFilled after each edit
        // to the email field.
        findViewById<ClickButtonView>(R.id.send_summary_button).setEnabled(false)
        findViewById<EditText>(R.id.email).addTextChangedListener(emailSummaryTextWatcher)
    }

    fun onClickTakeAnotherTour(view: View?) {
        val i = Intent(this, TourSelectionActivity::class.java)
        // If TourSelectionActivity is already on the back stack, CLEAR_TOP removes the activities
        // above it, and finish drops this screen as well.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(i)
        finish()
    }

    fun onClickContactSchool(view: View?) {
        val webpage: Uri = Uri.parse(school.contact_url)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        startActivity(intent)
    }

    fun onClickGoHome(view: View?) {
        // return to the home screen
        val i = Intent(this, GalleryActivity::class.java)
        // The gallery is told not to show its tooltip when it is reached from here.
        i.putExtra("showToolTip", false)
        startActivity(i)
    }

    fun onClickAskQuestionEndTour(view : View) {
        val i = Intent(this, AskQuestionActivity::class.java)
        // This fixed label tells the question screen that the question comes from the after-tour
        // screen, not from a tour stop.
        i.putExtra("stop_name", "after tour screen")
        startActivity(i)
    }

    fun onClickWantEmailSummary(view: View) {
        bottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun onClickSendEmailSummary(view: View) {
        val emailSum = JSONObject()
        emailSum.put("email", findViewById<EditText>(R.id.email).text.toString())

        val gson = Gson()
        val stringTour = gson.toJson(tour)
        val jsonObject = JSONObject(stringTour)
        emailSum.put("tour", jsonObject)

        val blodkorvClient = GlobalData.getInstance(applicationContext).blodkorvClient
        // Only an error listener is passed, so a successful post gives the user no feedback here.
        blodkorvClient.postEmailSummary(emailSum, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                Toast.makeText(this@AfterTourActivity, "The summary could not be sent.", Toast.LENGTH_LONG).show()
            }
        })

        // The sheet hides as soon as the request is handed off, without waiting for the response.
        bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
    }

    fun onClickCancelEmailSummary(view: View) {
        bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Of its three callbacks, only afterTextChanged acts.
     */
    private val emailSummaryTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun onTextChanged(paramCharSeq: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun afterTextChanged(editable: Editable) {
            checkFieldsFilled()
        }
    }

    /**
     * Any non-empty text enables sending, with no check on the address format: a single space
     * (length 1) enables it, and clearing the field (length 0) disables it.
     */
    fun checkFieldsFilled() {
        if (findViewById<EditText>(R.id.email).text.length > 0) {
            findViewById<ClickButtonView>(R.id.send_summary_button).setEnabled(true)
        } else {
            findViewById<ClickButtonView>(R.id.send_summary_button).setEnabled(false)
        }
    }
}
