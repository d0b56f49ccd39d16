/*
 * Builds one of two screens about the user, chosen by the integer "screen" argument that
 * newInstance stores and onCreate reads back. Both screens show a disclaimer and a logo for the
 * current school, taken from the client held by GlobalData, with the logo bitmap set inside
 * withImage's callback. Screen 1 adds a Flexbox list driven by DataCollectionAdapter. Any other
 * value builds enrollment-year and birthday number pickers, which are configured but left
 * invisible.
 */
package com.ralrador.cloud.user_info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.R
import com.ralrador.cloud.adapter.DataCollectionAdapter
import com.ralrador.cloud.resource.GlobalData
import com.google.android.flexbox.FlexboxLayoutManager
import java.util.Calendar
import kotlin.properties.Delegates

class UserInformationFragment : Fragment() {

    /**
     * Must be set from the arguments in onCreate before onCreateView reads it; notNull throws
     * IllegalStateException if it is read while unset, as happens when the fragment is created
     * without newInstance's bundle.
     */
    private var screen by Delegates.notNull<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            screen = it.getInt("screen")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val globals = GlobalData.getInstance(this.activity!!.applicationContext)

        val blodkorvClient = globals.blodkorvClient

        val currentSchool = blodkorvClient.currentSchool

        // Only the value 1 gives the first layout; every other value, including 0, falls through
        // to the second.
        if (screen == 1) {
            val result = inflater.inflate(R.layout.fragment_user_information_first, container, false)
            val view = result.findViewById<TextView>(R.id.disclaimer)
            // currentSchool must be non-null here or the !! throws; the smart cast then lets the
            // later lines use it without another check.
            view.text = resources.getString(R.string.user_info_disclaimer, currentSchool!!.title)

            result.findViewById<TextView>(R.id.user_info_first_screen_title).text = resources.getString(R.string.user_info_school_wants_to_know_you, currentSchool.title)
            val logo =  result.findViewById<ImageView>(R.id.user_info_logo_first)
            GlobalData.getInstance(this.activity!!.applicationContext).withImage(currentSchool.logo) {
                logo.setImageBitmap(it)
            }


            val selectableList = result.findViewById<RecyclerView>(R.id.data_collection_selectable_list)

            // Flexbox wraps items into rows, and this override reports vertical scrolling as
            // possible whatever the base manager would return.
            val layoutManager = object: FlexboxLayoutManager(context) {
                override fun canScrollVertically(): Boolean { return true}
            }
            selectableList.layoutManager = layoutManager

            selectableList.adapter = DataCollectionAdapter(intArrayOf(1, 2, 3, 4, 5))

            return result
        } else {
            val result =  inflater.inflate(R.layout.fragment_user_infomation_second, container, false)

            result.findViewById<TextView>(R.id.disclaimer).text = resources.getString(R.string.user_info_disclaimer, currentSchool!!.title)

            val enrollmentYear =  result.findViewById<View>(R.id.enrollment_year_view)
            // INVISIBLE keeps the pickers' space in the layout; nothing in this method makes them
            // visible again.
            enrollmentYear.visibility = View.INVISIBLE

            val logo =  result.findViewById<ImageView>(R.id.user_info_logo_second)

            GlobalData.getInstance(this.activity!!.applicationContext).withImage(currentSchool.logo) {
                logo.setImageBitmap(it)
            }

            val currentDate = Calendar.getInstance()
            val currentYear = currentDate.get(Calendar.YEAR)

            val enrollmentYearSwiper = enrollmentYear.findViewById<NumberPicker>(R.id.date_swiper)


            enrollmentYearSwiper.wrapSelectorWheel = false
            // For a current year Y, the picker spans Y-10 to Y+10 without wrap-around and starts
            // on Y+1.
            enrollmentYearSwiper.minValue = currentYear - 10
            enrollmentYearSwiper.maxValue = currentYear + 10
            enrollmentYearSwiper.value = currentYear + 1


            val birthdayView = result.findViewById<View>(R.id.birthday_view)
            birthdayView.visibility = View.INVISIBLE

            val birthdayMonthSwiper = birthdayView.findViewById<NumberPicker>(R.id.birthday_month_swiper)
            val monthValues = arrayOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec");
            // Picker values are indices 0..11 into monthValues, so 0 shows Jan and 11 shows Dec;
            // displayedValues needs at least max-min+1 = 12 entries or NumberPicker throws.
            birthdayMonthSwiper.maxValue = 11
            birthdayMonthSwiper.minValue = 0
            birthdayMonthSwiper.displayedValues = monthValues
            birthdayMonthSwiper.wrapSelectorWheel = false


            val birthdayDaySwiper =  birthdayView.findViewById<NumberPicker>(R.id.birthday_day_swiper)

            // Day labels "01".."31"
            val dayValues = Array(31) {(it + 1).toString().padStart(2, '0')};
            // The stored value is the day minus one, so index 4 shows "05"; all 31 days are
            // offered whatever month is picked.
            birthdayDaySwiper.maxValue = 30
            birthdayDaySwiper.minValue = 0
            birthdayDaySwiper.displayedValues = dayValues
            birthdayDaySwiper.wrapSelectorWheel = false

            val birthdayYearSwiper = birthdayView.findViewById<NumberPicker>(R.id.birthday_year_swiper)
            // Birth year runs from Y-100 to Y and starts on Y-18.
            birthdayYearSwiper.minValue = currentYear - 100
            birthdayYearSwiper.maxValue = currentYear
            birthdayYearSwiper.value = currentYear - 18
            birthdayYearSwiper.wrapSelectorWheel = false
            return result
        }
    }
    companion object {
        @JvmStatic
        fun newInstance(screen: Int) =
                UserInformationFragment().apply {
                    arguments = Bundle().apply {
                        // Stores the Int boxed as a Serializable; getInt in onCreate reads it back
                        // under the same key.
                        putSerializable("screen", screen)
                    }
                }
    }
}
