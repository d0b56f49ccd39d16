/*
 * Checks the topic screen under Robolectric, reaching it the way a user does: openTopic taps the
 * first topic card on the AtHome screen, then builds TopicExpansionActivity from the intent that
 * tap started. The tests then check the screen's text, image, audio and prev/next stepping. For
 * audio, each test first registers with Speech the exact strings the screen is expected to speak,
 * then waits for each player in turn and compares the players' data sources with what register
 * returned. One test swaps the stop's sections through AtHome.withSections so the audio splitting
 * can be traced on known lengths.
 */
package com.ralrador.cloud.content

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.R
import com.ralrador.cloud.TestBackend
import com.ralrador.cloud.resource.BlodkorvSection
import com.ralrador.cloud.resource.BlodkorvTour
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer.State

@RunWith(RobolectricTestRunner::class)
class TopicExpansionTest {
    /** Taps the first topic card of the first stop's first area and opens the topic it asks for. */
    private fun openTopic(tour: BlodkorvTour): ActivityController<TopicExpansionActivity> {
        val atHome = AtHome.start(tour, 0)
        // The outer list holds one row per area, and each row's area_sections list holds its topic
        // cards. getChildAt only reaches views already laid out, so index 0 must be on screen in
        // both lists.
        val cards = atHome.findViewById<RecyclerView>(R.id.feature_areas).getChildAt(0).findViewById<RecyclerView>(R.id.area_sections)
        cards.getChildAt(0).performClick()
        // nextStartedActivity removes the intent it returns. Checking the class first makes a tap
        // that opened some other screen fail here rather than in setup.
        val intent = shadowOf(atHome).nextStartedActivity
        assertEquals(TopicExpansionActivity::class.java.name, intent.component!!.className)
        // The controller is returned rather than the activity, so a caller can drive later
        // lifecycle steps, as the last test does with pause, stop and destroy.
        return Robolectric.buildActivity(TopicExpansionActivity::class.java, intent).setup()
    }

