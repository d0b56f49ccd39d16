/*
 * Full-screen pager that swipes through media. The launching intent carries a start position and
 * either a feature, whose images and then videos become pages, or a plain list of images. onCreate
 * chooses the matching adapter, and the back key steps one page left before leaving.
 */
package com.ralrador.cloud.media_carousel

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.ralrador.cloud.R
import com.ralrador.cloud.resource.BlodkorvFeature
import com.ralrador.cloud.resource.BlodkorvImage
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlin.properties.Delegates

class MediaCarouselActivity : FragmentActivity() {

    private var feature: BlodkorvFeature? = null
    private var imagesList: List<BlodkorvImage>? = null
    /**
     * Must be set before it is read, because the delegate throws on a read before the assignment
     * in onCreate.
     */
    private var position by Delegates.notNull<Int>()
    private lateinit var viewPager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_carousel)
        viewPager = findViewById(R.id.pager)

        feature = intent.getSerializableExtra("feature") as BlodkorvFeature?

        position = intent.getSerializableExtra("position") as Int
        // A feature takes priority, and the images list is read only when no feature was passed.
        if (feature != null) {
            val pagerAdapter = ScreenSlidePagerAdapter(this)
            viewPager.adapter = pagerAdapter
        } else {
            imagesList = intent.getSerializableExtra("imagesList") as List<BlodkorvImage>
            val pagerAdapter = ScreenSlidePagerAdapterWithoutFeature(this)
            viewPager.adapter = pagerAdapter
        }

        // Opens on the page the caller asked for.
        viewPager.currentItem = position

        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        // Each tab gets empty text, so the strip shows one unlabeled tab per page.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = ""
        }.attach()

    }

    override fun onBackPressed() {
        if (viewPager.currentItem == 0) {
            super.onBackPressed()
        } else {
            viewPager.currentItem = viewPager.currentItem-1
        }
    }

    fun onClickExitExpandMedia(view: View) {
        // Calls the parent's back handling directly, so the activity closes from any page without
        // stepping back.
        super.onBackPressed()
    }

    private inner class ScreenSlidePagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        override fun getItemCount(): Int = feature!!.images.size + feature!!.videos.size

        // Images come first, followed by the videos
        override fun createFragment(position: Int): Fragment {
            val fragment: Fragment
            val totalImageSize = feature!!.images.size
            // With 3 images and 2 videos there are 5 pages. Position 4 is not below 3, so it shows
            // video 4 - 3 = 1.
            if (position < totalImageSize) {
                 var image = feature!!.images[position]
                 fragment = CarouselPageFragmentImage(image)
            }
            else {
                val video = feature!!.videos[position - totalImageSize]
                fragment = CarouselPageFragmentVideo(video)
            }
            return fragment
        }
    }

    private inner class ScreenSlidePagerAdapterWithoutFeature(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        override fun getItemCount(): Int = imagesList!!.size

        override fun createFragment(position: Int): Fragment {
            return CarouselPageFragmentImage(imagesList!![position])
        }
    }
}
