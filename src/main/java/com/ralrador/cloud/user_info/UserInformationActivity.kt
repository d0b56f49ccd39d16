/*
 * Collects optional details about the user over two screens, then sends them and moves on to tour
 * selection. Both fragment containers start on screen 1. The first submit puts names, email and
 * chosen affiliations into the shared userDataJsonObject, then either swaps both containers to
 * screen 2 or finishes. The second submit adds the year and birthday that the two toggle handlers
 * read from picker panels. goToTourSelection is reached from either submit or the toolbar skip
 * button, and posts whatever the JSON holds so far.
 */
package com.ralrador.cloud.user_info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.ralrador.cloud.Lib
import com.ralrador.cloud.R
import com.ralrador.cloud.activity.NoConnectionActivity
import com.ralrador.cloud.adapter.DataCollectionAdapter
import com.ralrador.cloud.personalize.TourSelectionActivity
import com.ralrador.cloud.resource.GlobalData
import com.android.volley.Response
import org.json.JSONArray
import org.json.JSONObject

class UserInformationActivity : AppCompatActivity() {

    /**
     * Size is in scaled pixels, which setTextSize assumes for a plain float; the margin below is
     * in raw pixels, as layout params use.
     */
    private val SKIP_TEXT_SIZE = 18F
    private val SKIP_TEXT_MARGIN = 50

    /**
     * Filled by both submit handlers and sent as it stands by goToTourSelection; re-submitting a
     * screen overwrites keys but never removes one when a field is later left blank.
     */
    private val userDataJsonObject = JSONObject()

    /**
     * These stay -1 until getBirthdayPicker has closed its panel once, and the second submit sends
     * a birthday only when all three are set.
     */
    private var birthYear = -1
    private var birthMonth = -1
    private var birthDay = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate and setContentView so the inflated views and
        // the colorOnPrimary lookup use it.
        setTheme(GlobalData.getInstance(applicationContext).blodkorvClient.theme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_information)

        // This first transaction is not added to the back stack.
        val fragmentTransaction = supportFragmentManager.beginTransaction()

        fragmentTransaction.replace(R.id.user_info_fragment_container, UserInformationFragment.newInstance(
            1))
        fragmentTransaction.replace(R.id.user_info_background_container, UserInformationBackgroundFragment.newInstance(
            1))
        fragmentTransaction.commit()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "About you"
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Programmatically add the "skip" button to the toolbar
        val skipBtn = TextView(this)
        skipBtn.text = getString(R.string.skip)
        skipBtn.textSize = SKIP_TEXT_SIZE
        skipBtn.setTextColor(getColorFromAttr(R.attr.colorOnPrimary))
        // Skipping before any submit sends an empty JSON object.
        skipBtn.setOnClickListener {
            goToTourSelection()
        }

