/*
 * A text view styled as a tag from the tagStyle XML attribute: 0 gives the light background with
 * dark text, and 1 gives the dark background with light text.
 */
package com.ralrador.cloud.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.ralrador.cloud.R

class TagView(context: Context, attrs: AttributeSet): AppCompatTextView(context, attrs) {

    companion object {
        private const val HORIZONTAL_PADDING = 16
        private const val VERTICAL_PADDING = 4
    }

    init {

        val attrArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.TagView,
                0, 0)

        val tagStyle = try {
            // Reads the tagStyle attribute of the TagView styleable. It defaults to 0 (light) when
            // unset.
            attrArray.getInt(R.styleable.TagView_tagStyle, 0)
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            attrArray.recycle()
        }

        // Values other than 0 or 1 leave the default background and text colour, though the
        // padding below still applies.
        if (tagStyle == 0) {
            this.setBackgroundResource(R.drawable.background_tag_light)
            this.setTextColor(ContextCompat.getColor(context, R.color.colorDarkContrast))
        } else if (tagStyle == 1) {
            this.setBackgroundResource(R.drawable.background_tag_dark)
            this.setTextColor(ContextCompat.getColor(context, R.color.colorLightContrast))
        }

        // setPadding takes pixels, so these are 16 and 4 pixels regardless of screen density.
        this.setPadding(HORIZONTAL_PADDING, VERTICAL_PADDING, HORIZONTAL_PADDING, VERTICAL_PADDING)
    }
}
