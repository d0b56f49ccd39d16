package com.ralrador.cloud.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * The app's plain button: its text, enabled state and compound drawables come from the layout or
 * the code.
 */
class ClickButtonView(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)
