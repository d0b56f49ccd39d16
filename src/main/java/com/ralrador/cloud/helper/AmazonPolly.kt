/*
 * Reads a text aloud with Amazon Polly by splitting it into chunks, getting a presigned MP3 URL
 * for each chunk and playing those URLs one after another in a MediaPlayer. doInBackground starts
 * the first chunk, and each completion listener releases its player, advances currentTextListIndex
 * and synthesizes the next chunk until the list runs out. A self-rescheduling main-thread Runnable
 * moves the seek bar on once a second, against a total length estimated from the character count.
 * setupAmazonPolly, one of the text methods and saveSeekBar must run before execute, because
 * client, speechContent and seekBar are lateinit.
 */
package com.ralrador.cloud.helper

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatImageView

import com.ralrador.cloud.R
import com.ralrador.cloud.content.NewFullContentActivity
import com.ralrador.cloud.resource.BlodkorvFeature
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.regions.Regions
import com.amazonaws.services.polly.AmazonPollyPresigningClient
import com.amazonaws.services.polly.model.Engine
import com.amazonaws.services.polly.model.OutputFormat
import com.amazonaws.services.polly.model.SynthesizeSpeechPresignRequest
import com.mapbox.mapboxsdk.Mapbox

import java.io.IOException
import java.io.Serializable

class AmazonPolly : AsyncTask<Void, Void, String>(), Serializable {
    private lateinit var client: AmazonPollyPresigningClient
    private lateinit var speechContent: String
    private var newFullContentActivityContext: Context? = null
    private var textList: List<String>? = null
    private lateinit var seekBar: SeekBar
    /**
     * Index of the chunk now being synthesized or played; only the completion listener advances
     * it, and doInBackground does not reset it.
     */
    internal var currentTextListIndex = 0
    /**
     * Seconds ticked onto the seek bar so far; each tick pre-increments it before writing it to
     * the bar.
     */
    internal var curProgress = 0
    private var mainHandler = Handler(Looper.getMainLooper())
    // False while the current chunk's player is still preparing.
    private var prepared = false

    private var mediaPlayer: MediaPlayer? = null
    internal val MILLISEC_PER_SECOND = 1000
    val CHAR_CHUNK_SIZE = 1000  // Characters per synthesized text chunk
    val WORDS_FOR_AUDIO_CHUNK = 200
    /**
     * Used to estimate the total audio length, so 3200 characters give a seek bar max of 3200 / 16
     * = 200 seconds.
     */
    internal val AVG_CHAR_PER_SECOND = 16

    /**
     * Also stores the result in speechContent; for a feature with title "A", tldr "B" and no areas
     * the result is "A. Overview. B. ".
     */
    fun getTextFromFeature(feature: BlodkorvFeature): String {
        speechContent = feature.title + ". Overview. " + feature.tldr + ". "
        if (feature.areas != null) {
            for (area in feature.areas) {
                speechContent = speechContent + area.title + ". " + area.tldr + ". "
                speechContent = speechContent + area.sections.joinToString(separator = " ") {
                    it.title + ". " + it.body }
            }
        }
        return speechContent
    }

    fun setSpeechContent(text: String) {
        speechContent = text
    }

    fun setNewFullContentActivity(context: Context) {
        newFullContentActivityContext = context
    }

    /**
     * Keeps the chunks as given, so doInBackground does not re-chunk them, and joins them with no
     * separator so the duration estimate covers every chunk.
     */
    fun setTextList(text: List<String>) {
        textList = text
        setSpeechContent(textList!!.fold("", {acc, str -> acc + str}))
    }

    fun saveSeekBar(tempSeekBar: SeekBar) {
        seekBar = tempSeekBar
    }

    /**
     * Must run before execute, since reading the uninitialized lateinit client throws.
     */
    fun setupAmazonPolly() {
        // Create a client that supports generation of presigned URLs.
        // Initialize the Amazon Cognito credentials provider
        val credentialsProvider = CognitoCachingCredentialsProvider(
                Mapbox.getApplicationContext(),
                "YOUR_IDENTITY_POOL_ID", // Identity pool ID
                Regions.US_EAST_1 // Region
        )
        client = AmazonPollyPresigningClient(credentialsProvider)
    }

