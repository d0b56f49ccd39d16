/*
 * Robolectric tests of area audio on the at-home tour. Tapping an area's audio button speaks the
 * area's intro and then each topic as separate chunks, one MediaPlayer per chunk, with a seek bar,
 * play/pause, a close control and a highlight on the card being read. Speech.register builds the
 * presigned Polly speech URL for each expected text, gives ShadowMediaPlayer a duration for it and
 * records every player created, so the tests compare the players' sources with the texts in order.
 * Time moves only as the tests idle the main looper, and this is what drives chunk ends, progress
 * ticks and prepare delays.
 */
package com.ralrador.cloud.content

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.services.polly.AmazonPollyPresigningClient
import com.amazonaws.services.polly.model.Engine
import com.amazonaws.services.polly.model.OutputFormat
import com.amazonaws.services.polly.model.SynthesizeSpeechPresignRequest
import com.ralrador.cloud.R
import com.ralrador.cloud.TestBackend
import com.ralrador.cloud.resource.BlodkorvSection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The host's part of listening: the platform MediaPlayer knows the speech URL of each text; every player made is kept. */
object Speech {
    /**
     * Indexes are creation order, and the list is cleared on each register.
     */
    val players = CopyOnWriteArrayList<ShadowMediaPlayer>()

    fun register(texts: List<String>, durationMs: Int = 3000): List<DataSource> {
        players.clear()
        // The listener replaces any earlier one, so only players made from now on are recorded.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        return texts.map {
            // The URL is matched by value, so text, voice, engine and format must equal what the
            // app requests.
            val request = SynthesizeSpeechPresignRequest().withText(it).withVoiceId("Matthew")
                .withEngine(Engine.Neural).withOutputFormat(OutputFormat.Mp3)
            // Each source gets durationMs of playback and 0 ms of prepare delay.
            DataSource.toDataSource(AmazonPollyPresigningClient(null).getPresignedSynthesizeSpeechUrl(request).toString())
                .also { source -> ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(durationMs, 0)) }
        }
    }

    /** Waits until the n-th player made has started (it may have played to its end since). */
    fun waitForPlayer(n: Int) = TestBackend.waitFor("speech chunk $n") {
        // players.size > n guards the index before the player's state is read.
        players.size > n && players[n].state !in listOf(State.IDLE, State.INITIALIZED, State.PREPARING, State.PREPARED)
    }

    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * An ImageView is judged by its drawable and any other view by its background.
     */
    fun resId(view: View?) = shadowOf((view as? ImageView)?.drawable ?: view!!.background).createdFromResId
}

@RunWith(RobolectricTestRunner::class)
class ListeningTest {
    private fun cards(activity: NewFullContentActivity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.feature_areas).getChildAt(0).findViewById<RecyclerView>(R.id.area_sections)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * -1 means that no card on screen has the blue_shadow background.
     */
    private fun highlighted(activity: NewFullContentActivity) = cards(activity).indexOfFirst { Speech.resId(it) == R.drawable.blue_shadow }

    @Test
    fun areaAudioPlaysEachChunkInTurnWithSeekBarAndHighlightedCard() {
        val tour = AtHome.loadTour()
        val area = tour.features[0].areas!![0]
        // One chunk for the area's title and tldr, then one per section; the players must follow
        // this order.
        val texts = listOf("${area.title}. ${area.tldr}. ") + area.sections.map { "${it.title}. ${it.body}. " }
        val sources = Speech.register(texts)
        val activity = AtHome.start(tour, 0)
        val areaRow = activity.findViewById<RecyclerView>(R.id.feature_areas).getChildAt(0)
        areaRow.findViewById<View>(R.id.area_audio_button).performClick()
        Speech.waitForPlayer(0)

        val bar = activity.findViewById<ViewGroup>(R.id.full_content_audio_bar)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(R.drawable.ic_audio_playing, Speech.resId(areaRow.findViewById(R.id.area_audio_button)))
        assertEquals(sources[0], Speech.players[0].dataSource)
        val seekBar = activity.findViewById<SeekBar>(R.id.seek_bar)
        // Integer division of the total character count of all chunks by 16.
        assertEquals(texts.sumOf { it.length } / 16, seekBar.max)
        Speech.idle(2000)
        // 2000 ms of play must move progress by at least 2; the last test pins the rate at one per
        // 1000 ms.
        assertTrue(seekBar.progress >= 2)
        // The intro chunk highlights no card.
        assertEquals(-1, highlighted(activity))

        // The remaining 1000 ms ends the 3000 ms first chunk, so the second chunk starts and card
        // 0 lights up.
        Speech.idle(1000)
        Speech.waitForPlayer(1)
        assertEquals(sources[1], Speech.players[1].dataSource)
        assertEquals(0, highlighted(activity))

        // pause and play again
        val playPause = bar.findViewById<ImageView>(R.id.play_pause_button)
        playPause.performClick()
        assertEquals(State.PAUSED, Speech.players[1].state)
        assertEquals(R.drawable.ic_play, Speech.resId(playPause))
        val progress = seekBar.progress
        // While paused, 5000 ms pass without progress moving.
        Speech.idle(5000)
        assertEquals(progress, seekBar.progress)
        playPause.performClick()
        assertEquals(State.STARTED, Speech.players[1].state)
        assertEquals(R.drawable.ic_pause, Speech.resId(playPause))

        // 3000 ms covers the rest of chunk 1; chunk 2 then plays and highlights card 1.
        Speech.idle(3000)
        Speech.waitForPlayer(2)
        assertEquals(sources[2], Speech.players[2].dataSource)
        assertEquals(1, highlighted(activity))
        assertTrue(seekBar.progress > progress)

        // close
        bar.getChildAt(2).performClick()
        assertEquals(View.GONE, bar.visibility)
        assertEquals(State.END, Speech.players[2].state)
        assertEquals(R.drawable.ic_audio_not_playing, Speech.resId(areaRow.findViewById(R.id.area_audio_button)))
        assertEquals(-1, highlighted(activity))
        assertEquals(3, Speech.players.size)
    }

