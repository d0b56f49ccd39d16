/*
 * Callback that hands a layout view to its implementer; QuestionnaireActivity stores it to read
 * the selected answers later.
 */
package com.ralrador.cloud.personalize

import android.view.View

interface OnDataPass {
    fun onDataPass(layout: View)
}