        val lp = Toolbar.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        lp.gravity = Gravity.END
        lp.marginEnd = SKIP_TEXT_MARGIN
        skipBtn.layoutParams = lp
        toolbar.addView(skipBtn)
    }



    /**
     * The View parameter fits the signature that a layout's android:onClick needs. Blank fields
     * are skipped rather than stored as empty strings.
     */
    fun onClickSubmitFirstUserInfoScreen(view: View) {
        val visitorFirstName = findViewById<EditText>(R.id.visitor_first_name).text.toString()
        if (!visitorFirstName.isBlank()) {
            userDataJsonObject.put("first_name", visitorFirstName)
        }

        val visitorLastName = findViewById<EditText>(R.id.visitor_last_name).text.toString()
        if (!visitorLastName.isBlank()) {
            userDataJsonObject.put("last_name", visitorLastName)
        }

        val visitorEmailAddress = findViewById<EditText>(R.id.visitor_email).text.toString()
        if (!visitorEmailAddress.isBlank()) {
            userDataJsonObject.put("email", visitorEmailAddress)
        }

        // The cast throws if the list has no adapter yet, or if its adapter is another type.
        val dataCollectionAdapter =
            findViewById<RecyclerView>(R.id.data_collection_selectable_list).adapter as DataCollectionAdapter
        val selectedTagIds = dataCollectionAdapter.getSelectedTagIds()
        val tagMap = dataCollectionAdapter.TAG_MAP
        if (selectedTagIds.isNotEmpty()) {
            // Each selected id is mapped through TAG_MAP, and getValue throws
            // NoSuchElementException for an id with no entry.
            userDataJsonObject.put("affiliation", JSONArray(selectedTagIds.map { tagMap.getValue(it) }))
        }

        // Only prospective students see screen 2. The content swap joins the back stack as
        // "user_info" but the background swap does not, which is why onBackPressed restores
        // background 1 itself.
        if(selectedTagIds.contains(dataCollectionAdapter.PROSPECTIVE_STUDENT_KEY)) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            fragmentTransaction.replace(R.id.user_info_fragment_container, UserInformationFragment.newInstance(2))
            fragmentTransaction.addToBackStack("user_info")
            fragmentTransaction.commit()

            val backgroundTransaction = supportFragmentManager.beginTransaction()
            backgroundTransaction.setCustomAnimations (
                R.anim.cloud_slide_in_from_right_slow,
                R.anim.cloud_slide_out_to_left_slow
            )
            backgroundTransaction.replace(R.id.user_info_background_container, UserInformationBackgroundFragment.newInstance(2))
            backgroundTransaction.commit()
        } else {
            goToTourSelection()
        }

    }



    fun onClickSubmitSecondUserInfoScreen(view: View) {
        val matriculationYear = findViewById<AppCompatTextView>(R.id.date_picker).text
        // A label that still reads the "YYYY" placeholder means no year was picked, so nothing is
        // stored.
        if (matriculationYear != null && !matriculationYear.isBlank() && matriculationYear != "YYYY") {
            userDataJsonObject.put("matriculation_year", matriculationYear)
        }

        if (birthYear != -1 && birthMonth != -1 && birthDay != -1) {
            userDataJsonObject.put("yob", birthYear)
            userDataJsonObject.put("mob", birthMonth)
            userDataJsonObject.put("dob", birthDay)
        }

        goToTourSelection()
    }


    /**
     * The post is not awaited and only its error is handled, by printing. Navigation depends on
     * Lib.checkIfInternet alone, so the request is sent even when NoConnectionActivity comes next.
     */
    private fun goToTourSelection() {
        GlobalData.getInstance(applicationContext).blodkorvClient.postUserInfo(userDataJsonObject,
            Response.ErrorListener {
                println("error")
            },
        )

        if (!Lib.checkIfInternet(applicationContext)) {
            startActivity(Intent(this, NoConnectionActivity::class.java))
        } else {
            startActivity(Intent(this, TourSelectionActivity::class.java))
        }
    }


    
    /**
     * Each tap toggles the panel: one tap shows it, the next hides it and copies the picker value
     * into the date_picker label that the second submit reads.
     */
    fun getEnrollmentYearPicker(view: View) {

        val enrollmentYearView = findViewById<View>(R.id.enrollment_year_view)

        if(enrollmentYearView.visibility == INVISIBLE) {
            enrollmentYearView.visibility = VISIBLE
        }
        else {
            enrollmentYearView.visibility = INVISIBLE
            val textView = findViewById<AppCompatTextView>(R.id.date_picker)
            val yearPicker = enrollmentYearView.findViewById<NumberPicker>(R.id.date_swiper)
            val year = yearPicker.value.toString()
            textView.text = year
        }
    }


    fun getBirthdayPicker(v: View) {

        val birthdayView = findViewById<View>(R.id.birthday_view)

        if(birthdayView.visibility == INVISIBLE) {
            birthdayView.visibility = VISIBLE
        }
        else {
            birthdayView.visibility = INVISIBLE
            val birthdayTxt = findViewById<AppCompatTextView>(R.id.birthday_text)
            val monthPicker = birthdayView.findViewById<NumberPicker>(R.id.birthday_month_swiper)
            val dayPicker = birthdayView.findViewById<NumberPicker>(R.id.birthday_day_swiper)
            val yearPicker = birthdayView.findViewById<NumberPicker>(R.id.birthday_year_swiper)
            // The month and day pickers are offset by one, so month value 2 and day value 9 store
            // birthMonth 3 and birthDay 10, shown as "3/10/" plus the year, which is kept as
            // picked.
            birthYear = yearPicker.value
            birthMonth = monthPicker.value + 1
            birthDay = dayPicker.value + 1
            birthdayTxt.text = "$birthMonth/$birthDay/$birthYear"
        }
    }

    /**
     * super pops the "user_info" entry, returning the content to screen 1. The background was
     * never on the back stack, so it is swapped back here with the slide reversed.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations (
            R.anim.cloud_slide_in_from_left_slow,
            R.anim.cloud_slide_out_to_right_slow
        )
        fragmentTransaction.replace(R.id.user_info_background_container, UserInformationBackgroundFragment.newInstance(
            1
        )).commit()

    }

    @ColorInt
    // Resolves a theme color attribute to a color value
    fun Context.getColorFromAttr(
        @AttrRes attrColor: Int, typedValue: TypedValue = TypedValue(), resolveRefs: Boolean = true
    ): Int {
        // With resolveRefs true, a reference is followed to its final value, whose data is the
        // color; the Boolean result is not checked.
        theme.resolveAttribute(attrColor, typedValue, resolveRefs)
        return typedValue.data
    }
}
