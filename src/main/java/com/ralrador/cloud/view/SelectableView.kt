/*
 * A centred 15sp text view that acts as a toggle: each click flips its activated state, and the
 * setActivated override restyles the text colour and weight to match that state.
 */
package com.ralrador.cloud.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.ralrador.cloud.R

class SelectableView(context: Context?, attrs: AttributeSet?): AppCompatTextView(context, attrs) {
    init {
        // Goes through the override below, so the unselected colour and normal weight are applied
        // from construction onward.
        this.isActivated = false
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        this.setBackgroundResource(R.drawable.selectable)
        this.gravity = Gravity.CENTER
    }

    override fun performClick(): Boolean {
        // Toggling before super runs means any click listener already sees the new state.
        this.isActivated = !isActivated
        return super.performClick()
    }

    override fun callOnClick(): Boolean {
        this.isActivated = !isActivated
        return super.callOnClick()
    }

    override fun setActivated(isActivated: Boolean) {
        super.setActivated(isActivated)
        if (this.isActivated) {
            this.setTextColor(this.resources.getColorStateList(R.color.color_main_text_color_with_pressed_state, this.context.theme))
            this.setTypeface(null, Typeface.BOLD)
        } else {
            this.setTextColor(this.resources.getColorStateList(R.color.color_dark_contrast_with_pressed_state, null))
            this.setTypeface(null, Typeface.NORMAL)
        }
    }
}
