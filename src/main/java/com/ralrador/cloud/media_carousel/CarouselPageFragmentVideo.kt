/*
 * Carousel page that plays one video. It inflates a VideoView and attaches a MediaController for
 * playback controls, then asks GlobalData for the video's path and hands it to the view as a URI.
 */
package com.ralrador.cloud.media_carousel

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.ralrador.cloud.R
import com.ralrador.cloud.resource.BlodkorvVideo
import com.ralrador.cloud.resource.GlobalData

/** The video travels in the arguments, so the system can make the page again after a restart. */
class CarouselPageFragmentVideo() : Fragment() {
    constructor(video: BlodkorvVideo) : this() {
        arguments = Bundle().apply { putSerializable("video", video) }
    }

    val video: BlodkorvVideo get() = arguments!!.getSerializable("video") as BlodkorvVideo

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val videoView = inflater.inflate(R.layout.activity_video, container, false)
        val featureVideo = videoView.findViewById<VideoView>(R.id.feature_video)
        // The controller is anchored to the video view and drives it, so its play and seek
        // controls act on this video.
        val mediaController = MediaController(context)
        mediaController.setAnchorView(featureVideo)
        mediaController.setMediaPlayer(featureVideo)
        featureVideo.setMediaController(mediaController)

            GlobalData
                    .getInstance(context?.applicationContext)
                    .withVideo(video) { path ->
                        featureVideo.setVideoURI(Uri.parse(path))
                    }
        featureVideo.start()
            // VideoView is a SurfaceView, and this places its surface above the window so it is
            // not hidden behind the page.
            featureVideo.setZOrderOnTop(true)
        return videoView
    }
}
