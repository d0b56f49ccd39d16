/*
 * Lists the predefined tours and offers a personalized-tour card. The client's theme is applied
 * before the activity is set up. The card, when clicked, opens QuestionnaireActivity if there is a
 * connection, or NoConnectionActivity if there is not. The tour list has no adapter until
 * getAllToursBasicInfo hands its tours to the success consumer; failures go to GlobalData's
 * errorHandler instead.
 */
package com.ralrador.cloud.personalize

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.Lib
import com.ralrador.cloud.R
import com.ralrador.cloud.activity.NoConnectionActivity
import com.ralrador.cloud.adapter.ToursAdapter
import com.ralrador.cloud.resource.BlodkorvTour
import com.ralrador.cloud.resource.GlobalData
import com.android.volley.Response
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.textview.MaterialTextView
import java.util.function.Consumer

class TourSelectionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val globalData = GlobalData.getInstance(
            applicationContext
        )
        val blodkorvClient = globalData.blodkorvClient

        // setTheme comes before super.onCreate and setContentView so that the inflated layout
        // picks up the client's theme.
        setTheme(blodkorvClient.theme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tour_selection)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Tour selection"
        setSupportActionBar(toolbar)
        // The non-null assertion relies on setSupportActionBar in the previous line, which has
        // just installed the toolbar as the action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // display all the predefined tours
        val allTours = findViewById<RecyclerView>(R.id.tours_list)
        // Until the request succeeds, the RecyclerView has no adapter and shows nothing; on
        // success, ToursAdapter fills it with every tour returned.
        allTours.layoutManager = object : FlexboxLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }

        // "personalized" tour button
        val personalized =
            findViewById<View>(R.id.personalized_tour_card)
        personalized.findViewById<MaterialTextView>(R.id.tour_card_title).text =
            personalized.context.getString(R.string.personalized_tour_category_heading)
        personalized.findViewById<MaterialTextView>(R.id.tour_card_tldr).text =
            personalized.context.getString(R.string.tour_selection_personalized_tour_tldr)
        personalized.findViewById<AppCompatImageView>(R.id.tour_card_image).apply {
            scaleType = ImageView.ScaleType.CENTER
            setImageResource(R.drawable.ic_adora_flag_on_primary)
        }
        findViewById<View>(R.id.personalized_tour_card).setOnClickListener {
            // Connectivity is checked on each click, not once at creation, so the choice of target
            // follows the current network state.
            if (!Lib.checkIfInternet(applicationContext)) {
                val intentNoInternet = Intent(this, NoConnectionActivity::class.java)
                startActivity(intentNoInternet)
            } else {
                val intentNotNoInternet = Intent(this, QuestionnaireActivity::class.java)
                startActivity(intentNotNoInternet)
            }
        }

        // load all tours
        GlobalData.getInstance(applicationContext).blodkorvClient.getAllToursBasicInfo(
            Consumer<List<BlodkorvTour>> { tours ->
                allTours.adapter = ToursAdapter(tours)
            },
            Response.ErrorListener(GlobalData.getInstance(applicationContext).errorHandler::accept)
        )

        // The questions are requested here, but the callback discards them, so nothing in this
        // activity depends on when or whether they arrive.
        GlobalData.getInstance(applicationContext).withQuestions { _ -> }
    }

}
