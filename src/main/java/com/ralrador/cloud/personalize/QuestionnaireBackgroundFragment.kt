/*
 * Shows one vertical slice of a wide background image, so that consecutive questionnaire screens
 * together show the whole picture. newInstance stores the 1-based screen index and the screen
 * count in the arguments, and onCreate reads them back. onCreateView then cuts the matching
 * equal-width, full-height strip out of the source bitmap and sets it as the ImageView background
 * at 40% opacity. The source is either the current school's homepage illustration, loaded through
 * GlobalData.withLargeImage, or the bundled landing drawable.
 */
package com.ralrador.cloud.personalize

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.ralrador.cloud.R
import com.ralrador.cloud.resource.GlobalData
import java.io.Serializable
import kotlin.properties.Delegates

class QuestionnaireBackgroundFragment : Fragment(), Serializable {
    /**
     * Both properties are Delegates.notNull, so reading one before onCreate assigns it throws
     * IllegalStateException. This happens when the fragment is created without arguments and
     * onCreateView then runs.
     */
    private var curScreen by Delegates.notNull<Int>()
    private var totalScreens by Delegates.notNull<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            curScreen = it.getInt("curScreen")
            totalScreens = it.getInt("totalScreens")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val backgroundView =
            inflater.inflate(R.layout.layout_questionnaire_background, container, false)


        // aggregate builds use the current school's illustration as background
        if ("sampleschool" == "aggregate") {
            // This is the current school's illustration reference, which is passed to
            // withLargeImage; the strip is cut only inside the callback that receives the decoded
            // bitmap.
            val schoolBackgroundImage = GlobalData.getInstance(activity!!.applicationContext).blodkorvClient
                .currentSchool.homepage_illustration
            GlobalData.getInstance(activity!!.applicationContext)
                .withLargeImage(schoolBackgroundImage) { fullSizeBitmap ->
                    val normalizedWidth = fullSizeBitmap.width / totalScreens
                    // Each strip keeps the image's full height. Example: 3000x1000, 3 screens gives
                    // a 1000x1000 strip.
                    val normalizedHeight: Int = fullSizeBitmap.height
                    // Example: with a 3000-wide image, 3 screens and curScreen 2, the strip starts
                    // at x 1000 and covers columns 1000 to 1999.
                    val portionedBitmap = Bitmap.createBitmap(
                        fullSizeBitmap,
                        ((curScreen - 1) * normalizedWidth),
                        0,
                        normalizedWidth,
                        normalizedHeight
                    )

                    backgroundView.findViewById<ImageView>(R.id.questionnaire_background)
                        .apply {
                            background = BitmapDrawable(this@QuestionnaireBackgroundFragment.resources, portionedBitmap)
                            alpha = .40f
                            adjustViewBounds = true
                            scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                }
        } else {
            // Take the bg and make it 1/totalScreens the width of the original
            val resource = BitmapFactory.decodeResource(resources, R.drawable.landing)
            // totalScreens must be at least 1, since zero divides by zero here. Integer division
            // drops leftover columns: 1001 pixels over 3 screens gives 333, so column 999 and
            // later never appear.
            val normalizedWidth = resource.width / totalScreens
            // Full height as above. Example: a 1200x800 drawable over 4 screens gives a 300x800
            // strip.
            val normalizedHeight: Int = resource.height
            // curScreen must be within 1..totalScreens. Otherwise x is negative or x plus the
            // width passes the bitmap edge, and createBitmap throws IllegalArgumentException.
            val bitmap: Bitmap = Bitmap.createBitmap(
                resource,
                (curScreen - 1) * normalizedWidth, 0, normalizedWidth, normalizedHeight
            )

            backgroundView.findViewById<ImageView>(R.id.questionnaire_background).apply {
                background = BitmapDrawable(this@QuestionnaireBackgroundFragment.resources, bitmap)
                alpha = .40f
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
        }

        return backgroundView
    }

    companion object {
        @JvmStatic
        fun newInstance(curScreen: Int, totalScreens: Int) =
            QuestionnaireBackgroundFragment().apply {
                arguments = Bundle().apply {
                    // The values are stored as boxed serializables and read back with getInt in
                    // onCreate.
                    putSerializable("curScreen", curScreen)
                    putSerializable("totalScreens", totalScreens)
                }
            }
    }
}
