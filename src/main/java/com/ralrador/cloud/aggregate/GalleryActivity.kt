/*
 * Lists schools in a RecyclerView and lets the user re-sort them alphabetically or by distance
 * from the device through a sort bottom sheet. onCreate loads the schools through a GlobalData
 * callback, builds the adapter, starts the sheet hidden and ties toolbar elevation to the scroll
 * position. The sheet's state callback switches the overlay, the toolbar and the sort button's
 * arrow through showBottomSheet and hideBottomSheet. A near-me sort needs location permission: the
 * first refusal shows a dialog that can request it, later ones point to settings, and a granted
 * request re-enters onClickNearMe.
 */
package com.ralrador.cloud.aggregate

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.GlobalPermissions
import com.ralrador.cloud.Lib
import com.ralrador.cloud.R
import com.ralrador.cloud.adapter.SchoolCardAdapter
import com.ralrador.cloud.helper.LocationHelper
import com.ralrador.cloud.resource.BlodkorvSchool
import com.ralrador.cloud.resource.GlobalData
import com.ralrador.cloud.view.ClickButtonView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.properties.Delegates

/**
 * With a negative direction, canScrollVertically reports whether content can still scroll upward,
 * meaning the view is not at its top.
 */
const val SCROLL_UP = -1

class GalleryActivity : AppCompatActivity() {

    /**
     * A notNull delegate throws IllegalStateException if read before onCreate assigns it.
     */
    private var showToolTip by Delegates.notNull<Boolean>()
    /**
     * Assigned only inside the withSchools callback, so the sort handlers that read it and
     * schoolCardAdapter must not run before that callback has fired.
     */
    internal lateinit var schools: List<BlodkorvSchool>
    internal lateinit var schoolCardAdapter: SchoolCardAdapter
    internal lateinit var locationHelper: LocationHelper
    private lateinit var fusedLocationProvider: FusedLocationProviderClient
    private lateinit var bottomSheet: BottomSheetBehavior<LinearLayout>
    /**
     * Stays true for the rest of this activity instance once the ask dialog has appeared, so later
     * taps without permission get the settings dialog instead.
     */
    private var shownAskForLocationDialog = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        setTheme(R.style.aggregate)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        // A missing extra defaults to true, so only an explicit false hides the tooltip.
        showToolTip = intent.getBooleanExtra("showToolTip", true)

        if (!showToolTip) {
            hideToolTip()
        }

        fusedLocationProvider = LocationServices.getFusedLocationProviderClient(this)
        locationHelper = LocationHelper()
        GlobalData.getInstance(applicationContext).withSchools { schools ->
            this.schools = schools.sortedBy { it.title }
            findViewById<RecyclerView>(R.id.school_card_recycler_view).layoutManager =
                LinearLayoutManager(this)
            schoolCardAdapter = SchoolCardAdapter(
                this.schools,
                true,
            )
            findViewById<RecyclerView>(R.id.school_card_recycler_view).adapter =
                schoolCardAdapter
        }

