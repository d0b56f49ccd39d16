/*
 * Binds each area to a row showing its title, tldr, emoji, an audio button and a horizontal list
 * of the area's sections. The audio button passes its position to startAudio on activityContext,
 * so that context must be a NewFullContentActivity or the cast fails on the first tap. Binding
 * also records the row's audio button and its TopicCardAdapter in two maps keyed by position.
 * changeAudioButton and getTopicCardAdapter read those maps, so they can only reach rows that have
 * been bound at least once.
 */
package com.ralrador.cloud.adapter

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.R
import com.ralrador.cloud.content.NewFullContentActivity
import com.ralrador.cloud.resource.BlodkorvArea
import com.ralrador.cloud.resource.BlodkorvImage

class NewAreaAdapter(private val areas: List<BlodkorvArea>, private val featureImage: BlodkorvImage, private val featureTitle: String, private val activityContext: Context) : RecyclerView.Adapter<NewAreaAdapter.ViewHolder>() {

    /**
     * Keyed by adapter position so changeAudioButton can reach a row's button without going
     * through the RecyclerView. A recycled button is dropped from the position it showed before.
     */
    private var audioButtonList: MutableMap<Int, ImageView>
    private var topicCardAdapterList: MutableMap<Int, TopicCardAdapter>

    init {
        audioButtonList = mutableMapOf()
        topicCardAdapterList = mutableMapOf()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_new_full_content_area, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<AppCompatTextView>(R.id.area_title).text = areas[position].title
        holder.itemView.findViewById<AppCompatTextView>(R.id.area_tldr).text = areas[position].tldr
        holder.itemView.findViewById<AppCompatTextView>(R.id.area_emoji).text = areas[position].emoji

        // This flag is local to one bind and captured by the click listener below, so every rebind
        // starts with clicks enabled.
        var ignoreClicks: Boolean = false

        // if there's no tldr, remove the TextView
        if (areas[position].tldr.isEmpty()) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.area_tldr).visibility = View.GONE
        } else {
            holder.itemView.findViewById<AppCompatTextView>(R.id.area_tldr).visibility = View.VISIBLE
        }

        holder.itemView.findViewById<ImageView>(R.id.area_audio_button).setOnClickListener {
            // After a tap, further taps on this row are ignored for 1000 ms, so a quick double tap
            // calls startAudio only once.
            if (!ignoreClicks) {
                ignoreClicks = true
                (activityContext as NewFullContentActivity).startAudio(position)
                Handler().postDelayed({
                    ignoreClicks = false
                }, 1000)
            }
        }
        audioButtonList.values.remove(holder.itemView.findViewById<ImageView>(R.id.area_audio_button))
        audioButtonList[position] = holder.itemView.findViewById(R.id.area_audio_button)


        holder.itemView.findViewById<RecyclerView>(R.id.area_sections).apply {
            layoutManager = LinearLayoutManager(holder.itemView.context, RecyclerView.HORIZONTAL, false)
            // A new TopicCardAdapter is built on every bind and replaces whatever the map held for
            // this position.
            adapter = TopicCardAdapter(areas[position].sections, featureImage, featureTitle, areas[position].title, activityContext)
            topicCardAdapterList[position] = adapter as TopicCardAdapter
        }
    }

    override fun getItemCount(): Int {
        return areas.size
    }

    /**
     * Playing shows the playing icon with no background, and not playing restores the other icon
     * and the rounded_shadow background. For a position with no recorded button, the safe calls
     * make this do nothing.
     */
    fun changeAudioButton(position: Int, playing: Boolean) {
        if (playing) {
            audioButtonList[position]?.setImageResource(R.drawable.ic_audio_playing)
            audioButtonList[position]?.background = null
        } else {
            audioButtonList[position]?.setImageResource(R.drawable.ic_audio_not_playing)
            audioButtonList[position]?.background = activityContext.getDrawable(R.drawable.rounded_shadow)
        }

    }

    /**
     * Returns null for a position that has never been bound.
     */
    fun getTopicCardAdapter(position: Int): TopicCardAdapter? {
        return topicCardAdapterList[position]
    }

}
