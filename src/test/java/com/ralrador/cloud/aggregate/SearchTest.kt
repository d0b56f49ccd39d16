/*
 * Tests the search screen's filtering and its request-a-school flow against the test backend. type
 * sets the search field and waits for the list's layout to settle before reading card names.
 * requestSchool taps the request button and waits for a new POST to the school endpoint. It then
 * checks that the gray overlay shows and the toolbar is hidden while the confirmation dialog is
 * up. assertRestored checks that closing the dialog brings the screen back, whether by its button
 * or by cancelling.
 */
package com.ralrador.cloud.aggregate

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.ralrador.cloud.R
import com.ralrador.cloud.TestBackend
import com.ralrador.cloud.aggregate.Screens.names
import com.ralrador.cloud.aggregate.Screens.tap
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Screens.TALL)
class SearchTest {
    private lateinit var search: SearchActivity
    private lateinit var list: RecyclerView

    @Before
    fun setUp() {
        TestBackend.reset()
        search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        list = search.findViewById(R.id.search_page_school_list_recycler_view)
        // Schools come from the network, and the adapter is set only once they arrive.
        TestBackend.waitFor("the schools") { list.adapter != null }
    }

    private fun type(text: String): List<String> {
        search.findViewById<EditText>(R.id.search_page_search_bar).setText(text)
        // A changed filter requests a new layout, so waiting for that request to clear means the
        // new list is on screen.
        TestBackend.waitFor("the list") { !list.isLayoutRequested }
        return names(list)
    }

    private fun visibility(id: Int) = search.findViewById<View>(id).visibility

    private fun requestSchool(): AlertDialog {
        // Earlier posts are counted, so a request from a previous call is not taken for this one.
        val before = TestBackend.server.posts("school").size
        tap(search, "Request this school")
        TestBackend.waitFor("the request") { TestBackend.server.posts("school").size > before }
        // The posted JSON's title is the text typed in the search field.
        assertEquals("Yale", TestBackend.server.posts("school").last().json.get("title").asString)
        assertEquals(View.VISIBLE, visibility(R.id.request_school_gray_overlay))
        assertEquals(View.INVISIBLE, visibility(R.id.toolbar_adora))
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun assertRestored() {
        TestBackend.waitFor("the dialog to close") { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(View.INVISIBLE, visibility(R.id.request_school_gray_overlay))
        assertEquals(View.VISIBLE, visibility(R.id.toolbar_adora))
    }

    @Test
    fun typingFiltersSchoolsAndAnUnknownSchoolCanBeRequested() {
        assertEquals(listOf(Screens.WASHU, "Princeton University", "North Dakota State University",
            "Columbia University"), type("Univ"))
        // The search is logged to analytics with its term.
        val logged = FirebaseAnalytics.instance.events.last()
        assertEquals(FirebaseAnalytics.Event.SEARCH, logged.first)
        assertEquals("Univ", logged.second!!.getString(FirebaseAnalytics.Param.SEARCH_TERM))

        // No match shows the request layout.
        assertEquals(listOf<String>(), type("Yale"))
        assertEquals(View.VISIBLE, visibility(R.id.request_school_layout))
        val dialog = requestSchool()
        assertEquals(search.getString(R.string.request_submitted_message),
            dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertRestored()
        // Cancelling instead of confirming must restore the screen the same way.
        requestSchool().cancel()
        assertRestored()
    }

    @Test
    fun matchesTitleOrShortTitleInAnyCase() {
        // "WASHU" is not in the full title, so the match must come from the short title.
        assertEquals(listOf(Screens.WASHU), type("WASHU"))
        assertEquals(listOf<String>(), type("harvard"))
        // Matching ignores case, so "col" also finds "College". Columbia comes first here, unlike
        // the alphabetical default.
        assertEquals(listOf("Columbia University", "Barnard College"), type("col"))
        assertEquals(View.INVISIBLE, visibility(R.id.request_school_layout))
        // An empty query shows all five schools.
        assertEquals(5, type("").size)
    }
}
