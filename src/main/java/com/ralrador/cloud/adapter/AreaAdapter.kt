/*
 * Binds each area to a card with its title, its summary text and a nested vertical list of its
 * sections, which SectionDrawerAdapter builds from that area's section list.
 */
package com.ralrador.cloud.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralrador.cloud.R
import com.ralrador.cloud.resource.BlodkorvArea

class AreaAdapter(private val areas: List<BlodkorvArea>)
    : RecyclerView.Adapter<AreaAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_full_content_area, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<AppCompatTextView>(R.id.area_title)
            .apply { text = areas[position].title }
        holder.itemView.findViewById<AppCompatTextView>(R.id.area_tldr)
            .apply { text = areas[position].tldr }

        // A new layout manager and a new SectionDrawerAdapter are set on every bind, so a recycled
        // card always shows the sections of the area at this position.
        holder.itemView.findViewById<RecyclerView>(R.id.area_sections)
            .apply { layoutManager = LinearLayoutManager(holder.itemView.context) }
        holder.itemView.findViewById<RecyclerView>(R.id.area_sections)
            .apply { adapter = SectionDrawerAdapter(areas[position].sections) }
    }

    /**
     * There is one card per area, so an empty list shows nothing.
     */
    override fun getItemCount(): Int {
        return areas.size
    }
}
