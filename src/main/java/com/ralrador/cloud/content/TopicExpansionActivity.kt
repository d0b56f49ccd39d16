/*
 * Shows one section from a list of sections passed in the intent, with a blurred header image, a
 * title, a breadcrumb and a fragment holding the section body, and lets the user step to
 * neighbouring sections and hear the text read aloud. onCreate reads the extras once and calls
 * setContent, which redraws the page for the current position and builds a fresh AmazonPolly
 * player for it. The navigation and close handlers call stopAudio before changing section or
 * leaving. setContentMargin keeps the body's bottom padding clear of the controls and, while
 * shown, the audio bar.
 */
package com.ralrador.cloud.content

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import com.ralrador.cloud.Lib
import com.ralrador.cloud.R
import com.ralrador.cloud.helper.AmazonPolly
import com.ralrador.cloud.resource.BlodkorvImage
import com.ralrador.cloud.resource.BlodkorvSection
import com.ralrador.cloud.resource.GlobalData
import com.ralrador.cloud.view.ClickButtonView

import java.util.function.Consumer

import jp.wasabeef.blurry.Blurry

import kotlin.properties.Delegates

class TopicExpansionActivity
    : AppCompatActivity() {

    // setContent picks the slide animations by comparing against these two values; any other value
    // gets the default transition.
    private val DIRECTION_RIGHT = 1
    private var DIRECTION_LEFT = 0

    // Most characters of the next section's title shown on the next button.
    private val NEXT_TOPIC_NUM_CHAR = 10

    // Both heights are passed straight to setPadding, so they act as pixel values.
    private var AUDIO_BAR_HEIGHT = 200
    private var NEXT_PREV_CONTROLS_HEIGHT = 290

    // Index into sections; the notNull delegate throws if it is read before onCreate assigns it.
    private var position: Int by Delegates.notNull()
    // True once the current player has been started; onClickTopicAudio then replaces that player
    // before playing again.
    private var playedAudioBefore: Boolean = false

    private lateinit var sections: List<BlodkorvSection>
    private lateinit var featureTitle: String
    private lateinit var areaTitle: String
    private lateinit var speechContent: String

    private lateinit var polly: AmazonPolly

    override fun onCreate(savedInstanceState: Bundle?) {

        val blodkorvClient = GlobalData.getInstance(applicationContext).blodkorvClient
        setTheme(blodkorvClient.getTheme())

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_expansion)

        // Unchecked casts: a missing extra or one of another type throws here and the screen does
        // not open.
        sections = intent.getSerializableExtra("sections") as List<BlodkorvSection>
        position = intent.getSerializableExtra("position") as Int
        featureTitle = intent.getSerializableExtra("featureTitle") as String
        areaTitle = intent.getSerializableExtra("areaTitle") as String

        val topicExpansionImage = intent.getSerializableExtra("featureImage") as BlodkorvImage

        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_main_text_color)

        supportActionBar?.title = areaTitle

        // The bitmap arrives through a callback, which blurs it into the header and sets the
        // header height to four sevenths of the screen width, dividing as integers first: for a
        // width of 1080, 1080 / 7 = 154, times 4.0 gives 616.
        GlobalData.getInstance(applicationContext).withImage(topicExpansionImage, Consumer<Bitmap> { bitmap ->

            Blurry.with(applicationContext)
                .radius(10)
                .from(bitmap)
                .into(findViewById(R.id.topic_expansion_image))

            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            findViewById<ImageView>(R.id.topic_expansion_image).layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            findViewById<ImageView>(R.id.topic_expansion_image).layoutParams.height = (displayMetrics.widthPixels / 7 * 4.0).toInt()
            findViewById<ImageView>(R.id.topic_expansion_image).requestLayout()
        })

        // The first section slides in from the right, like a step forward.
        setContent(DIRECTION_RIGHT)

    }

    private fun setContent(direction: Int) {



        findViewById<AppCompatTextView>(R.id.topic_expansion_title).text = sections[position].title

        // The line count is known once the new title has been laid out.
        findViewById<AppCompatTextView>(R.id.topic_expansion_title).post {
            if (findViewById<AppCompatTextView>(R.id.topic_expansion_title).lineCount > 2) {
                findViewById<AppCompatTextView>(R.id.topic_expansion_title).textSize = 24F
            } else {
                findViewById<AppCompatTextView>(R.id.topic_expansion_title).textSize = 30F
            }
        }

        // Reads, for example, "GUIDES / SETUP" for the feature title "Guides" and the area title
        // "Setup".
        findViewById<AppCompatTextView>(R.id.topic_expansion_breadcrumb).text = "${featureTitle.toUpperCase()} / ${areaTitle.toUpperCase()}"

        // The body fragment is replaced rather than added, so only the current section's fragment
        // stays in the container.
        val transaction = supportFragmentManager.beginTransaction()
        if (direction == DIRECTION_RIGHT) {
            transaction.setCustomAnimations(R.anim.cloud_slide_in_from_right, R.anim.cloud_slide_out_to_left)
        } else if (direction == DIRECTION_LEFT) {
            transaction.setCustomAnimations(R.anim.cloud_slide_in_from_left, R.anim.cloud_slide_out_to_right)
        }

        transaction.replace(R.id.topic_expansion_container, TopicExpansionFragment.newInstance(sections[position].body))
        transaction.commit()

        // Both buttons are shown first and then hidden at the ends; with a single section both end
        // up invisible.
        findViewById<ImageView>(R.id.topic_expansion_prev).visibility = View.VISIBLE
        findViewById<ClickButtonView>(R.id.topic_expansion_next).visibility = View.VISIBLE

        if (position != sections.size - 1) {


            // Bold label plus the first ten characters of the next title, with "..." if it was
            // cut: "Installation guide" (18 characters) becomes "Installati...".
            val nextButtonString = run {
                var nextTopic = "<b>${resources.getString(R.string.next_topic)}</b> "
                nextTopic += sections[position + 1].title.take(NEXT_TOPIC_NUM_CHAR)

                if (sections[position + 1].title.length > NEXT_TOPIC_NUM_CHAR) {
                    nextTopic += "..."
                }
                nextTopic
            }

            findViewById<ClickButtonView>(R.id.topic_expansion_next).text = Html.fromHtml(nextButtonString)

        } else {
            findViewById<ClickButtonView>(R.id.topic_expansion_next).visibility = View.INVISIBLE
        }

        if (position == 0) {
            findViewById<ImageView>(R.id.topic_expansion_prev).visibility = View.INVISIBLE
        }

        // disable seekbar
        findViewById<SeekBar>(R.id.seek_bar).setOnTouchListener(object : View.OnTouchListener {

            // Consuming every touch stops the user from dragging the bar; only the player handed
            // the bar in setUpAmazonPolly moves it.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return true
            }
        })

        // Each section gets its own player, built for that section's text.
        setUpAmazonPolly()
        // The flag is captured by the new listener, so a click within one second of an accepted
        // click is ignored, and each call to setContent starts with a fresh flag.
        var rateLimit = false
        findViewById<ImageView>(R.id.topic_expansion_audio_button).setOnClickListener {
            if (!rateLimit) {
                rateLimit = true
                onClickTopicAudio()
                Handler().postDelayed({rateLimit = false}, 1000)
            }
        }

    }

    // Lib stops audio playing on another screen first, so only this text plays.
    internal fun onClickTopicAudio() {
        Lib.stopAudioOnCurrentNewFullContentActivity()
        if (playedAudioBefore) {
            polly.stopMediaPlayer()
            setUpAmazonPolly()
        }

        findViewById<ImageView>(R.id.topic_expansion_audio_button).setImageResource(R.drawable.ic_audio_playing)
        findViewById<View>(R.id.topic_expansion_audio_bar).visibility = View.VISIBLE
        // The bar is made visible before this call, so the padding grows by the bar's height.
        setContentMargin()

        playedAudioBefore = true

        polly.execute()
    }

    // Builds the player, links it to the seek bar, resets both icons and hands it the title
    // followed by the body, in chunks when the text is long.
    private fun setUpAmazonPolly() {

        polly = AmazonPolly()
        polly.setupAmazonPolly()
        polly.saveSeekBar(findViewById(R.id.seek_bar))

        playedAudioBefore = false
        findViewById<View>(R.id.topic_expansion_audio_bar).findViewById<AppCompatImageView>(R.id.play_pause_button).setImageResource(R.drawable.ic_pause)
        findViewById<ImageView>(R.id.topic_expansion_audio_button).setImageResource(R.drawable.ic_audio_not_playing)
        speechContent = "${sections[position].title}. ${sections[position].body}"

        var words = speechContent.split(" ")

        // Splits on single spaces. Only texts with more words than WORDS_FOR_AUDIO_CHUNK are
        // chunked: with 100 per chunk and 250 words, index 100 adds words 0 to 99, index 200 adds
        // the next 100, and the remaining 50 are added after the loop.
        if (words.size > polly.WORDS_FOR_AUDIO_CHUNK) {
            var count = 0
            var textList = ArrayList<String>()
            // This iterates the list as it was before reassignment, so indices count words of the
            // whole text while the words left shrink.
            words.forEachIndexed { index: Int, s: String ->
                if (index != 0 && index % polly.WORDS_FOR_AUDIO_CHUNK == 0) {
                    textList.add(count, words.take(polly.WORDS_FOR_AUDIO_CHUNK).joinToString(" "))
                    words = words.drop(polly.WORDS_FOR_AUDIO_CHUNK)
                    count += 1
                }
            }
            // Adds the words left over after the last full chunk, which may be a whole chunk when
            // the count is an exact multiple.
            textList.add(count, words.take(words.size).joinToString(" "))
            polly.setTextList(textList)

        } else {
            polly.setSpeechContent(speechContent)
        }
    }

    fun onClickListenPlayPause(view: View) {
        // The play/pause button inside the audio bar is passed so the player can switch its icon.
        polly.playPauseMediaPlayer(findViewById<View>(R.id.topic_expansion_audio_bar).findViewById(R.id.play_pause_button))
    }

    fun onClickListenXAudio(view: View) {
        stopAudio()
    }

    // Hides the audio bar and restores the not-playing icon, so the padding shrinks back to the
    // controls' height.
    private fun stopAudio() {
        polly.stopMediaPlayer()
        findViewById<View>(R.id.topic_expansion_audio_bar).visibility = View.GONE
        findViewById<ImageView>(R.id.topic_expansion_audio_button).setImageResource(R.drawable.ic_audio_not_playing)
        setContentMargin()
    }

    override fun onDestroy() {
        // Playback ends with the screen, however it goes away.
        polly.stopMediaPlayer()
        super.onDestroy()
    }

    override fun onBackPressed() {
        stopAudio()
        super.onBackPressed()
    }

    // No bounds check here; setContent hides this button on the last section.
    fun onClickNextTopic(view: View) {
        stopAudio()
        position += 1
        setContent(DIRECTION_RIGHT)
    }

    // No bounds check here; setContent hides this button on the first section.
    fun onClickPrevTopic(view: View) {
        stopAudio()
        position -= 1
        setContent(DIRECTION_LEFT)
    }

    // Every menu item, including the close arrow set in onCreate, stops audio and closes the
    // screen.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        stopAudio()
        finish()
        return super.onOptionsItemSelected(item)
    }

    // The bottom padding of the body text is 290 without the audio bar and 290 + 200 = 490 with
    // it; the left, top and right padding are kept as they are.
    private fun setContentMargin() {
        var bottomMargin = NEXT_PREV_CONTROLS_HEIGHT
        if (findViewById<View>(R.id.topic_expansion_audio_bar).visibility == View.VISIBLE) {
            bottomMargin += AUDIO_BAR_HEIGHT
        }
        findViewById<FrameLayout>(R.id.topic_expansion_container)
            .findViewById<TextView>(R.id.topic_expansion_text)
            .setPadding(
                findViewById<FrameLayout>(R.id.topic_expansion_container)
                    .findViewById<TextView>(R.id.topic_expansion_text)
                    .paddingLeft,
                findViewById<FrameLayout>(R.id.topic_expansion_container)
                    .findViewById<TextView>(R.id.topic_expansion_text)
                    .paddingTop,
                findViewById<FrameLayout>(R.id.topic_expansion_container)
                    .findViewById<TextView>(R.id.topic_expansion_text)
                    .paddingRight,
                bottomMargin
            )
    }
}
