/*
 * Shows one feature of a tour as a full detail page. newInstance packs the tour, the feature's
 * index and an on-campus flag into the fragment arguments, and onCreate reads them back.
 * onCreateView then builds the title, summary, tags, header image, extra-image scroll, area list
 * and accessibility markers from that one feature. The area adapter is kept in a field so the two
 * update methods can change audio buttons and topic cards after the view exists. Building the view
 * also requests the next feature's images ahead of time.
 */
package com.ralrador.cloud.content

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralrador.cloud.R
import com.ralrador.cloud.adapter.NewAreaAdapter
import com.ralrador.cloud.adapter.PhotoScrollAdapter
import com.ralrador.cloud.adapter.TagListAdapter
import com.ralrador.cloud.resource.BlodkorvTour
import com.ralrador.cloud.resource.GlobalData
import com.ralrador.cloud.view.HorizontalRuleView

import java.util.function.Consumer

import kotlin.properties.Delegates

class NewFullContentFragment : Fragment() {
    private lateinit var tour: BlodkorvTour
    private var featureIndex: Int by Delegates.notNull()
    private var onCampus: Boolean by Delegates.notNull()
    /**
     * Stays null until onCreateView finds a feature with at least one area, so the update methods
     * below do nothing before that or for features without areas.
     */
    private var areaAdapter: NewAreaAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must be set, as newInstance does, before this runs; when they are missing,
        // tour, featureIndex and onCampus stay unset and onCreateView throws on its first read of
        // tour.
        arguments?.let {
            tour = it.getSerializable("tour") as BlodkorvTour
            featureIndex = it.getInt("featureIndex")
            onCampus = it.getBoolean("onCampus")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // featureIndex must be a valid position in tour.features, or this throws.
        val feature = tour.features[featureIndex]
        val view = inflater.inflate(R.layout.new_fragment_full_content, container, false)
        val title = view.findViewById<AppCompatTextView>(R.id.feature_title)
        title.text = feature.title
        val tldr = view.findViewById<AppCompatTextView>(R.id.feature_tldr)
        tldr.text = feature.tldr
        //Changes layout margin if there are no areas and the image is the only one.
        if (feature.images.size == 1 && (feature.areas == null || feature.areas.isEmpty())) {
            val params = view.findViewById<AppCompatTextView>(R.id.feature_tldr)
                .layoutParams as LinearLayout.LayoutParams
            // LayoutParams margins are in pixels, so this value does not scale with screen
            // density.
            params.bottomMargin = 60
            view.findViewById<AppCompatTextView>(R.id.feature_tldr).layoutParams = params
        }
        val tags = view.findViewById<RecyclerView>(R.id.feature_tags)
        tags.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.feature_tags).adapter = TagListAdapter(feature.tags, TagListAdapter.UMBRA_LIGHT)

