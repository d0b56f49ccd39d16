package com.ralrador.cloud.personalize

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.Lib
import com.ralrador.cloud.R
import com.ralrador.cloud.activity.LoaderActivity
import com.ralrador.cloud.adapter.AnswerCategoryAdapter
import com.ralrador.cloud.adapter.QuestionAnswerAdapter
import com.ralrador.cloud.resource.BlodkorvQuestion
import com.ralrador.cloud.resource.BlodkorvTag
import com.ralrador.cloud.resource.GlobalData
import com.ralrador.cloud.view.FabView
import com.ralrador.cloud.view.SelectableView
import java.io.Serializable
import kotlin.properties.Delegates

/**
 * The main activity for the questionnaire portion of the app.
 *
 * This activity handles the selection of tour length, and the selection of questionnaire answers.
 */
class QuestionnaireActivity : AppCompatActivity(), Serializable, OnDataPass {

    // Variable declarations
    private var curScreen = 1 // current screen in the questionnaire (matches the index of the fragment in backstack
    /**
     * Set only from a tapped view's tag; reading it before a tour length is picked throws
     * IllegalStateException.
     */
    private var tourLength by Delegates.notNull<Int>()
    private var selectedTagIds : MutableList<Int> = ArrayList<Int>()

    // Map of question array index to question
    private lateinit var questions : MutableMap<Int, BlodkorvQuestion>

    // maintain references of the current view, as well as the adapter array (used during questionnaire)
    private lateinit var currentLayoutView : View
    private var adapterList: MutableList<RecyclerView.Adapter<*>?> = ArrayList<RecyclerView.Adapter<*>?>()

    /**
     * Activity creation
     * Sets the activity theme, content view, and updates the Toolbar and FAB view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate so the client theme is in effect when the layout inflates.
        this.setTheme(GlobalData.getInstance(applicationContext).blodkorvClient.theme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questionnaire)

        // look-up toolbar, set this as the activity's action bar, and enable back button
        var toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.tour_length)
        setSupportActionBar(toolbar)
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // Hide the FAB to start—this will be shown when the user selects a tour length
        val mFabView = findViewById<FabView>(R.id.questionnaire_next_fab)
        // Stays hidden until a tour length is chosen, so tourLength is set before Next can be
        // tapped.
        mFabView.visibility = View.INVISIBLE

        // Waiting for questions to load first.
        GlobalData.getInstance(applicationContext).withQuestions {
            // Create transaction to push initial fragment to screen
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            // Screen 1 is the tour length screen, which has no answer adapter.
            fragmentTransaction.replace(R.id.questionnaire_fragment_container, QuestionnaireFragment.newInstance(1, null, ""))

            fragmentTransaction.replace(
                R.id.questionnaire_background_container,
                QuestionnaireBackgroundFragment.newInstance(1, it.size + 1)
            )

            fragmentTransaction.commit()

            // Populate questions hashMap (to create tag adapters on the fly)
            questions = mutableMapOf()
            // Three null slots, so removeAt works only for question indexes 1 to 3; a larger index
            // throws IndexOutOfBoundsException.
            adapterList = mutableListOf(null,null,null) // Preset the array size to keep indexing in line
            var count = 1
            for (questionDetail in it) {
                val question = questionDetail.value

                // 1-based index, -1 marks a question to skip
                if (question.index != -1) {
                    // Keyed by 1-based position in iteration order, not by question.index.
                    questions.put(count, question)
                    count++

                    // Create the tag adapter here.
                    val adapter = if (question.categorized) {
                        // create list with all tags
                        var categorizedTags = mutableListOf<BlodkorvTag>()
                        for (tag in question.tags) {
                            // Tags in the "Unassigned" category are dropped; a null category
                            // throws here.
                            if (tag.category!!.title != "Unassigned") {
                                categorizedTags.add(tag)
                            }
                        }

                        val groupedTags: Map<String?, List<BlodkorvTag>> =
                            categorizedTags.groupBy { it.category!!.title }

                        val groupedToMutable: MutableMap<String?, List<BlodkorvTag>> =
                            groupedTags.toMutableMap()

                        // Each key already exists, so put only swaps in the title-sorted list.
                        for (entry in groupedToMutable.entries) {
                            groupedToMutable.put(entry.key, entry.value.sortedBy { it.title })
                        }
                        val categories = groupedToMutable.keys.toList()
                        AnswerCategoryAdapter(
                            groupedToMutable,
                            categories.sortedBy { it }
                        )
                    } else {
                        QuestionAnswerAdapter(
                            question.tags.sortedBy { tag -> tag.title }
                        )
                    }

                    // Replace the placeholder at this index; the index determines the order of each question.
                    adapterList.removeAt(question.index - 1)
                    // Remove then insert keeps the list at three entries.
                    adapterList.add(question.index - 1, adapter)
                }
            }
        }
    }

    /**
     * On tour length selection button tap, highlight circle has only one toggled view.
     * Show the FAB to go to question answering fragment.
     */
    fun onClickSelectable (view : View) {
        // deactivate all the views
        val shortsMenuView = findViewById<SelectableView>(R.id.short_tour_button)
        val mediumMenuView = findViewById<SelectableView>(R.id.medium_tour_button)
        val longMenuView = findViewById<SelectableView>(R.id.long_tour_button)

        shortsMenuView.isActivated = false
        mediumMenuView.isActivated = false
        longMenuView.isActivated = false

        // activate only the pressed view, set current tour length
        view.isActivated = true
        // The view's tag must hold an Int matching a TOUR_ constant.
        tourLength = view.getTag() as Int

        val mFabView = findViewById<FabView>(R.id.questionnaire_next_fab)
        mFabView.visibility = View.VISIBLE
    }