    @Test
    fun topicsLongerThanTwoHundredWordsAreSplitAndOnlyTheirFirstChunkMovesTheHighlight() {
        val tour = AtHome.loadTour()
        val area = tour.features[0].areas!![0]
        // "Long. w1 … w449. " split on spaces gives 451 items: the title, 449 words and the empty
        // string after the final space, which chunk into 200, 200 and 51.
        val long = BlodkorvSection(90, "Long", (1..449).joinToString(" ") { "w$it" })
        // "Exact. x1 … x198. " splits into exactly 200 items, so it stays one chunk.
        val exact = BlodkorvSection(91, "Exact", (1..198).joinToString(" ") { "x$it" })
        val changed = AtHome.withSections(tour, listOf(exact, long))
        val longWords = "Long. ${long.body}. ".split(" ")
        val texts = listOf("${area.title}. ${area.tldr}. ", "Exact. ${exact.body}. ") + longWords.chunked(200).map { it.joinToString(" ") }
        assertEquals(listOf(200, 200, 51), longWords.chunked(200).map { it.size })
        // 100 ms per chunk, so each idle(100) moves on by one chunk.
        val sources = Speech.register(texts, 100)
        val activity = AtHome.start(changed, 0)

        AtHome.playFirstArea(activity)
        // Each chunk's highlight is read on the main thread while that chunk plays.
        val highlights = (0..4).map { if (it > 0) Speech.idle(100); Speech.waitForPlayer(it); highlighted(activity) }
        assertEquals(sources, Speech.players.map { it.dataSource })
        // Five chunks: the intro (-1), Exact (0), then the three Long chunks, which all keep card
        // 1 because only a topic's first chunk moves the highlight.
        assertEquals(listOf(-1, 0, 1, 1, 1), highlights)
    }

    @Test
    fun areaAudioGoesOnPastTheCardsOnScreen() {
        val tour = AtHome.loadTour()
        val area = tour.features[0].areas!![0]
        val sections = (1..4).map { BlodkorvSection(90 + it, "Topic $it", "Body $it") }
        val changed = AtHome.withSections(tour, sections)
        Speech.register(listOf("${area.title}. ${area.tldr}. ") + sections.map { "${it.title}. ${it.body}. " }, 100)
        val activity = AtHome.start(changed, 0)
        // Only two cards are laid out, yet all four topics play.
        assertEquals(2, cards(activity).size)

        AtHome.playFirstArea(activity)
        Speech.waitForPlayer(0)
        repeat(4) { Speech.idle(100); Speech.waitForPlayer(it + 1) }
        // Once reading has gone past the cards on screen, no laid-out card is highlighted.
        assertEquals(-1, highlighted(activity))
    }

    @Test
    fun playTappedWhileTheNextChunkPreparesKeepsOneProgressTicker() {
        val tour = AtHome.loadTour()
        val area = tour.features[0].areas!![0]
        val sources = Speech.register(listOf("${area.title}. ${area.tldr}. ") + area.sections.map { "${it.title}. ${it.body}. " }, 10000)
        // Chunk 1 gets a 500 ms prepare delay, so it is still preparing just after chunk 0's 10000
        // ms end.
        ShadowMediaPlayer.addMediaInfo(sources[1], ShadowMediaPlayer.MediaInfo(10000, 500))
        val activity = AtHome.start(tour, 0)
        AtHome.playFirstArea(activity)
        Speech.waitForPlayer(0)
        Speech.idle(10000)
        assertEquals(State.PREPARING, Speech.players[1].state)

        // Tapping play during that preparation must leave a single ticker: once the chunk starts,
        // 3000 ms move progress by exactly 3.
        activity.findViewById<View>(R.id.full_content_audio_bar).findViewById<View>(R.id.play_pause_button).performClick()
        Speech.idle(500)
        assertEquals(State.STARTED, Speech.players[1].state)
        val seekBar = activity.findViewById<SeekBar>(R.id.seek_bar)
        val progress = seekBar.progress
        Speech.idle(3000)
        assertEquals(progress + 3, seekBar.progress)
    }
}