        //Hides image scroll and label if there is at most one image for feature
        if (feature.images.size <= 1) {
            view.findViewById<RecyclerView>(R.id.image_scroll).visibility = View.GONE
            view.findViewById<TextView>(R.id.image_label).visibility = View.GONE
        } else {
            // The header shows images[0], so the scroll holds only the rest and starts at the
            // second picture; with 5 images the label first reads 2 of 5.
            view.findViewById<TextView>(R.id.image_label).text = "2 of " + feature.images.size
            view.findViewById<RecyclerView>(R.id.image_scroll).adapter = PhotoScrollAdapter(feature.images.drop(1), activity!!.applicationContext, feature)
            view.findViewById<RecyclerView>(R.id.image_scroll).layoutManager = LinearLayoutManager(activity!!.applicationContext, RecyclerView.HORIZONTAL, false)
            view.findViewById<RecyclerView>(R.id.image_scroll).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int
                ) {
                    super.onScrolled(recyclerView, dx, dy)
                    var currentVisiblePosition = (view.findViewById<RecyclerView>(R.id.image_scroll).layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                    // NO_POSITION means no item is fully on screen mid-swipe, so the first partly
                    // visible item is used instead.
                    if (currentVisiblePosition == RecyclerView.NO_POSITION) {
                        currentVisiblePosition =
                            (view.findViewById<RecyclerView>(R.id.image_scroll).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    }
                    // Adapter positions count from zero over the list without the first image, so
                    // position p is picture p + 2; position 3 in a 5-image feature reads 5 of 5.
                    view.findViewById<TextView>(R.id.image_label).text =
                        (currentVisiblePosition + 2).toString() + " of " + feature.images.size
                }
            })
        }

        //Sets up recyclerview of feature areas
        if (feature.areas != null && !feature.areas.isEmpty()) {
            // Built only when areas exist; the adapter receives the first image and the feature
            // title alongside the areas.
            view.findViewById<RecyclerView>(R.id.feature_areas).layoutManager =
                LinearLayoutManager(context)
            areaAdapter = NewAreaAdapter(
                feature.areas,
                feature.images[0],
                feature.title,
                context!!
            )
            view.findViewById<RecyclerView>(R.id.feature_areas).adapter = areaAdapter
        }
        // GlobalData hands the bitmap back through the callback rather than as a return value, so
        // the header view is filled inside that callback.
        if (feature.images.isNotEmpty()) {
            GlobalData.getInstance(context?.applicationContext)
                .withLargeImage(feature.images[0], Consumer { bitmap: Bitmap? ->
                    view.findViewById<AppCompatImageView>(R.id.feature_image)
                        .setImageBitmap(bitmap)
                })
        }

        // determine what symbols to show based on on/off campus and feature accessibilities
        if (!onCampus) {
            // Off campus, every marker and the rule below them are hidden, whatever the feature's
            // flags say.
            view.findViewById<TextView>(R.id.gender_neutral_bathrooms).visibility = View.GONE
            view.findViewById<TextView>(R.id.wheelchair_accessible).visibility = View.GONE
            view.findViewById<TextView>(R.id.enterable).visibility = View.GONE
            view.findViewById<HorizontalRuleView>(R.id.horizontalRuleViewBelowAccessibilityMarkers).visibility = View.GONE
        }

        else {
            // On campus, each marker shows only when its own flag is true.
            if (!feature.genderNeutralBathrooms) {
                view.findViewById<TextView>(R.id.gender_neutral_bathrooms).visibility = View.GONE
            }
            if (!feature.wheelchairAccessible) {
                view.findViewById<TextView>(R.id.wheelchair_accessible).visibility = View.GONE
            }
            if (!feature.enterable) {
                view.findViewById<TextView>(R.id.enterable).visibility = View.GONE
            }
            // The rule is hidden only when all three flags are false, so a single true flag keeps
            // it visible.
            if (!(feature.genderNeutralBathrooms || feature.wheelchairAccessible || feature.enterable)) {
                view.findViewById<HorizontalRuleView>(R.id.horizontalRuleViewBelowAccessibilityMarkers).visibility = View.GONE
            }
        }

        //if there is a next feature, preload its images.
        if (featureIndex + 1 < tour.features.size) {
            // Index 0 is requested with withLargeImage, the same call used for this feature's
            // header above, and the rest with withImage; the callbacks are empty, so the bitmaps
            // are discarded here.
            val nextFeat = tour.features[featureIndex + 1]
            if (nextFeat.images.isNotEmpty()) {
                for ((i, image) in nextFeat.images.withIndex()) {
                    if (i == 0) {
                        GlobalData.getInstance(context?.applicationContext)
                            .withLargeImage(
                                image,
                                Consumer { bitmap: Bitmap? -> })
                    } else {
                        GlobalData.getInstance(context?.applicationContext)
                            .withImage(
                                image,
                                Consumer { bitmap: Bitmap? -> })
                    }
                }
            }
        }
        return view
    }

    /**
     * Passes straight through to the area adapter, and does nothing while areaAdapter is null.
     */
    fun updateAudioButtonImage(position: Int, playing: Boolean) {
        areaAdapter?.changeAudioButton(position, playing)
    }

    /**
     * currentAudioAreaPosition picks the area whose topic card adapter is changed, and position is
     * the card within that area; nothing happens if either adapter is null.
     */
    fun updatePlayingTopicCard(position: Int, playing: Boolean, currentAudioAreaPosition: Int) {
        val topicCardAdapter = areaAdapter?.getTopicCardAdapter(currentAudioAreaPosition)
        topicCardAdapter?.changeTopicCardBackground(position, playing)
    }

    companion object {

        /**
         * featureIndex and onCampus go in through putSerializable as boxed values under the keys
         * onCreate uses, and getInt and getBoolean read them back from those same entries.
         */
        @JvmStatic
        fun newInstance(tour: BlodkorvTour, featureIndex: Int, onCampus: Boolean):
                NewFullContentFragment {
            val fragment = NewFullContentFragment()
            val arguments = Bundle()
            arguments.putSerializable("tour", tour)
            arguments.putSerializable("featureIndex", featureIndex)
            arguments.putSerializable("onCampus", onCampus)
            fragment.arguments = arguments

            return fragment
        }
    }
}
