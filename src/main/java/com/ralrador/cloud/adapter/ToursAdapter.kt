/*
 * Shows a list of tours as cards, each with a title, a short summary and an image fetched through
 * GlobalData. onCreateViewHolder inflates one card per row, and onBindViewHolder fills it and sets
 * its click handler. A tap opens LoaderActivity for that tour, or NoConnectionActivity when
 * Lib.checkIfInternet returns false. The tour count is also passed to SelectableAdapter at
 * construction.
 */
package com.ralrador.cloud.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.Lib
import com.ralrador.cloud.R
import com.ralrador.cloud.activity.LoaderActivity
import com.ralrador.cloud.activity.NoConnectionActivity
import com.ralrador.cloud.resource.BlodkorvTour
import com.ralrador.cloud.resource.GlobalData
import com.google.android.material.textview.MaterialTextView

class ToursAdapter(private val tours: List<BlodkorvTour>): SelectableAdapter<ToursAdapter.SelectableViewHolder>(tours.size) {

    private lateinit var context: Context

    class SelectableViewHolder(selectableView: ConstraintLayout) : RecyclerView.ViewHolder(selectableView)

    override fun onBindViewHolder(holder: SelectableViewHolder, position: Int) {
        val tour = this.tours[position]

        with (holder.itemView) {

            val title = findViewById<MaterialTextView>(R.id.tour_card_title)
            title.text = tour.title

            val tldr = findViewById<MaterialTextView>(R.id.tour_card_tldr)
            tldr.text = tour.tldr

            // Setup image; a recycled row drops the image it showed, and a late image for the
            // tour the row showed before is ignored.
            val imageUrl = tour.image
            findViewById<AppCompatImageView>(R.id.tour_card_image).setImageBitmap(null)
            if(imageUrl != null) {
                // The shared GlobalData instance is looked up with the application context, not
                // the row's own context.
                GlobalData.getInstance(holder.itemView.context.applicationContext).withImage(imageUrl) { bitmap ->
                    val image = findViewById<AppCompatImageView>(R.id.tour_card_image)
                    // Example: a row bound at position 3 and then rebound at 10 has layoutPosition
                    // 10, so the late bitmap for position 3 is dropped.
                    if (holder.layoutPosition == position) image.setImageBitmap(bitmap)
                }
            }
        }

        /**
         * The listener captures this bind's tour, so each rebind replaces it with a listener for
         * the new tour.
         */
        holder.itemView.setOnClickListener{ v ->
            val connected = Lib.checkIfInternet(v.context)
            if (!connected) {
                Intent(v.context, NoConnectionActivity::class.java).also {
                    v.context.startActivity(it)
                }
            } else {
                // Get tour id
                val tourId = tour.id

                Intent(v.context, LoaderActivity::class.java).also {
                    // LoaderActivity gets the "curated" flag set to true and the tour's id under
                    // "tourId".
                    it.putExtra("curated", true)
                    it.putExtra("tourId", tourId)
                    v.context.startActivity(it)
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectableViewHolder {
        // The cast fails unless the layout's root is a ConstraintLayout; passing false leaves
        // attaching the view to RecyclerView.
        val cl = LayoutInflater.from(parent.context).inflate(R.layout.layout_tour_card, parent, false) as ConstraintLayout

        this.context = parent.context

        return SelectableViewHolder(cl)
    }

    override fun getItemCount(): Int {
        return this.tours.size
    }

}
