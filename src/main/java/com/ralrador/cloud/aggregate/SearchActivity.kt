/*
 * Lists schools in a RecyclerView and narrows the list as the user types. Each text change logs a
 * Firebase search event and keeps only schools whose title or short title contains the text,
 * ignoring case. When nothing matches, a request-school panel appears. Submitting a request posts
 * the typed title, then shows a gray overlay and a confirmation dialog. Closing that dialog, by OK
 * or by cancelling, undoes the overlay changes.
 */
package com.ralrador.cloud.aggregate

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralrador.cloud.R
import com.ralrador.cloud.adapter.SchoolCardAdapter
import com.ralrador.cloud.resource.BlodkorvSchool
import com.ralrador.cloud.resource.GlobalData
import com.android.volley.Response
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase

import org.json.JSONObject

class SearchActivity : AppCompatActivity() {
    private lateinit var schoolCardAdapter: SchoolCardAdapter
    /**
     * schools and schoolCardAdapter are set only inside the withSchools callback. If filter runs
     * before that callback, it throws UninitializedPropertyAccessException.
     */
    private lateinit var schools: List<BlodkorvSchool>
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.aggregate);
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        firebaseAnalytics = Firebase.analytics
        
        // The layout manager and adapter are attached only once the school list arrives in this
        // callback.
        GlobalData.getInstance(this.applicationContext).withSchools { schools ->
            this.schools = schools
            findViewById<RecyclerView>(R.id.search_page_school_list_recycler_view).layoutManager = LinearLayoutManager(this)

            this.schoolCardAdapter = SchoolCardAdapter(schools, false)
            findViewById<RecyclerView>(R.id.search_page_school_list_recycler_view).adapter = schoolCardAdapter
        }

        findViewById<EditText>(R.id.search_page_search_bar).requestFocus()
        findViewById<EditText>(R.id.search_page_search_bar).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i1: Int, i2: Int, i3: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i1: Int, i2: Int, i3: Int) {

            }

            // This fires on every edit, including one that clears the field, so an empty search
            // term is logged as well.
            override fun afterTextChanged(editable: Editable?) {
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH) {
                    param(FirebaseAnalytics.Param.SEARCH_TERM, editable.toString())
                }
                filter(editable.toString())
            }
        })
    }

    /**
     * Matching is a case-insensitive substring test. The text "ABC" becomes "abc" and matches a
     * title "Abc College". Empty text matches every school, because contains("") is true, so
     * clearing the bar restores the full list.
     */
    private fun filter(text: String) {
        val matches: MutableList<BlodkorvSchool> = ArrayList()
        for (school in this.schools) {
            if (school.title.toLowerCase().contains(text.toLowerCase()) ||
                school.short_title.toLowerCase().contains(text.toLowerCase())
            ) {
                matches.add(school)
            }
        }

        // The request panel shows only when there are no matches. Otherwise it is hidden, but only
        // if it is currently visible.
        if (matches.isEmpty()) {
            findViewById<RelativeLayout>(R.id.request_school_layout).visibility = View.VISIBLE
        } else {
            if (findViewById<RelativeLayout>(R.id.request_school_layout).visibility == View.VISIBLE) {
                findViewById<RelativeLayout>(R.id.request_school_layout).visibility =
                    View.INVISIBLE
            }
        }

        // The adapter is handed a new list on each call. The original schools list is never
        // changed, so later searches always filter the full set.
        this.schoolCardAdapter.filterList(matches)
    }

    fun onClickSearchCancel(view: View) {
        onBackPressed()
    }

    fun onClickRequestSchool(view: View) {
        val params = JSONObject()
        params.put("title", findViewById<EditText>(R.id.search_page_search_bar).text)
        // Only an error listener is supplied, and it just prints "error". The UI below changes
        // right away, without waiting for the request to finish.
        GlobalData.getInstance(applicationContext).blodkorvClient.postRequestSchool(params,
            Response.ErrorListener {
                System.out.println("error")
            }
        )

        findViewById<View>(R.id.request_school_gray_overlay).visibility = View.VISIBLE
        findViewById<TextView>(R.id.search_page_adora_text).visibility = View.VISIBLE
        findViewById<View>(R.id.toolbar_adora).visibility = View.INVISIBLE

        val builder = AlertDialog.Builder(this)
        builder.setMessage(resources.getString(R.string.request_submitted_message))
            .setCancelable(true)
            .setPositiveButton(
                resources.getString(R.string.ok),
                DialogInterface.OnClickListener {
                        dialog, which ->
                    hideRequestMessage()
                })
        val alert = builder.create()
        alert.setTitle(resources.getString(R.string.request_submitted_title))
        // The dialog is cancelable, so it can also close through cancel rather than OK. This
        // listener makes that path restore the screen too.
        alert.setOnCancelListener {
            hideRequestMessage()
        }
        alert.show()
    }

    /**
     * Reverses the three visibility changes made in onClickRequestSchool.
     */
    private fun hideRequestMessage() {
        findViewById<View>(R.id.request_school_gray_overlay).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.search_page_adora_text).visibility = View.INVISIBLE
        findViewById<View>(R.id.toolbar_adora).visibility = View.VISIBLE
    }

}
