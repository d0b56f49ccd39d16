/*
 * Shows each tag as a selectable choice and reports which tags are selected. Selection state is
 * held by the SelectableAdapter base, which is created with the tag count. Tapping a row toggles
 * its selection, and getSelectedTagIds maps the selected positions back to tag ids.
 */
package com.ralrador.cloud.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.R
import com.ralrador.cloud.resource.BlodkorvTag
import com.ralrador.cloud.view.SelectableView
import java.io.Serializable

class QuestionAnswerAdapter(private val tags: List<BlodkorvTag>) : SelectableAdapter<QuestionAnswerAdapter.SelectableViewHolder>(tags.size), Serializable {

    /** A simple ViewHolder for this Adapter. */
    class SelectableViewHolder(selectableView: SelectableView) : RecyclerView.ViewHolder(selectableView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectableViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_questionnaire_choice, parent, false) as SelectableView
        return SelectableViewHolder(v)
    }

    override fun onBindViewHolder(holder: SelectableViewHolder, position: Int) {
        // Recycled views keep their old activated state, so it is set from the current selection
        // on every bind.
        holder.itemView.isActivated = isSelected(position)

        val answerTag = tags[position]
        holder.itemView.tag = answerTag.id
        (holder.itemView as TextView).text = answerTag.title
        holder.itemView.setOnClickListener {
            // The view is updated right after toggling, so the row changes on screen without an
            // adapter notify.
            toggleSelection(position)
            holder.itemView.isActivated = isSelected(position)
        }
    }

    override fun getItemCount(): Int {
        return tags.size
    }

    fun getSelectedTagIds(): List<Int> {
        // Each selected position is used as an index into tags, so it must be below tags.size. The
        // ids come back in the order of selectedPositions.
        return selectedPositions.map { index -> tags[index] }.map { tag -> tag.id }
    }
}
