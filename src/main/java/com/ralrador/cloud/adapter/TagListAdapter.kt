/*
 * Shows tag titles as text items, using a light or dark tag layout chosen by umbra. The
 * constructor rejects any umbra other than the two constants, so for a built adapter the layout
 * choice never reaches its else branch.
 */
package com.ralrador.cloud.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.R
import com.ralrador.cloud.resource.BlodkorvTag

class TagListAdapter(private val tags: List<BlodkorvTag>, private val umbra: Int) : RecyclerView.Adapter<TagListAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    init {
        if(umbra != UMBRA_DARK && umbra != UMBRA_LIGHT) {
            throw IllegalArgumentException("Illegal value of umbra.")
        }
    }

    companion object {
        /**
         * The only accepted umbra values are 0 for light and 1 for dark.
         */
        const val UMBRA_LIGHT : Int = 0
        const val UMBRA_DARK : Int = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val tagLayout : Int = when(umbra) {
            UMBRA_LIGHT -> R.layout.layout_tag_light
            UMBRA_DARK -> R.layout.layout_tag_dark
            else -> throw IllegalStateException("Illegal value of umbra.")
        }
        val item : View = LayoutInflater.from(parent.context).inflate(tagLayout, parent, false)
        return ViewHolder(item)
    }

    /**
     * The cast requires the root view of both tag layouts to be a TextView.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder.itemView as TextView).setText(tags[position].title)
    }

    override fun getItemCount(): Int {
        return tags.size
    }
}
