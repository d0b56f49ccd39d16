/*
 * Builds the view for one questionnaire step from its arguments and hands that view to the host
 * activity. onAttach requires the host to implement OnDataPass. onCreate reads the screen number,
 * the title and an optional adapter. onCreateView picks the layout by screen number and passes the
 * inflated view to the host through passData before returning it.
 */
package com.ralrador.cloud.personalize

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.R
import com.ralrador.cloud.view.SelectableView
import com.google.android.flexbox.FlexboxLayoutManager
import java.io.Serializable
import kotlin.properties.Delegates

/**
 * screen 1 shows the three tour-length buttons. Any other screen shows the question text and
 * the options from the passed adapter.
 */
class QuestionnaireFragment : Fragment(), Serializable {
    private lateinit var title: String
    private var screen by Delegates.notNull<Int>()
    private lateinit var curAdapter: RecyclerView.Adapter<*>

    /**
     * This is assigned in onAttach. A host that does not implement OnDataPass makes the cast throw
     * ClassCastException there.
     */
    lateinit var dataPasser: OnDataPass

    override fun onAttach(context: Context) {
        super.onAttach(context)
        dataPasser = context as OnDataPass
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            screen = it.getInt("screen")
            // A missing title becomes the literal text "null", because toString is called on the
            // nullable result.
            title = it.getString("title").toString()

            // The adapter is optional. If a screen other than 1 arrives without one, reading
            // curAdapter at the adapter assignment below throws
            // UninitializedPropertyAccessException.
            if (it.getSerializable("question") != null) {
                curAdapter = it.getSerializable("question") as RecyclerView.Adapter<*>
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val questionnaireView: View

        if (screen == 1) {
            // tour length section
            questionnaireView =
                inflater.inflate(R.layout.activity_tour_length, container, false)

            val tourShort = questionnaireView.findViewById<SelectableView>(R.id.short_tour_button)
            val tourMedium = questionnaireView.findViewById<SelectableView>(R.id.medium_tour_button)
            val tourLong = questionnaireView.findViewById<SelectableView>(R.id.long_tour_button)

            // Each button carries its QuestionnaireActivity length constant as its tag, so the tag
            // tells which length a button stands for.
            tourShort.tag = QuestionnaireActivity.TOUR_SHORT
            tourMedium.tag = QuestionnaireActivity.TOUR_MEDIUM
            tourLong.tag = QuestionnaireActivity.TOUR_LONG
        } else {
            // everything else in the question section
            questionnaireView =
                inflater.inflate(R.layout.layout_questionnaire_inner, container, false)

            val selectableObjects = questionnaireView.findViewById<RecyclerView>(R.id.questionnaire_selectable_list)
            selectableObjects.layoutManager = object : FlexboxLayoutManager(activity?.applicationContext) {
                // Vertical scrolling is disabled, so the option list does not scroll on its own
                // and stays in the wrapping flexbox layout.
                override fun canScrollVertically(): Boolean = false
            }
            selectableObjects.adapter = curAdapter

            val questionText = questionnaireView.findViewById<TextView>(R.id.questionnaire_question)
            questionText.text = title
        }

        // The host receives the view each time onCreateView runs, so a recreated view is passed
        // again.
        passData(questionnaireView)

        return questionnaireView
    }

    private fun passData(data: View) {
        dataPasser.onDataPass(data)
    }

    companion object {
        @JvmStatic
        fun newInstance(screen: Int, question: RecyclerView.Adapter<*>?, title: String) =
            QuestionnaireFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("screen", screen)
                    // The cast requires a Serializable adapter. A non-serializable one throws
                    // ClassCastException here, while null is stored as null, as screen 1 expects.
                    putSerializable("question", question as Serializable?)
                    putSerializable("title", title)
                }
            }
    }

}