    private fun text(activity: TopicExpansionActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun topicShowsTitleBreadcrumbBodyBlurredImageAudioAndSteps() {
        val tour = AtHome.loadTour()
        val sections = tour.features[0].areas!![0].sections
        // The spoken string is the title, a period and a space, then the body. The returned list
        // holds the sources a player must be given for it.
        val source = Speech.register(listOf("${sections[0].title}. ${sections[0].body}"))
        val topic = openTopic(tour).get()

        assertEquals("History", topic.supportActionBar!!.title)
        assertEquals("A campus on the hill", text(topic, R.id.topic_expansion_title))
        assertEquals("BROOKINGS HALL / HISTORY", text(topic, R.id.topic_expansion_breadcrumb))
        assertEquals(sections[0].body, text(topic, R.id.topic_expansion_text))
        // The label carries the next title cut short: "The 1904 World's Fair" shows as its first
        // 10 characters, "The 1904 W", followed by "...".
        assertEquals("Next topic: The 1904 W...", text(topic, R.id.topic_expansion_next))
        // On the first topic, prev is INVISIBLE rather than GONE, so its slot still takes up
        // layout space.
        assertEquals(View.INVISIBLE, topic.findViewById<View>(R.id.topic_expansion_prev).visibility)
        val image = topic.findViewById<ImageView>(R.id.topic_expansion_image)
        AtHome.waitForImage(image)
        // Integer maths divides before it multiplies: a 320-pixel-wide screen gives 320 / 7 = 45,
        // then 45 * 4 = 180 pixels.
        assertEquals(topic.resources.displayMetrics.widthPixels / 7 * 4, image.layoutParams.height)

        topic.findViewById<View>(R.id.topic_expansion_audio_button).performClick()
        Speech.waitForPlayer(0)
        assertEquals(source[0], Speech.players[0].dataSource)
        assertEquals(View.VISIBLE, topic.findViewById<View>(R.id.topic_expansion_audio_bar).visibility)
        assertEquals(R.drawable.ic_audio_playing, Speech.resId(topic.findViewById(R.id.topic_expansion_audio_button)))

        topic.findViewById<View>(R.id.topic_expansion_next).performClick()
        // The next topic loads asynchronously, so the test polls until the body changes to the
        // second section before asserting anything else.
        TestBackend.waitFor("the next topic") { text(topic, R.id.topic_expansion_text) == sections[1].body }
        // Moving to another topic hides the audio bar again (GONE) after playback had shown it.
        assertEquals(View.GONE, topic.findViewById<View>(R.id.topic_expansion_audio_bar).visibility)
        assertEquals("The 1904 World's Fair", text(topic, R.id.topic_expansion_title))
        // The second topic has no next topic here, so next hides and prev shows.
        assertEquals(View.INVISIBLE, topic.findViewById<View>(R.id.topic_expansion_next).visibility)
        assertEquals(View.VISIBLE, topic.findViewById<View>(R.id.topic_expansion_prev).visibility)
        topic.findViewById<View>(R.id.topic_expansion_prev).performClick()
        // This is asserted without a wait, so stepping back must update the title at once.
        assertEquals("A campus on the hill", text(topic, R.id.topic_expansion_title))
    }

    @Test
    fun topicAudioSplitsByTwoHundredWordsOrElseByThousandCharacters() {
        val tour = AtHome.loadTour()
        // Tracing the word rule: "Long." plus 449 words makes 450 words, so chunked(200) gives
        // 200, 200 and 50 words, which is 3 chunks.
        val long = BlodkorvSection(90, "Long", (1..449).joinToString(" ") { "w$it" })
        // Each word is "word" plus 11 zero-padded digits, 15 characters. 100 words plus 99 spaces
        // is 1599 characters, and with "Wide. " in front it is 1605. That is only 101 words, so
        // the word rule would give one chunk, but 1605 characters chunked(1000) give 1000 + 605,
        // which is 2 chunks.
        val wide = BlodkorvSection(91, "Wide", (1..100).joinToString(" ") { "word%011d".format(it) })
        val changed = AtHome.withSections(tour, listOf(long, wide))
        val byWords = "Long. ${long.body}".split(" ").chunked(200).map { it.joinToString(" ") }
        val byChars = "Wide. ${wide.body}".chunked(1000)
        assertEquals(listOf(3, 2), listOf(byWords.size, byChars.size))
        // All five expected chunks are registered in play order: the three Long chunks, then the
        // two Wide chunks.
        val sources = Speech.register(byWords + byChars, 100)
        val topic = openTopic(changed).get()

        topic.findViewById<View>(R.id.topic_expansion_audio_button).performClick()
        Speech.waitForPlayer(0)
        // Each idle lets the current chunk end so that the next player starts. Players 1 and 2 are
        // the remaining two Long chunks.
        repeat(2) { Speech.idle(100); Speech.waitForPlayer(it + 1) }
        topic.findViewById<View>(R.id.topic_expansion_next).performClick()
        // Moving to the Wide topic and pressing audio again starts player 3, and the following
        // idle brings in player 4.
        topic.findViewById<View>(R.id.topic_expansion_audio_button).performClick()
        Speech.waitForPlayer(3)
        Speech.idle(100)
        Speech.waitForPlayer(4)
        // Comparing all five data sources in order shows that each chunk went to its own player,
        // in the order registered.
        assertEquals(sources, Speech.players.map { it.dataSource })
    }

    @Test
    fun aTopicScreenThatGoesAwayEndsItsAudio() {
        val tour = AtHome.loadTour()
        val sections = tour.features[0].areas!![0].sections
        Speech.register(listOf("${sections[0].title}. ${sections[0].body}"))
        val controller = openTopic(tour)
        controller.get().findViewById<View>(R.id.topic_expansion_audio_button).performClick()
        Speech.waitForPlayer(0)
        // The screen is torn down while audio plays. A ShadowMediaPlayer reaches State.END only
        // once it has been released.
        controller.pause().stop().destroy()
        assertEquals(State.END, Speech.players[0].state)
    }
}
