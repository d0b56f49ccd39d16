/*
 * Lists a tour's stops in a RecyclerView, numbering them from 1 and styling each one as active,
 * finished or pending. Callers drive that state through setActiveStop, markFinishedStop and
 * markNotFinishedStop. Each of these updates the adapter's own fields and asks for only the
 * affected rows to be rebound. Tapping a row passes its feature to the supplied callback.
 */
package com.ralrador.cloud.navigation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralrador.cloud.R
import com.ralrador.cloud.resource.BlodkorvFeature
import com.ralrador.cloud.resource.BlodkorvTour

import java.util.Locale

class NavigationStopListAdapter(
    private val tour: BlodkorvTour,
    private val context: Context,
    private val onClickItem: (BlodkorvFeature) -> Unit) : RecyclerView.Adapter<NavigationStopListAdapter.ViewHolder>()
{

    /**
     * Holds one flag per stop, sized once from the feature count at construction; marked positions
     * must stay within that range.
     */
    private val finishedStopPositions: BooleanArray = BooleanArray(tour.features.size)
    /**
     * A value of -1 means no stop is active yet.
     */
    private var activeStopPosition: Int = -1

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val cell = LayoutInflater.from(parent.context).inflate(R.layout.layout_stop_list_item,
            parent,
            false)

        return ViewHolder(cell)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val stopNumber = holder.itemView.findViewById<TextView>(R.id.stop_list_item_stop_position)
        val stopName = holder.itemView.findViewById<TextView>(R.id.stop_list_item_stop_name)

        // Positions are zero-based, so position 0 is shown as 1.
        stopNumber.text = String.format(Locale.getDefault(), "%d", position + 1)
        stopName.text = tour.features[position].title

        // The active style is checked first, so a finished stop that is also active still looks
        // active.
        if (position == activeStopPosition) {
            stopName.setBackgroundResource(R.drawable.rounded_rectangle_10_school_color)
            stopName.setTextColor(context.resources
                .getColor(R.color.color_main_text_color_with_pressed_state, context.theme))
        } else if (finishedStopPositions[position]) {
            stopName.setBackgroundResource(R.drawable.rounded_rectangle_10_dark)
            stopName.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorLightContrast))
        } else {
            stopName.setBackgroundResource(R.drawable.rounded_rectangle_10_light)
            stopName.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorDarkContrast))
        }

        holder.itemView.setOnClickListener {
            // The lambda captures the position it was bound with, and each rebind replaces the
            // listener.
            onClickItem.invoke(tour.features[position])
        }
    }

    fun setActiveStop(position: Int) {
        // The previously active row is refreshed so it loses its highlight; at -1 there is no such
        // row. Setting the same position again just rebinds that row.
        if (activeStopPosition != -1)
            notifyItemChanged(activeStopPosition)
        activeStopPosition = position
        notifyItemChanged(position)
    }

    fun markFinishedStop(position: Int) {
        // On rebind the row gets the dark style unless it is also the active stop.
        finishedStopPositions[position] = true
        notifyItemChanged(position)
    }

    fun markNotFinishedStop(position: Int) {
        finishedStopPositions[position] = false
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int = tour.features.size
}
