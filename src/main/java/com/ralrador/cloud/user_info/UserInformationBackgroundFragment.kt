/*
 * Shows the blob background for one screen of the user info flow. newInstance stores the screen
 * number in the arguments, onCreate reads it into curScreen, and onCreateView picks the drawable
 * from it.
 */
package com.ralrador.cloud.user_info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.ralrador.cloud.R
import java.io.Serializable
import kotlin.properties.Delegates

class UserInformationBackgroundFragment : Fragment(), Serializable {
    /**
     * Delegates.notNull throws if this is read before onCreate sets it, so the fragment needs the
     * arguments that newInstance supplies.
     */
    private var curScreen by Delegates.notNull<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            curScreen = it.getInt("curScreen")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_user_info_background, container, false)
        val background = view.findViewById<ConstraintLayout>(R.id.user_info_background)
        // Only 1 gets the first background; any other number, such as 2, gets the second.
        if(curScreen == 1) {
            background.setBackgroundResource(R.drawable.blobs_background_first)
        }
        else {
            background.setBackgroundResource(R.drawable.blobs_background_second)
        }
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(curScreen: Int) =
            UserInformationBackgroundFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("curScreen", curScreen)
                }
            }
    }
}
