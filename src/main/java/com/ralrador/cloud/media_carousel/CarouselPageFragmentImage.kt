/*
 * Carousel page that shows one image, loaded as a large bitmap through GlobalData and placed in
 * the inflated layout's image view.
 */
package com.ralrador.cloud.media_carousel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import com.ralrador.cloud.R
import com.ralrador.cloud.resource.BlodkorvImage
import com.ralrador.cloud.resource.GlobalData

/** The image travels in the arguments, so the system can make the page again after a restart. */
class CarouselPageFragmentImage() : Fragment() {
    constructor(image: BlodkorvImage) : this() {
        arguments = Bundle().apply { putSerializable("image", image) }
    }

    /**
     * Read back from the arguments on each access. The !! throws if the page was made with the
     * no-argument constructor and never given arguments.
     */
    val image: BlodkorvImage get() = arguments!!.getSerializable("image") as BlodkorvImage

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val imageView: View = inflater.inflate(R.layout.activity_image, container, false)
        val featureImage = imageView.findViewById<AppCompatImageView>(com.ralrador.cloud.mobile.university.washu.R.id.feature_image)
        // The image view is filled only when this callback delivers the bitmap.
        GlobalData.getInstance(context?.applicationContext).withLargeImage(image) { bitmap ->
            featureImage.setImageBitmap(bitmap)
        }
        return imageView
    }
}
