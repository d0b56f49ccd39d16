/*
 * A plain view whose only drawing is the divider colour, set as its background on construction.
 */
package com.ralrador.cloud.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ralrador.cloud.R

class HorizontalRuleView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    init {
        this.setBackgroundResource(R.color.colorDivider)
    }
}
