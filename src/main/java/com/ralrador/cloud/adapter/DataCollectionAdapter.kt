/*
 * Shows questionnaire choices, one per tag id, each labelled through TAG_MAP. Tapping a choice
 * toggles its position in SelectableAdapter and updates its activated look, and getSelectedTagIds
 * turns the selected positions back into tag ids.
 */
package com.ralrador.cloud.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralrador.cloud.R
import com.ralrador.cloud.view.SelectableView

class DataCollectionAdapter(private val tagIds: IntArray) : SelectableAdapter<DataCollectionAdapter.SelectableViewHolder>(tagIds.size) {
    class SelectableViewHolder(selectableView: SelectableView) : RecyclerView.ViewHolder(selectableView)

    val PROSPECTIVE_STUDENT_KEY = 1

    /**
     * An id with no entry here gives a null label, which the TextView shows as empty.
     */
    val TAG_MAP = mapOf(
        1 to "Prospective Student",
        2 to "Parent/Guardian",
        3 to "Current Student/Alum",
        4 to "Visitor",
        5 to "Other"
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectableViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_questionnaire_choice, parent, false)
        // The layout's root view must be a SelectableView, or this cast throws.
        return SelectableViewHolder(v as SelectableView)
    }

    override fun onBindViewHolder(holder: SelectableViewHolder, position: Int) {
        holder.itemView.isActivated = isSelected(position)

        val tag = TAG_MAP[tagIds[position]]
        holder.itemView.tag = position
        (holder.itemView as TextView) .text = tag
        holder.itemView.setOnClickListener {
            toggleSelection(position)
            (holder.itemView as TextView).isActivated = isSelected(position);
        }
    }

    override fun getItemCount(): Int {
        return tagIds.size
    }

    /**
     * Maps the selected positions back to ids: with tagIds [1, 3, 5] and positions 0 and 2
     * selected, the result is [1, 5].
     */
    fun getSelectedTagIds(): List<Int> {
        return getSelectedPositions().map { tagIds[it] };
    }
}