        bottomSheet =
            BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.sort_by_bottom_sheet))
        // The sheet starts hidden, so it opens only through onClickSort or a drag.
        bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN

        bottomSheet.addBottomSheetCallback(object: BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Every state other than hidden, including dragging and settling, counts as open,
                // so showBottomSheet runs repeatedly while the sheet moves.
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> { hideBottomSheet() }
                    else -> showBottomSheet()
                }
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) { }
        })


        findViewById<ScrollView>(R.id.gallery_scroll_view).apply {
            setOnScrollChangeListener(object : View.OnScrollChangeListener {
                override fun onScrollChange(
                    view: View,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    // The toolbar is looked up again on each scroll event rather than cached.
                    val toolbar = this@GalleryActivity.findViewById<View>(R.id.toolbar_adora)

                    // Raise the toolbar while content is scrolled beneath it
                    toolbar.elevation = Lib.dp(
                        this@GalleryActivity,
                        if (this@GalleryActivity.findViewById<ScrollView>(R.id.gallery_scroll_view).canScrollVertically(SCROLL_UP)) {
                            // The value 4 goes to Lib.dp while content sits above the visible
                            // area; at the top it is 0, so the toolbar lies flat.
                            4
                        } else {
                            0
                        }
                    ).toFloat()
                }
            })
        }
    }

    /**
     * Leaves the toolbar in the same state hideBottomSheet sets: toolbar_adora visible and
     * adora_text gone.
     */
    private fun hideToolTip() {
        findViewById<View>(R.id.tool_tip).visibility = View.GONE
        findViewById<View>(R.id.toolbar_adora).visibility = View.VISIBLE
        findViewById<android.widget.TextView>(R.id.adora_text).visibility = View.GONE
    }

    fun onClickExitToolTip(view: View) {
        hideToolTip()
    }

    fun onClickSearchBar(view: View) {
        startActivity(Intent(this, SearchActivity::class.java))
    }

    /**
     * Collapsing the sheet fires the state callback, which calls showBottomSheet; hiding it fires
     * hideBottomSheet.
     */
    fun onClickSort(view: View) {
        if (bottomSheet.state == BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * Re-sorts the full schools list by title and hands the new list to the adapter, replacing any
     * distance order.
     */
    fun onClickAlphabeticalOrder(view: View) {
        findViewById<ImageView>(R.id.alphabetical_order_selected_button).setImageResource(R.drawable.ic_sort_button_selected)
        findViewById<ImageView>(R.id.near_me_selected_button).setImageResource(R.drawable.ic_sort_button_unselected)

        onClickCloseBottomSheet(null)

        schoolCardAdapter.filterList(schools.sortedBy { school -> school.title })
    }

    /**
     * The view is nullable so onRequestPermissionsResult can call this without a view.
     */
    fun onClickNearMe(view: View?) {
        findViewById<ImageView>(R.id.alphabetical_order_selected_button).setImageResource(R.drawable.ic_sort_button_unselected)
        findViewById<ImageView>(R.id.near_me_selected_button).setImageResource(R.drawable.ic_sort_button_selected)

        if (GlobalPermissions.getInstance().allPermissionsGranted(
                this,
                locationHelper.REQUIRED_PERMISSIONS
            )
        ) {
            // The sort runs later in the location callback, ascending by distance so the nearest
            // school comes first; the sheet closes right away without waiting.
            locationHelper.getUserLocation(
                { userLocation ->
                    val sortedSchools =
                        schools.sortedBy { school ->
                            locationHelper.getDistance(
                                userLocation,
                                school.latitude.toDouble(),
                                school.longitude.toDouble()
                            )
                        }
                    schoolCardAdapter.filterList(sortedSchools)
                },
                fusedLocationProvider,
                applicationContext
            )

            onClickCloseBottomSheet(null)

        } else {
            // The first tap without permission asks; every later one shows the settings dialog.
            if (!shownAskForLocationDialog) {

                shownAskForLocationDialog = true

                showAskForLocationDialog()
            } else {
                showWeCantFindYouDialog()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only this helper's request code is handled here; other codes pass to the superclass.
        if (requestCode != locationHelper.PERMISSIONS_REQUEST_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }

        // Checks the current permission state rather than grantResults; if it is still denied,
        // nothing further happens here.
        if (GlobalPermissions.getInstance()
                .allPermissionsGranted(this, locationHelper.REQUIRED_PERMISSIONS)
        ) {
            onClickNearMe(null)
        }
    }

    private fun showAskForLocationDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(resources.getString(R.string.ask_for_location_description))
            .setCancelable(true)
            .setPositiveButton(resources.getString(R.string.use_off_campus_button)) { _, _ ->

            }
            .setNegativeButton(resources.getString(R.string.turn_on_location_button)) { _, _ ->
                GlobalPermissions.getInstance().requestPermissions(
                    this,

                    locationHelper.REQUIRED_PERMISSIONS,

                    locationHelper.PERMISSIONS_REQUEST_CODE
                )
            }

        val dialog = builder.create()
        dialog.setTitle(resources.getString(R.string.ask_for_location_title))
        dialog.show()
    }

    private fun showWeCantFindYouDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(resources.getString(R.string.arent_sharing_location_message))
            .setCancelable(true)
            .setPositiveButton(resources.getString(R.string.go_to_settings)) { _, _ ->
                val intent = Intent(Settings.ACTION_SETTINGS)
                startActivityForResult(intent, 0)
            }
            .setNegativeButton(resources.getString(R.string.go_back)) { _, _ ->

            }

        val dialog = builder.create()
        dialog.setTitle(resources.getString(R.string.we_cant_find_you))
        dialog.show()
    }

    /**
     * Calls hideBottomSheet directly so the UI updates without waiting for the state callback; a
     * second call from that callback only sets the same values again.
     */
    fun onClickCloseBottomSheet(view: View?) {
        bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN

        hideBottomSheet()
    }

    private fun hideBottomSheet() {
        // INVISIBLE keeps the overlay's layout space while hiding it; the down arrow on the sort
        // button marks the sheet as closed.
        findViewById<ImageView>(R.id.sort_gray_overlay).visibility = View.INVISIBLE
        findViewById<View>(R.id.toolbar_adora).visibility = View.VISIBLE
        findViewById<android.widget.TextView>(R.id.adora_text).visibility = View.GONE
        findViewById<ClickButtonView>(R.id.sort_button)
            .setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_vector_down_with_left_padding,
                0,
                0,
                0
            )
    }

    private fun showBottomSheet() {
        // The mirror of hideBottomSheet: overlay shown, toolbar_adora swapped for adora_text, and
        // an up arrow on the sort button.
        findViewById<ImageView>(R.id.sort_gray_overlay).visibility = View.VISIBLE
        findViewById<View>(R.id.toolbar_adora).visibility = View.INVISIBLE
        findViewById<android.widget.TextView>(R.id.adora_text).visibility = View.VISIBLE
        findViewById<ClickButtonView>(R.id.sort_button)
            .setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_vector_up_with_left_padding,
                0,
                0,
                0
            )
    }
}
