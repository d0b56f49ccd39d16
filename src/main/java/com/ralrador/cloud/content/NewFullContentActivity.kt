/*
 * Walks through a tour one stop at a time, showing each stop in a NewFullContentFragment and
 * letting any content area be read aloud through AmazonPolly. currentFeatureIndex drives
 * showCurrentFeature, which swaps the fragment with a slide, resets the speech helper and updates
 * the previous and next labels. onClickNext and onClickPrevious move that index and leave the
 * screen at either end. When includePrevNext is set, a bottom sheet stop list sits at the bottom;
 * bottomSheet and navigationStopListAdapter are initialised only in that case. startAudio,
 * setSpeechContent and newAudioSectionPlaying share speechCounterToTopicPosition and
 * prevTopicCardPlayed to keep the highlighted topic card in step with speech.
 */
package com.ralrador.cloud.content

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.Lib
import com.ralrador.cloud.R
import com.ralrador.cloud.ask_question.AskQuestionActivity
import com.ralrador.cloud.helper.AmazonPolly
import com.ralrador.cloud.media_carousel.MediaCarouselActivity
import com.ralrador.cloud.navigation.NavigationStopListAdapter
import com.ralrador.cloud.pre_and_post_tour.AfterTourActivity
import com.ralrador.cloud.resource.BlodkorvFeature
import com.ralrador.cloud.resource.BlodkorvTour
import com.ralrador.cloud.resource.GlobalData
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.properties.Delegates

