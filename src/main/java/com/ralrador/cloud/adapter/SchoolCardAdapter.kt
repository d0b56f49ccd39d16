/*
 * Shows schools as cards in a RecyclerView, with one of two layouts fixed by the gallery flag at
 * construction. Binding sets the title and, in gallery mode, the upper-cased location and
 * illustration, otherwise the logo; each image is set in a callback passed to
 * GlobalData.withImage. Tapping a card opens the school's details with the school as an extra, or
 * a no-connection screen when Lib.checkIfInternet is false. filterList swaps the adapter's own
 * list contents and redraws every card.
 */
package com.ralrador.cloud.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.Lib
import com.ralrador.cloud.R
import com.ralrador.cloud.activity.NoConnectionActivity
import com.ralrador.cloud.aggregate.AboutSchoolActivity
import com.ralrador.cloud.resource.BlodkorvSchool
import com.ralrador.cloud.resource.GlobalData
import java.io.Serializable

class SchoolCardAdapter(schools: List<BlodkorvSchool>, gallery: Boolean) : RecyclerView.Adapter<SchoolCardAdapter.ViewHolder>() {
    /**
     * toMutableList makes a separate list, so filterList can clear and refill it without changing
     * the list the caller passed in.
     */
    private var schoolList: MutableList<BlodkorvSchool> = schools.toMutableList()
    private val gallery: Boolean = gallery

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /*--- Functions ---------------------------------------------------------------------------------------*/

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val schoolCard : View
        /**
         * The flag never changes, so every card uses the same layout and viewType is ignored.
         */
        return if(gallery) {
            schoolCard = LayoutInflater.from(parent.context)
                .inflate(R.layout.school_card_gallery_page, parent, false)
            ViewHolder(schoolCard)
        } else {
            schoolCard = LayoutInflater.from(parent.context)
                .inflate(R.layout.school_card_search_page, parent, false)
            ViewHolder(schoolCard)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val schoolName : TextView = holder.itemView.findViewById(R.id.school_card_school_name)
        schoolName.text = schoolList[position].title

        // The two layouts have different views: only the gallery card has location and
        // illustration ids, and only the search card has the logo id.
        if (gallery){
            val schoolLocation : TextView = holder.itemView.findViewById(R.id.school_card_school_location)
            schoolLocation.text = schoolList[position].location.toUpperCase()

            GlobalData.getInstance(holder.itemView.context.applicationContext).withImage(schoolList[position].homepage_illustration) { image ->
                holder.itemView.findViewById<ImageView>(R.id.school_card_image).setImageBitmap(image)
            }
        } else {
            GlobalData.getInstance(holder.itemView.context.applicationContext).withImage(schoolList[position].logo) { image ->
                holder.itemView.findViewById<ImageView>(R.id.school_card_search_school_logo).setImageBitmap(image)
            }
        }

        // The listener keeps the position from this bind; notifyDataSetChanged in filterList
        // rebinds all cards, so positions match the new list.
        holder.itemView.setOnClickListener {
            val intent : Intent
            if (!Lib.checkIfInternet(it.context.applicationContext)) {
                intent = Intent(it.context, NoConnectionActivity::class.java)
                it.context.startActivity(intent)
            } else {
                intent = Intent(it.context, AboutSchoolActivity::class.java)
                // The cast picks the Serializable overload of putExtra.
                intent.putExtra("school", schoolList[position] as Serializable)
                it.context.startActivity(intent)
            }
        }
    }

    override fun getItemCount(): Int {
        return schoolList.size
    }

    fun filterList(filteredList: List<BlodkorvSchool>) {
        // Clearing and refilling keeps the same list object that onBindViewHolder and getItemCount
        // read.
        schoolList.clear()
        schoolList.addAll(filteredList)
        notifyDataSetChanged()
    }
}
