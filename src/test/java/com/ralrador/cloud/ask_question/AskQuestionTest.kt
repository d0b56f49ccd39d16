/*
 * Robolectric tests of the question form opened for a stop. Submit is enabled only while all four
 * fields hold text. A filled form posts the answers plus the stop title as JSON to the school's
 * ask path and hands off to a confirmation screen. A refused post leaves the form open and shows a
 * toast. fields and answers are parallel lists that are zipped together, so their order must also
 * match the JSON keys read in the first test.
 */
package com.ralrador.cloud.ask_question

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.ralrador.cloud.BuildConfig
import com.ralrador.cloud.R
import com.ralrador.cloud.TestBackend
import com.ralrador.cloud.content.TourOverviewTest.Companion.withText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AskQuestionTest {
    private val fields = listOf(R.id.ask_question_user_first_name, R.id.ask_question_user_last_name,
            R.id.ask_question_user_email, R.id.ask_question_question_text)
    /**
     * Same order as fields, which is also the order of the first four JSON keys checked below.
     */
    private val answers = listOf("Ada", "Lovelace", "ada@example.org", "Is the library open late?")

    @Before
    fun setUp() {
        TestBackend.loadSchool()
    }

    /** The form as the at-home tour opens it for a stop. */
    private fun form() = Robolectric.buildActivity(AskQuestionActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), AskQuestionActivity::class.java).putExtra("stop_name", "Olin Library")).setup().get()

    @Test
    fun filledFormPostsTheQuestionAndConfirms() {
        val form = form()
        val submit = form.findViewById<View>(R.id.submit_question)
        // The assert runs before each setText, so submit is seen disabled with zero, one, two and
        // three fields filled, and only the fourth enables it.
        for ((field, answer) in fields.zip(answers)) {
            assertFalse(submit.isEnabled)
            form.findViewById<EditText>(field).setText(answer)
        }
        assertTrue(submit.isEnabled)
        submit.performClick()

        val path = BuildConfig.SCHOOL_ID + "/ask"
        // The post is not in place right after the click, so the test waits on the server's record
        // of it.
        TestBackend.waitFor("the question") { TestBackend.server.posts(path).isNotEmpty() }
        val json = TestBackend.server.posts(path).single().json
        // answers plus the stop name give five expected strings, matched in order against five
        // keys; stop_title comes from the stop_name extra the form was opened with.
        assertEquals(answers + "Olin Library", listOf("first_name", "last_name", "email", "question", "stop_title").map { json[it].asString })
        TestBackend.waitFor("the confirmation") { form.isFinishing }

        // The confirmation screen is built from the intent the form actually started, so it gets
        // the extras the form chose.
        val done = Robolectric.buildActivity(QuestionSubmittedActivity::class.java, shadowOf(form).nextStartedActivity).setup().get()
        assertEquals("Ask a Question", done.supportActionBar!!.title)
        done.window.decorView.withText("Done").performClick()
        assertTrue(done.isFinishing)
    }

    @Test
    fun submitStaysDisabledWhileAnyFieldIsEmpty() {
        // Each index in turn is the one left blank, on a fresh form. It is then filled and cleared
        // again to show that the button reacts in both directions.
        for (empty in fields.indices) {
            val form = form()
            fields.zip(answers).forEachIndexed { i, (field, answer) -> if (i != empty) form.findViewById<EditText>(field).setText(answer) }
            assertFalse(form.findViewById<View>(R.id.submit_question).isEnabled)
            form.findViewById<EditText>(fields[empty]).setText(answers[empty])
            assertTrue(form.findViewById<View>(R.id.submit_question).isEnabled)
            form.findViewById<EditText>(fields[empty]).setText("")
            assertFalse(form.findViewById<View>(R.id.submit_question).isEnabled)
        }
    }

    @Test
    fun aQuestionTheServerRefusesKeepsTheFormAndSaysSo() {
        val form = form()
        fields.zip(answers).forEach { (field, answer) -> form.findViewById<EditText>(field).setText(answer) }
        // The wait sits inside refusing so the refusal is still in effect when the post completes.
        TestBackend.refusing {
            form.findViewById<View>(R.id.submit_question).performClick()
            TestBackend.waitFor("the refusal") { ShadowToast.getLatestToast() != null }
        }
        assertEquals("Your question could not be sent.", ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)
        // No started intent means the confirmation screen was never opened.
        assertNull(shadowOf(form).nextStartedActivity)
    }
}
