/*
 * Tests the gallery's card list, tooltip, sort sheet and search entry. setUp opens the gallery
 * with the tooltip requested and waits until one card per school is laid out. dialogSays checks
 * the latest alert dialog's message against a string resource. Sorting by distance passes through
 * an explanation dialog and then the system permission request. The second test denies that
 * request, then checks that a second Near me tap offers the settings screen and that the
 * alphabetical order stays.
 */
package com.ralrador.cloud.aggregate

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Screens.TALL)
class GalleryTest {
    private lateinit var gallery: GalleryActivity
    private lateinit var list: RecyclerView

    @Before
    fun setUp() {
        TestBackend.reset()
        gallery = Robolectric.buildActivity(GalleryActivity::class.java,
            Intent(Screens.app(), GalleryActivity::class.java).putExtra("showToolTip", true)).setup().get()
        list = gallery.findViewById(R.id.school_card_recycler_view)
        // childCount counts only laid-out cards, so all five must fit on the tall screen.
        TestBackend.waitFor("the school cards") { list.childCount == Screens.BY_TITLE.size }
    }

    private fun visibility(id: Int) = gallery.findViewById<View>(id).visibility

    /**
     * Fails if the latest dialog is not an AlertDialog or its message differs.
     */
    private fun dialogSays(message: Int): AlertDialog {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(gallery.getString(message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        return dialog
    }

    @Test
    fun schoolsByTitleTooltipSortSheetAndSearchBar() {
        assertEquals(Screens.BY_TITLE, names(list))
        assertEquals(View.VISIBLE, visibility(R.id.tool_tip))
        tap(gallery, "Dismiss")
        assertEquals(View.GONE, visibility(R.id.tool_tip))
        assertEquals(View.VISIBLE, visibility(R.id.toolbar_adora))

        tap(gallery, "Sort")
        TestBackend.waitFor("the sort sheet") { visibility(R.id.sort_gray_overlay) == View.VISIBLE }
        tap(gallery, "Near me")
        // The explanation dialog's negative button still leads on to the permission request, which
        // answerPermissionRequest requires to have been started.
        dialogSays(R.string.ask_for_location_description).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Standing at WASHU makes it the nearest school, so the distance order starts with it.
        Screens.standAt(Screens.WASHU_AT[0], Screens.WASHU_AT[1])
        Screens.answerPermissionRequest(gallery, true)
        val byDistance = listOf(Screens.WASHU, "North Dakota State University", "Princeton University",
            "Barnard College", "Columbia University")
        TestBackend.waitFor("the schools by distance") { names(list) == byDistance }
        // Choosing a sort hides the sheet's overlay again.
        assertEquals(View.INVISIBLE, visibility(R.id.sort_gray_overlay))

        tap(gallery, "Sort")
        tap(gallery, "Alphabetical")
        TestBackend.waitFor("the schools by title") { names(list) == Screens.BY_TITLE }

        // The toolbar bar's first child opens SearchActivity when clicked.
        assertEquals(true, gallery.findViewById<ViewGroup>(R.id.toolbar_adora).getChildAt(0).performClick())
        assertEquals(SearchActivity::class.java.name, shadowOf(gallery).nextStartedActivity.component!!.className)
    }

    @Test
    fun nearMeWithoutLocationAsksFirstThenCantFindYou() {
        tap(gallery, "Sort")
        tap(gallery, "Near me")
        dialogSays(R.string.ask_for_location_description).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        Screens.answerPermissionRequest(gallery, false)
        // After a denial, Near me shows a different dialog instead of asking again.
        tap(gallery, "Near me")
        dialogSays(R.string.arent_sharing_location_message).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(Settings.ACTION_SETTINGS, Screens.nextStarted(gallery, "the settings").action)
        assertEquals(Screens.BY_TITLE, names(list))
    }
}
