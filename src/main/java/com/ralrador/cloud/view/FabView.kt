package com.ralrador.cloud.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

/**
 * A floating action button with a text label, set with setText(Int) or setText(String).
 */
class FabView(context: Context, attrs: AttributeSet?) : ExtendedFloatingActionButton(context, attrs)