    /**
     * Moves to the next questions fragment, or finishes the questionnaire after the last one.
     * @param view view for onClick object
     */
    fun onClickNextQuestionnaire (view: View) {
        // Screen 1 has no answer list, so answers are read only when leaving a question screen.
        // The list is never cleared, so a screen passed twice adds its ids twice.
        if (curScreen != 1) {
            getSelectedTags()
        }

        // Screen n shows adapterList[n - 2] and questions[n - 1]. With 3 questions, Next on screen
        // 4 gives 5 - 2 = 3, not below 3, so the questionnaire ends.
        curScreen++
        if (curScreen - 2 < questions.size) {
            // wait for questions to load
            GlobalData.getInstance(applicationContext).withQuestions {
                // launch next questionnaire screen
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)

                fragmentTransaction.replace(R.id.questionnaire_fragment_container,
                    QuestionnaireFragment.newInstance(
                        curScreen,
                        adapterList[curScreen - 2],
                        questions.getValue(curScreen - 1).subtitle
                    )
                )
                    .addToBackStack("questionnaire")
                    .commit()

                // Update the background too.

                val fragmentTransaction2 = supportFragmentManager.beginTransaction()
                // This transaction is not on the back stack, so onBackPressed rebuilds the
                // background itself.
                fragmentTransaction2.setCustomAnimations(R.anim.cloud_slide_in_from_right_slow, R.anim.cloud_slide_out_to_left_slow)
                fragmentTransaction2.replace(
                    R.id.questionnaire_background_container,
                    QuestionnaireBackgroundFragment.newInstance(curScreen, questions.size + 1)
                )
                    .commit()

                // update the toolbar
                var toolbar = findViewById<Toolbar>(R.id.toolbar)
                toolbar.title = questions.getValue(curScreen - 1).title
            }
        } else {
            // Leaves the user on the last question screen, whether the alert or the loader
            // follows.
            curScreen-- // lower it back, so it doesn't exceed the last index of the question set

            // if user hasn't indicated any interests, alert dialog to make them realize
            if (selectedTagIds.isEmpty()) {
                showNoTagsSelectedAlertDialog()
            } else { // go to tour loader screen (to load a tour)
                launchTourLoader()
            }
        }
    }

    /**
     * Called when the user has finished answering questions, and has selected a tour length.
     * Launches the tour loader with the number of stops and the selected tag ids.
     */
    private fun launchTourLoader() {
        // map tour length to number of stops, medium by default
        var numStops = 10

        // Any other value keeps the default of 10 stops.
        when(tourLength){
            TOUR_SHORT -> numStops = 5
            TOUR_MEDIUM -> numStops = 10
            TOUR_LONG -> numStops = 15
        }

        var fullscreenTour = Intent(this, LoaderActivity::class.java)
        fullscreenTour.putExtra("tourStopCount", numStops)
        // Every id collected across all question screens, in the order they were added.
        fullscreenTour.putExtra("tourTagIds", Lib.collectionToIntArray(selectedTagIds))
        startActivity(fullscreenTour)
    }

    /**
     * Adds all answers from the current screen to the existing answer list.
     */
    private fun getSelectedTags() {
        // get the list from this view
        val recyclerList = currentLayoutView.findViewById<RecyclerView>(R.id.questionnaire_selectable_list)
        var adapter = recyclerList.adapter


        if (adapter is QuestionAnswerAdapter) {
            selectedTagIds.addAll(adapter.getSelectedTagIds())
        } else if (adapter is AnswerCategoryAdapter) {
            selectedTagIds.addAll(adapter.selectedTagIds)
        }
    }

    /**
     * Creates an alert dialog that lets the user know they haven't selected any tags.
     */
    private fun showNoTagsSelectedAlertDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)

        builder.setMessage(R.string.no_answers_message)
        builder.setCancelable(true)

        builder.setPositiveButton(R.string.dismiss) {
                // Cancelling only closes the alert; the user stays on the last question.
                dialog: DialogInterface, id: Int -> dialog.cancel()
        }

        val alert = builder.create()
        alert.setTitle(R.string.no_answers_title)
        alert.show()
    }

    companion object {
        /**
         * Compared against the Int tag of the tapped tour length view.
         */
        val TOUR_SHORT = 0
        var TOUR_MEDIUM = 1
            private set
        var TOUR_LONG = 2
            private set
    }


    /**
     * Saves the current view to later get a handle on the selected items. Allows multiple sections
     * of the app to reuse the same fragment.
     */
    override fun onDataPass(layout: View) {
        // get the view and assign data into var
        currentLayoutView = layout
    }

    /**
     * Provides a back button on the questionnaire activity. If on the first screen, go to the
     * previous activity. Else, shift the layouts up, go back a layout, move the headers.
     */
    override fun onBackPressed() {
        // Pops the last question fragment, or finishes the activity when the back stack is empty.
        super.onBackPressed()

        curScreen -= 1
        // Screen 0 means the activity is finishing, so the toolbar and background are left as they
        // are.
        if (curScreen == 0) {
            return
        }

        var toolbar = findViewById<Toolbar>(R.id.toolbar)

        if (curScreen == 1) {
            toolbar.title = getString(R.string.tour_length)
        } else {
            // Question screen n shows the title of question n - 1.
            toolbar.title = questions.getValue(curScreen - 1).title
        }

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.cloud_slide_in_from_left_slow, R.anim.cloud_slide_out_to_right_slow)
        // Rebuilt here because background changes are never added to the back stack.
        fragmentTransaction.replace(
            R.id.questionnaire_background_container,
            QuestionnaireBackgroundFragment.newInstance(curScreen, questions.size + 1)
        ).commit()
    }
}
