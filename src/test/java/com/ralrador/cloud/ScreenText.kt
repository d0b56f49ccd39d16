package com.ralrador.cloud

import android.view.View
import android.widget.TextView

/** The one view under this one that shows exactly this text (as a user finds a label). */
fun View.viewWithText(text: String): View =
    ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
        .single { (it as? TextView)?.text?.toString() == text }
