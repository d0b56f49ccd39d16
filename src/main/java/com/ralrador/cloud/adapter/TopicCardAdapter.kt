/*
 * Shows sections as cards 80% of the display wide, each with a title and preview. Binding records
 * each card view by position in topicCardList so changeTopicCardBackground can switch that card
 * between the blue and plain shadow while something plays. Tapping a card opens
 * TopicExpansionActivity with the whole section list, the tapped position and the feature image
 * and titles. The context used to start it is set in onCreateViewHolder, before any card can be
 * tapped.
 */
package com.ralrador.cloud.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.R
import com.ralrador.cloud.content.TopicExpansionActivity
import com.ralrador.cloud.resource.BlodkorvImage
import com.ralrador.cloud.resource.BlodkorvSection
import java.io.Serializable

class TopicCardAdapter(private val sections: List<BlodkorvSection>, private val featureImage: BlodkorvImage, private val featureTitle: String, private val areaTitle: String, private val activityContext : Context) : RecyclerView.Adapter<TopicCardAdapter.ViewHolder>() {
    /**
     * Set on each holder creation; click listeners exist only on created cards, so it is set
     * before any listener runs.
     */
    private lateinit var context : Context
    /**
     * Maps adapter position to the card view last bound there; positions without a bound card have
     * no entry.
     */
    private var topicCardList: MutableMap<Int, View> = mutableMapOf()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val topicCard = LayoutInflater.from(parent.context).inflate(R.layout.layout_topic_card, parent, false)

        context = parent.context

        // Metrics come from the parent's context cast to Activity, so the list must live in an
        // Activity; on a 1080 px wide display each card is (1080 * 0.80).toInt() = 864 px wide.
        val displayMetrics = DisplayMetrics()
        (parent.context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = (displayMetrics.widthPixels * 0.80).toInt() // Each card takes 80% of the screen width.

        // MATCH_PARENT makes each card as tall as the list.
        topicCard.layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT)

        return ViewHolder(topicCard)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Bound views are recorded by position so changeTopicCardBackground can restyle a card
        // later. A recycled view is dropped from the position it showed before.
        topicCardList.values.remove(holder.itemView)
        // Example: a view bound at 0 and later rebound at 5 loses key 0 in the removal above and
        // is stored under 5.
        topicCardList[position] = holder.itemView

        holder.itemView.findViewById<TextView>(R.id.topic_card_title).text = sections[position].title
        holder.itemView.findViewById<TextView>(R.id.topic_card_preview).text = sections[position].body

        holder.itemView.setOnClickListener {
            val expansionActivityIntent = Intent(context, TopicExpansionActivity::class.java)
            // The whole list is passed, so the expansion screen gets every section and not only
            // the tapped one.
            expansionActivityIntent.putExtra("sections", sections as Serializable)
            // This is the position from the bind, the tapped card's index into sections.
            expansionActivityIntent.putExtra("position", position)
            expansionActivityIntent.putExtra("featureImage", featureImage as Serializable)
            expansionActivityIntent.putExtra("featureTitle", featureTitle)
            expansionActivityIntent.putExtra("areaTitle", areaTitle)
            context.startActivity(expansionActivityIntent)
        }
    }

    override fun getItemCount(): Int {
        return sections.size
    }

    /**
     * While playing, the card gets the blue shadow background; otherwise it gets the plain shadow.
     * A card that is not bound at the moment is left as it is.
     */
    fun changeTopicCardBackground(position: Int, playing: Boolean) {
        if(playing) {
            topicCardList[position]?.setBackground(activityContext.getDrawable(R.drawable.blue_shadow))
        } else {
            topicCardList[position]?.setBackground(activityContext.getDrawable(R.drawable.shadow))
        }
    }
}