class NewFullContentActivity : AppCompatActivity() {
    private lateinit var tour: BlodkorvTour
    private lateinit var feature: BlodkorvFeature
    /**
     * Index into tour.features of the stop on screen; every prev/next decision reads it, and only
     * onCreate and the two click handlers change it.
     */
    private var currentFeatureIndex = 0
    private lateinit var polly: AmazonPolly
    private lateinit var bottomSheet: BottomSheetBehavior<*>
    /**
     * Set once startAudio has used the current helper, so the next startAudio builds a fresh one;
     * setUpAmazonPolly clears it again.
     */
    private var playedAudioBefore = false
    private lateinit var navigationStopListAdapter: NavigationStopListAdapter
    /**
     * Maximum number of characters of a neighbouring stop's title shown in the previous and next
     * labels.
     */
    private var STOP_TITLE_NUM_CHAR = 18
    /**
     * Pixels added to the bottom margins while the audio bar is visible.
     */
    private var AUDIO_BAR_HEIGHT = 150
    private var includePrevNextToolbar by Delegates.notNull<Boolean>()
    /**
     * Position of the content area being spoken, or -1 when no area is playing.
     */
    private var currentAudioAreaPosition = -1
    private lateinit var fullContentFragment : NewFullContentFragment
    /**
     * Maps a speech chunk index to a topic card position; only the first chunk of each topic gets
     * an entry.
     */
    private val speechCounterToTopicPosition = mutableMapOf<Int,Int? >()
    /**
     * Topic card currently highlighted, or -1 when none is.
     */
    private var prevTopicCardPlayed = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        val globalData = GlobalData.getInstance(applicationContext)
        val blodkorvClient = globalData.blodkorvClient
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views use it.
        this.setTheme(blodkorvClient.theme)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_full_content)
        // Registers this instance with Lib.
        Lib.setCurrentNewFullContentActivity(this)
        // All three extras are required; a missing one makes its cast throw here.
        tour = intent.getSerializableExtra("tour") as BlodkorvTour
        includePrevNextToolbar = intent.getSerializableExtra("includePrevNext") as Boolean
        currentFeatureIndex = intent.getSerializableExtra("featureIndexToShow") as Int

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_main_text_color)

        // The ask-question button is made visible only when the current school's sid matches this
        // one value.
        if(GlobalData.getInstance(applicationContext).blodkorvClient.currentSchool.sid == "s_yh8lzw38q0dwj7qbx3trwmrm"){
            findViewById<ImageView>(R.id.ask_question_button).visibility = View.VISIBLE
        }

        // The audio bar stays hidden until startAudio shows it.
        findViewById<View>(R.id.full_content_audio_bar).visibility = View.GONE

        if(includePrevNextToolbar) {
            findViewById<View>(R.id.at_home_controls).visibility = View.VISIBLE
            findViewById<View>(R.id.at_home_controls_shadow).visibility = View.VISIBLE

            findViewById<RecyclerView>(R.id.at_home_controls_bottom_sheet_stop_list).layoutManager =
                LinearLayoutManager(this)
            // Taps in the stop list do nothing here; the adapter is used only to show the active
            // and finished stops.
            navigationStopListAdapter =
                NavigationStopListAdapter(tour, this, fun(feature) {}
                )

            findViewById<RecyclerView>(R.id.at_home_controls_bottom_sheet_stop_list).adapter =
                navigationStopListAdapter
            bottomSheet = BottomSheetBehavior.from(findViewById<View>(R.id.at_home_controls))

            // When the sheet is expanded, the chevron flips 180 degrees and gets a 20px top
            // margin; in any other state it goes back to 0.
            bottomSheet.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    val chevron = findViewById<ImageView>(R.id.bottom_sheet_chevron)
                    val params: FrameLayout.LayoutParams =
                        chevron.layoutParams as FrameLayout.LayoutParams

                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        findViewById<ImageView>(R.id.bottom_sheet_chevron).rotation = 180F
                        params.topMargin = 20
                    } else {
                        findViewById<ImageView>(R.id.bottom_sheet_chevron).rotation = 0F
                        params.topMargin = 0
                    }
                    findViewById<ImageView>(R.id.bottom_sheet_chevron).layoutParams = params
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        } else {
            // Without the stop-list toolbar, only the title is set up here; showCurrentFeature
            // sets it again.
            supportActionBar?.title = tour.features[currentFeatureIndex].title
        }

        // Margins are first computed with the audio bar hidden.
        setContentMargin()

        // Consuming every touch means the user cannot drag the seek bar, so its progress comes
        // only from the speech helper.
        findViewById<SeekBar>(R.id.seek_bar).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return true
            }
        })

        showCurrentFeature()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Playback stops before any choice is made. polly is already set, because onCreate ends
        // with showCurrentFeature.
        polly.stopMediaPlayer()
        if(includePrevNextToolbar) {
            // Offers three choices: end the tour (AfterTourActivity), go back to the overview
            // (just finish), or cancel and stay.
            val alertDialogBuilder = AlertDialog.Builder(this)

            alertDialogBuilder.setMessage(getString(R.string.ask_if_end_tour))
                .setCancelable(true)
                .setPositiveButton(
                    getString(R.string.end_tour)
                ) { dialog, _ ->
                    finishTour()
                }
                .setNegativeButton(
                    getString(R.string.back_to_overview)
                ) { dialog, _ ->
                    finish()
                }
                .setNeutralButton(getString(R.string.cancel_text)) { dialog, which ->
                    dialog.cancel()
                }

            val alertDialog = alertDialogBuilder.create()
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

            alertDialog.show()
        }
        else{
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds a new speech helper, binds it to the seek bar and to this activity, and resets the
     * play/pause icon to the pause image.
     */
    private fun setUpAmazonPolly(){
        polly =  AmazonPolly()
        polly.setupAmazonPolly()
        val seekBar = findViewById<SeekBar>(R.id.seek_bar)
        polly.saveSeekBar(seekBar)
        polly.setNewFullContentActivity(this)
        playedAudioBefore = false

        findViewById<View>(R.id.full_content_audio_bar).findViewById<AppCompatImageView>(R.id.play_pause_button).setImageResource(R.drawable.ic_pause)
    }

    /**
     * direction 0 is a move to the next stop (slides in from the right), and 1 is a move to the
     * previous stop (slides in from the left). null, as on first display, uses no animation.
     */
    private fun showCurrentFeature(direction: Int? = null) {
        feature = tour.features[currentFeatureIndex]
        supportActionBar?.title = tour.features[currentFeatureIndex].title
        setUpAmazonPolly()
        currentAudioAreaPosition = -1

        val ft = supportFragmentManager.beginTransaction()
        if (direction != null) {
            if (direction == 0) {
                ft.setCustomAnimations(
                    R.anim.cloud_slide_in_from_right, R.anim.cloud_slide_out_to_left
                )
            } else if (direction == 1) {
                ft.setCustomAnimations(
                    R.anim.cloud_slide_in_from_left, R.anim.cloud_slide_out_to_right
                )
            }
        }

        // A new fragment replaces the old one on every stop change; fullContentFragment always
        // points at the current one for the audio callbacks.
        fullContentFragment = NewFullContentFragment.newInstance(tour, currentFeatureIndex, false)

        ft.replace(
            R.id.new_content_fragment_container,
            fullContentFragment
        )
        ft.commit()

        if (includePrevNextToolbar) {
            // On the first stop, the previous label reads back to overview. On the last stop, the
            // next label reads finish. Stops in between show both neighbours' shortened titles.
            if (currentFeatureIndex == 0) {
                // disable prev button
                findViewById<TextView>(R.id.prev_stop_title).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.prev_stop_name).text =
                    resources.getString(R.string.back_to_overview)
                setStopName(findViewById(R.id.next_stop_name), currentFeatureIndex + 1)
            } else if (currentFeatureIndex == tour.features.size - 1) {
                // disable next button
                setStopName(findViewById(R.id.prev_stop_name), currentFeatureIndex - 1)
                findViewById<TextView>(R.id.next_stop_title).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.next_stop_name).text =
                    resources.getString(R.string.finish)
            } else {
                // enable buttons
                findViewById<TextView>(R.id.prev_stop_title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.next_stop_title).visibility = View.VISIBLE
                setStopName(findViewById(R.id.prev_stop_name), currentFeatureIndex - 1)
                setStopName(findViewById(R.id.next_stop_name), currentFeatureIndex + 1)
            }
            // The active row is found by id: the index of the current feature's id within the
            // tour's ids.
            val ids = tour.features.map {
                it.id
            }.toIntArray()
            navigationStopListAdapter.setActiveStop(Lib.intIndexOf(ids, feature.id))
        }
    }

    /**
     * Truncates to STOP_TITLE_NUM_CHAR characters and adds an ellipsis only when something was
     * cut. Example: a 25-character title shows its first 18 characters plus "..."; a title of 18
     * characters or fewer is shown unchanged.
     */
    private fun setStopName(nameTextView: TextView, featureIndex: Int) {
        nameTextView.text = tour.features[featureIndex].title.take(STOP_TITLE_NUM_CHAR)
        if (tour.features[featureIndex].title.length > STOP_TITLE_NUM_CHAR) {
            nameTextView.text = "${nameTextView.text}..."
        }
    }

    /**
     * Hands the tour to AfterTourActivity and closes this screen, so back does not return here.
     */
    private fun finishTour() {
        val intent = Intent(this, AfterTourActivity::class.java)
        intent.putExtra("tour", tour)
        startActivity(intent)
        finish()
    }

    /**
     * Marks the stop being left as finished. At the last stop this ends the tour; otherwise it
     * advances and slides in from the right.
     */
    fun onClickNext(view: View) {
        stopAudio()

        if(includePrevNextToolbar) {
            navigationStopListAdapter.markFinishedStop(currentFeatureIndex)
        }

        if (currentFeatureIndex == tour.features.size - 1) {
            finishTour()
        } else {
            currentFeatureIndex += 1
            showCurrentFeature(0)
        }
    }

    /**
     * Marks the stop being left as not finished. At the first stop this closes the screen;
     * otherwise it steps back and slides in from the left.
     */
    fun onClickPrevious(view: View) {
        stopAudio()

        if(includePrevNextToolbar) {
            navigationStopListAdapter.markNotFinishedStop(currentFeatureIndex)
        }

        if (currentFeatureIndex == 0) {
            finish()
        } else {
            currentFeatureIndex -= 1
            showCurrentFeature(1)
        }
    }

    override fun onDestroy() {
        // Playback ends with the screen, however it goes away.
        polly.stopMediaPlayer()
        super.onDestroy()
    }

    override fun onBackPressed() {

        // Audio is stopped before the superclass closes the screen.
        stopAudio()

        super.onBackPressed()
    }

    /**
     * The close button on the audio bar just stops playback.
     */
    fun onClickListenXAudio(view: View){
        stopAudio()
    }

    /**
     * Undoes what startAudio showed: it stops the player, hides the bar, restores the shadow,
     * recomputes the margins and clears the fragment's play icon and card highlight. When nothing
     * was playing, currentAudioAreaPosition is -1, so the fragment is left alone.
     */
    fun stopAudio(){
        polly.stopMediaPlayer()
        findViewById<View>(R.id.full_content_audio_bar).visibility = View.GONE
        if(includePrevNextToolbar) {
            findViewById<View>(R.id.at_home_controls_shadow).visibility = View.VISIBLE
        }
        setContentMargin()

        if( currentAudioAreaPosition != -1) {
            fullContentFragment.updateAudioButtonImage(currentAudioAreaPosition, false)
            if (prevTopicCardPlayed != -1) {
                fullContentFragment.updatePlayingTopicCard(
                    prevTopicCardPlayed,
                    false,
                    currentAudioAreaPosition
                )
            }
        }
        prevTopicCardPlayed = -1
    }

    /**
     * Called with the index of the chunk now being spoken. Only a topic's first chunk is mapped,
     * so the highlight moves at topic boundaries: the new card is lit, then the previous one is
     * cleared.
     */
    fun newAudioSectionPlaying (currentTextListIndex : Int){
        if(speechCounterToTopicPosition.containsKey(currentTextListIndex)){
            fullContentFragment.updatePlayingTopicCard(speechCounterToTopicPosition[currentTextListIndex]!!, true, currentAudioAreaPosition)
            if(prevTopicCardPlayed != -1){
                fullContentFragment.updatePlayingTopicCard(prevTopicCardPlayed, false, currentAudioAreaPosition)
            }
            prevTopicCardPlayed = speechCounterToTopicPosition[currentTextListIndex]!!

        }
    }

    /**
     * Toggles the speech helper between playing and paused, passing it the bar's button so it can
     * change the icon.
     */
    fun onClickListenPlayPause(view: View){
        polly.playPauseMediaPlayer(findViewById<View>(R.id.full_content_audio_bar).findViewById<AppCompatImageView>(R.id.play_pause_button))
    }

   /**
    * The order matters: stop any earlier playback first, then record the area and rebuild the
    * helper if it was already used. Next, load the text and show the bar with its margins. Only
    * after that do the fragment's button and execute start speech.
    */
   fun startAudio(position: Int){
        stopAudio()
        currentAudioAreaPosition = position
        if(playedAudioBefore) {
            setUpAmazonPolly()
        }
        setSpeechContent(position)

       findViewById<View>(R.id.full_content_audio_bar).visibility =  View.VISIBLE
       setContentMargin()

       if(includePrevNextToolbar){
           val params: CoordinatorLayout.LayoutParams =
               findViewById<View>(R.id.full_content_audio_bar).layoutParams as CoordinatorLayout.LayoutParams
           // The bar sits just above the collapsed stop-list sheet rather than behind it.
           params.bottomMargin = bottomSheet.peekHeight

           findViewById<View>(R.id.full_content_audio_bar).layoutParams = params

           findViewById<View>(R.id.at_home_controls_shadow).visibility = View.INVISIBLE
       }

       fullContentFragment.updateAudioButtonImage(currentAudioAreaPosition, true)
        playedAudioBefore = true
       polly.execute()
    }

    /**
     * Builds the spoken chunks. Entry 0 holds the area's title and summary. Each topic becomes
     * "title. body. ", stored either as one entry or split into chunks of WORDS_FOR_AUDIO_CHUNK
     * words. The index of each topic's first chunk is recorded in speechCounterToTopicPosition.
     */
    private fun setSpeechContent(position: Int){
        val textToSpeech = mutableListOf<String>()

       var currentTextListIndex = 0

       var topicCount = 0

        textToSpeech.add(currentTextListIndex, "${feature.areas!![position].title}. ")
       textToSpeech[currentTextListIndex] = "${textToSpeech[currentTextListIndex]}${feature.areas!![position].tldr}. "

        for(topic in feature.areas!![position].sections){
            topicCount++
            var newText = "${topic.title}. ${topic.body}. "
            var newTextWords = newText.split(" ")
            val numWords = newTextWords.size
            // Example with WORDS_FOR_AUDIO_CHUNK = 3 and 7 words: at wordCount 3, words 0-2 become
            // a chunk and that chunk index maps to the topic. At wordCount 6, words 3-5 become a
            // chunk. The leftover word 6 is added after the loop.
            if(numWords > polly.WORDS_FOR_AUDIO_CHUNK) {

                var wordCount = 0

                // split the topic into chunks of WORDS_FOR_AUDIO_CHUNK words
                for (word in newTextWords) {
                    if (wordCount != 0) {
                        if (wordCount % polly.WORDS_FOR_AUDIO_CHUNK == 0) {
                            currentTextListIndex++
                            textToSpeech.add(
                                currentTextListIndex,
                                newTextWords.take(polly.WORDS_FOR_AUDIO_CHUNK).joinToString(" ")
                            )
                            newTextWords = newTextWords.drop(polly.WORDS_FOR_AUDIO_CHUNK)
                        }
                    }
                    // Only the first chunk of a long topic is mapped, at the moment wordCount
                    // reaches one chunk.
                    if (wordCount == polly.WORDS_FOR_AUDIO_CHUNK) {
                        speechCounterToTopicPosition[currentTextListIndex] = topicCount - 1
                    }
                    wordCount++
                }

                // add leftover
                currentTextListIndex++
                textToSpeech.add(
                    currentTextListIndex,
                    newTextWords.take(newTextWords.size).joinToString(" ")
                )
            }
            else{
                currentTextListIndex++
                textToSpeech.add(
                    currentTextListIndex,
                    newText
                )
                speechCounterToTopicPosition[currentTextListIndex] = topicCount - 1
            }
        }

        // The helper receives the chunks in speaking order; its chunk indexes are the keys used by
        // newAudioSectionPlaying.
        polly.setTextList(textToSpeech)
    }

    /**
     * Keeps the content and the ask-question button clear of whatever covers the bottom: the
     * sheet's peek height, the audio bar, both, or neither.
     */
    private fun setContentMargin(){
        val frameLayout = findViewById<LinearLayout>(R.id.new_content_fragment_container)
        val params = frameLayout.layoutParams as CoordinatorLayout.LayoutParams

        val askQuestionButton= findViewById<ImageView>(R.id.ask_question_button)
        val params2 = askQuestionButton.layoutParams as CoordinatorLayout.LayoutParams

        // audio bar is visible
        if(findViewById<View>(R.id.full_content_audio_bar).visibility == View.VISIBLE) {
            if(includePrevNextToolbar) {
                params.bottomMargin = bottomSheet.peekHeight + AUDIO_BAR_HEIGHT
                params2.bottomMargin = bottomSheet.peekHeight + AUDIO_BAR_HEIGHT
            }
            else{
                params.bottomMargin = AUDIO_BAR_HEIGHT
                params2.bottomMargin = AUDIO_BAR_HEIGHT
            }
        }
        // audio bar is hidden
        else {
            if (includePrevNextToolbar) {
                params.bottomMargin = bottomSheet.peekHeight
                params2.bottomMargin = bottomSheet.peekHeight
            }
            else{
                params.bottomMargin = 0
                params2.bottomMargin = 0
            }
        }

        findViewById<LinearLayout>(R.id.new_content_fragment_container).layoutParams = params
        findViewById<ImageView>(R.id.ask_question_button).layoutParams = params2

    }

    /**
     * Opens the media carousel for the current stop, starting at its first item.
     */
    fun onClickExpandMedia(view : View) {
        val intent = Intent(this, MediaCarouselActivity::class.java)
        intent.putExtra("feature", feature)
        intent.putExtra("position", 0)
        startActivity(intent)
    }

    /**
     * Toggles the stop list between collapsed and expanded; bottomSheet is set only when
     * includePrevNextToolbar is true.
     */
    fun onClickAtHomeControls(view: View) {
        if (bottomSheet.state == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Passes the current stop's title to the question screen under "stop_name".
     */
    fun onClickAskQuestion(view: View){
        val intent = Intent(this, AskQuestionActivity::class.java)
        intent.putExtra("stop_name", feature.title)
        startActivity(intent)
    }
}

private const val DIRECTION_LEFT = 0
private const val DIRECTION_RIGHT = 1
