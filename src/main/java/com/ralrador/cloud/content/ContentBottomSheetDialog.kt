/*
 * Shows one feature's title, summary and tags in a bottom sheet dialog, all filled in while the
 * dialog is constructed. Callers can hide the read-more and remove buttons at construction.
 * Otherwise they can wire those buttons afterwards through the two setters, whose callbacks
 * receive this dialog's feature.
 */
package com.ralrador.cloud.content

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.R
import com.ralrador.cloud.adapter.TagListAdapter
import com.ralrador.cloud.resource.BlodkorvFeature
import com.ralrador.cloud.view.ClickButtonView
import com.google.android.material.bottomsheet.BottomSheetDialog

class ContentBottomSheetDialog(
    context: Context,
    val feature: BlodkorvFeature,
    hideButtons: Boolean
) : BottomSheetDialog(context) {
    init {
        // set layout
        setContentView(R.layout.layout_content_bottom_sheet)

        // The !! calls mean the layout must contain each of these ids; a missing view throws while
        // the dialog is being constructed.
        findViewById<TextView>(R.id.feature_title)!!.apply {
            text = feature.title
        }
        findViewById<AppCompatTextView>(R.id.feature_tldr)!!.apply {
            text = feature.tldr
        }
        // Tags scroll horizontally in a single row and use the UMBRA_LIGHT style of
        // TagListAdapter.
        findViewById<RecyclerView>(R.id.tags)!!.apply {
            adapter = TagListAdapter(feature.tags, TagListAdapter.UMBRA_LIGHT)
            layoutManager = LinearLayoutManager(context).apply {
                orientation = RecyclerView.HORIZONTAL
            }
        }

        // the action buttons are visible unless hiding is requested
        if (hideButtons) {
            findViewById<ClickButtonView>(R.id.read_more_button)!!.visibility = View.GONE
            findViewById<ClickButtonView>(R.id.remove_stop_button)!!.visibility = View.GONE
        }
    }

    /**
     * The callback receives the feature this dialog was built with. Because of the safe call, no
     * listener is attached if the button view is not found.
     */
    fun setOnClickRemove(onClick: (BlodkorvFeature) -> Unit) {
        findViewById<ClickButtonView>(com.ralrador.cloud.mobile.university.washu.R.id.remove_stop_button)?.apply {
            setOnClickListener { onClick(feature) }
        }
    }

    /**
     * Works like setOnClickRemove, but for the read-more button; it has to be called after
     * construction, since init sets no listeners.
     */
    fun setOnClickReadMore(onClick: (BlodkorvFeature) -> Unit) {
        findViewById<ClickButtonView>(com.ralrador.cloud.mobile.university.washu.R.id.read_more_button)?.apply {
            setOnClickListener { onClick(feature) }
        }
    }
}
