/*
 * Shows a list of features as cards, each with a title, a horizontal tag strip, its first image
 * and an add button that toggles that row's selection in SelectableAdapter, which is sized by the
 * feature count. Binding a row wires a tap on the card to onClickFeatureCallback with that
 * feature. It wires the add button to toggle the selection, restyle the row and fire
 * onClickAddCallback. applyStyle reads the selection to switch the icon and the tint overlays, and
 * it runs both at the end of each bind and after every toggle.
 */
package com.ralrador.cloud.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralrador.cloud.R
import com.ralrador.cloud.resource.BlodkorvFeature
import com.ralrador.cloud.resource.GlobalData

import java.util.function.Consumer

/**
 * features is indexed by adapter position, so its size must match the count passed to
 * SelectableAdapter, or binding a position past its end would throw.
 */
class AddStopsAdapter(val features: List<BlodkorvFeature>,
                      private val onClickAddCallback: Consumer<Void?>,
                      private val onClickFeatureCallback: Consumer<BlodkorvFeature>)
    : SelectableAdapter<AddStopsAdapter.ViewHolder>(features.size) {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.add_feature, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.isActivated = isSelected(position)

        val feature = features.get(position)
        val featureName: TextView = holder.itemView.findViewById(com.ralrador.cloud.mobile.university.washu.R.id.tour_stop_name)
        featureName.text = feature.title

        val taglist: RecyclerView = holder.itemView.findViewById(R.id.tag_list)
        // Both branches set the adapter, so a recycled row never keeps the tag list of the feature
        // it showed before.
        if(feature.tags.isNotEmpty()) {
            taglist.adapter = TagListAdapter(feature.tags, TagListAdapter.UMBRA_DARK)
            taglist.layoutManager = LinearLayoutManager(holder.itemView.context, RecyclerView.HORIZONTAL, false)
        } else {
            taglist.adapter = null
        }

        holder.itemView.findViewById<CardView>(R.id.add_stop_card_view)
                   .setOnClickListener {
                       onClickFeatureCallback.accept(feature)
                   }

        val addButton = holder.itemView.findViewById<ImageView>(R.id.add_tour_stop_button)
        // position is captured at bind time, so the toggle applies to this row's bound index, and
        // applyStyle then restyles only this row without notifying the adapter.
        addButton.setOnClickListener {
            toggleSelection(position)
            applyStyle(holder, position)
            // The add callback carries no value; it only signals a change in selection
            onClickAddCallback.accept(null)
        }

        // Only the first image is shown; the bitmap is set from the withImage callback, unless
        // the row has been bound to another feature meanwhile.
        holder.itemView.findViewById<ImageView>(R.id.tour_stop_image).setImageBitmap(null)
        if (feature.images.isNotEmpty()) {
            GlobalData.getInstance(holder.itemView.context.applicationContext)
                .withImage(feature.images[0]) {
                    bm -> if (holder.layoutPosition == position) holder.itemView.findViewById<ImageView>(R.id.tour_stop_image).setImageBitmap(bm)
                }
        }

        applyStyle(holder, position)
    }

    /**
     * Selected rows get the unadd icon, the tint at 0.7 alpha and a fully opaque border;
     * unselected rows get the add icon with both overlays hidden at alpha 0.
     */
    fun applyStyle(holder: ViewHolder, position: Int) {
        val addButton = holder.itemView.findViewById<ImageView>(R.id.add_tour_stop_button)
        if (isSelected(position)) {
            addButton.setImageDrawable(holder.itemView.context.getDrawable(R.drawable.ic_unadd_stop))
            holder.itemView.findViewById<ImageView>(R.id.background_tint).alpha = .7f
            holder.itemView.findViewById<ImageView>(R.id.background_tint_border).alpha = 1f;
        }
        else {
            addButton.setImageDrawable(holder.itemView.context.getDrawable(R.drawable.ic_add_stop))
            holder.itemView.findViewById<ImageView>(R.id.background_tint).alpha = 0f
            holder.itemView.findViewById<ImageView>(R.id.background_tint_border).alpha = 0f;
        }

        holder.itemView.setActivated(isSelected(position))
    }
}
