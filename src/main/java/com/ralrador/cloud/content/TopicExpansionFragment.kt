/*
 * Shows a single block of text on its own page. newInstance stores the string in the arguments
 * under the key text, onCreate reads it back, and onCreateView puts it into the layout's text
 * view.
 */
package com.ralrador.cloud.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.ralrador.cloud.R

import kotlin.jvm.JvmStatic

class TopicExpansionFragment : Fragment() {
    private lateinit var text: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, text stays unset and onCreateView throws when it reads it.
        arguments?.let {
            text = it.getSerializable("text") as String
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_topic_expansion, container, false)
        view.findViewById<TextView>(R.id.topic_expansion_text).text = text
        return view
    }

    companion object {

        @JvmStatic
        fun newInstance(text: String): TopicExpansionFragment {
            val fragment = TopicExpansionFragment()
            val arguments = Bundle()
            arguments.putSerializable("text", text)
            fragment.arguments = arguments

            return fragment
        }
    }
}