    override fun doInBackground(vararg params: Void): String {
        curProgress = 0
        if (textList == null) {
            // A 2500-character text becomes chunks of 1000, 1000 and 500 characters.
            textList = speechContent.chunked(CHAR_CHUNK_SIZE)
        }

        // Returns as soon as the first player is preparing; later chunks are started from the
        // completion listener, not from here.
        synthesizeNextText()
        return ""
    }

    private fun synthesizeNextText() {
        if (currentTextListIndex < textList!!.size) {
            // The cast assumes the stored context is a NewFullContentActivity, which is told which
            // chunk index is starting.
            if (newFullContentActivityContext != null) {
                (newFullContentActivityContext as NewFullContentActivity).newAudioSectionPlaying(currentTextListIndex)
            }
            val presignedSynthesizeSpeechUrl = client.getPresignedSynthesizeSpeechUrl(
                    SynthesizeSpeechPresignRequest()
                            // Set text to synthesize.
                            .withText(textList!![currentTextListIndex])
                            // Set voice.
                            .withVoiceId("Matthew")
                            .withEngine(Engine.Neural)
                            // Set format to MP3.
                            .withOutputFormat(OutputFormat.Mp3))

            mediaPlayer = MediaPlayer()
            // Reset for each new player so that playPauseMediaPlayer will not call start on one
            // that is still preparing.
            prepared = false
            mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
            try {
                mediaPlayer!!.setDataSource(presignedSynthesizeSpeechUrl.toString())
            } catch (e: IOException) {
                println("Unable to set data source for the media player! ")
            }
            mediaPlayer!!.setOnPreparedListener { mp ->
                prepared = true
                mp.start()
                // Only the first chunk sets the seek bar max and starts the ticker; later chunks
                // leave that ticker running, so progress counts across all chunks.
                if (currentTextListIndex == 0) {
                    val totalDuration = (speechContent.length)/AVG_CHAR_PER_SECOND.toDouble()
                    seekBar.max = totalDuration.toInt()
                    curProgress = 0
                    mainHandler
                        .post(object : Runnable {
                            override fun run() {
                                seekBar.progress = ++curProgress
                                // The Runnable reschedules itself every 1000 ms and stops only
                                // when removeCallbacksAndMessages clears the handler.
                                mainHandler.postDelayed(this, MILLISEC_PER_SECOND.toLong())
                            }
                        })
                }
            }
            // Releasing here and nulling the field keeps stopMediaPlayer and playPauseMediaPlayer
            // from touching a released player between chunks.
            mediaPlayer!!.setOnCompletionListener { mp ->
                mp.release()
                mediaPlayer = null
                currentTextListIndex++
                synthesizeNextText()
            }
            mediaPlayer!!.prepareAsync()
        } else {
            // Past the last chunk: stop the ticker and reset progress for the next run.
            stopMediaPlayer()
            mainHandler.removeCallbacksAndMessages(null)
            curProgress = 0
        }
    }

    fun stopMediaPlayer() {
        if (mediaPlayer != null) {
            // A playing player is stopped first; playing, paused or still preparing, it is then
            // released.
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.release()
            mediaPlayer = null
            mainHandler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Toggles playback; the icon is set to the action the button will perform next, play while
     * paused and pause while playing.
     */
    fun playPauseMediaPlayer(button: AppCompatImageView) {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                button.setImageResource(R.drawable.ic_play)
                mediaPlayer!!.pause()
                mainHandler.removeCallbacksAndMessages(null)
                return
            }
        }
        // A player that is still preparing starts by itself once prepared.
        if (mediaPlayer != null && prepared) {
            if (!mediaPlayer!!.isPlaying) {
                button.setImageResource(R.drawable.ic_pause)
                mediaPlayer!!.start()
                // Restarts the ticker, which resumes counting from the curProgress reached before
                // the pause.
                mainHandler
                    .post(object : Runnable {
                        override fun run() {
                            seekBar.progress = ++curProgress
                            mainHandler.postDelayed(this, MILLISEC_PER_SECOND.toLong())
                        }
                    })
            }
        }
    }
}
