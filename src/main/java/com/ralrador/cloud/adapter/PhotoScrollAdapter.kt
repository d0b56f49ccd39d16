/*
 * Shows a list of images, each loaded through GlobalData into its row. Tapping an image opens
 * MediaCarouselActivity with the feature, a start position and the image list.
 */
package com.ralrador.cloud.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.R
import com.ralrador.cloud.media_carousel.MediaCarouselActivity
import com.ralrador.cloud.resource.BlodkorvFeature
import com.ralrador.cloud.resource.BlodkorvImage
import com.ralrador.cloud.resource.GlobalData
import java.util.ArrayList

class PhotoScrollAdapter(private val images: List<BlodkorvImage>, private val context: Context, private val feature: BlodkorvFeature?): RecyclerView.Adapter<PhotoScrollAdapter.ViewHolder>() {

    /**
     * Set in onCreateViewHolder, which runs before any holder can be bound or tapped, so the click
     * listener always finds it set.
     */
    private lateinit var parentContext: Context

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_image_scroll, parent, false)
        parentContext = parent.context
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val imageView = holder.itemView.findViewById<ImageView>(R.id.image_for_scroll)
        GlobalData.getInstance(context)
                .withImage(images[position]) { bitmap: Bitmap -> imageView.setImageBitmap(bitmap) }

        holder.itemView.setOnClickListener {
            val intent = Intent(parentContext, MediaCarouselActivity::class.java).apply {
                putExtra("feature", feature)
                // With a feature the position is shifted by one. Tapping the third image (position
                // 2) sends 3 when a feature is present and 2 when it is null.
                if (feature == null) {
                    putExtra("position", position)
                } else {
                    putExtra("position", position+1)
                }
                // The ArrayList constructor copies the list into a concrete Serializable type that
                // putExtra accepts.
                putExtra("imagesList", ArrayList(images))
            }
            parentContext.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return images.size
    }
}
