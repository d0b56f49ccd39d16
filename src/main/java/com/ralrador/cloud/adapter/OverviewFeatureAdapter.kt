/*
 * Lists a tour's features, one row each, with the feature's title, a horizontal list of its tags
 * and its first image. Images are requested from GlobalData and arrive through callbacks. A tap on
 * a row reports the row's position to onClickItem.
 */
package com.ralrador.cloud.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.R
import com.ralrador.cloud.resource.BlodkorvTour
import com.ralrador.cloud.resource.GlobalData

class OverviewFeatureAdapter(private val tour: BlodkorvTour, private val onClickItem: (position: Int) -> Unit, private val onClickItemDelete: (position: Int) -> Unit): RecyclerView.Adapter<OverviewFeatureAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.overview_feature, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val feature = tour.features[position]

        holder.itemView.findViewById<TextView>(com.ralrador.cloud.mobile.university.washu.R.id.tour_stop_name).text = feature.title
        holder.itemView.findViewById<RecyclerView>(R.id.tag_list).apply {
            // The tags go in a horizontal nested list in the dark style.
            adapter = TagListAdapter(tour.features[position].tags, TagListAdapter.UMBRA_DARK)
            layoutManager = LinearLayoutManager(holder.itemView.context, RecyclerView.HORIZONTAL, false)
        }

        holder.itemView.setOnClickListener {
            // layoutPosition is read when the tap happens rather than when the row is bound, so it
            // reflects any moves of the row since binding.
            onClickItem(holder.layoutPosition)
        }


        val imageView = holder.itemView.findViewById<ImageView>(com.ralrador.cloud.mobile.university.washu.R.id.tour_stop_image)
        // A feature with no images shows none, and a late image for the feature the row showed
        // before is ignored.
        imageView.setImageBitmap(null)
        if (tour.features[position].images.isNotEmpty()) {
            GlobalData.getInstance(holder.itemView.context.applicationContext).withImage(tour.features[position].images[0])
            { bitmap: Bitmap -> if (holder.layoutPosition == position) imageView.setImageBitmap(bitmap) }
            // The large version of the same first image is requested too, but the callback does
            // nothing with the bitmap it gets.
            GlobalData.getInstance(holder.itemView.context.applicationContext).withLargeImage(tour.features[position].images[0])
            { bitmap: Bitmap -> }
        }

    }

    override fun getItemCount(): Int {
        return tour.features.size
    }

    fun onTourShrink(featureIdsNew: IntArray) {
    }
}
