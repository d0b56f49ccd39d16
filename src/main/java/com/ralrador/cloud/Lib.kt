/*
 * Static helpers shared across the app: int-array conversion, dp scaling, school lookup by sid, a
 * connectivity check and a hook for stopping audio. The only shared state is the content-activity
 * reference, which setCurrentNewFullContentActivity must fill before
 * stopAudioOnCurrentNewFullContentActivity is called.
 */
package com.ralrador.cloud

import android.content.Context
import android.net.ConnectivityManager
import android.util.TypedValue
import com.ralrador.cloud.content.NewFullContentActivity
import com.ralrador.cloud.resource.BlodkorvSchool
import com.ralrador.cloud.resource.GlobalData
import java.net.InetAddress

object Lib {
    private lateinit var newFullContentActivity: NewFullContentActivity

    @Deprecated("Don't use this anymore, try to use Kotlin instead.")
    @JvmStatic
    fun intIndexOf(haystack: IntArray, needle: Int): Int {
        // Returns the first matching index, so for [4,7,7] and needle 7 the result is 1; an empty
        // array or no match gives -1.
        for (i in haystack.indices) {
            if (haystack[i] == needle)
                return i
        }

        return -1
    }

    @Deprecated("Don't use this anymore, try to use Kotlin instead.")
    @JvmStatic
    fun collectionToIntArray(collection: Collection<Int>): IntArray {
        val result = IntArray(collection.size)

        var i = 0
        for (e in collection)
            result[i++] = e

        return result
    }

    @JvmStatic
    fun commaSeparated(source: IntArray): String {
        return source.joinToString(separator = ",")
    }

    @JvmStatic
    fun dp(context: Context, pixels: Int): Int {
        val resources = context.resources
        // Scales by screen density and truncates toward zero: 3 at density 1.5 gives 4.5, returned
        // as 4.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels.toFloat(),
                resources.displayMetrics).toInt()
    }

    @JvmStatic
    fun getSchoolBySidOrElse(schoolSid: String?, applicationContext: Context,
                             success: (BlodkorvSchool) -> Unit, otherwise: () -> Unit) {
        GlobalData.getInstance(applicationContext).withSchools({ res ->
            val matchingSchools = res.filter { it.sid == schoolSid }
            // Success needs exactly one match; zero matches or a duplicated sid both go to
            // otherwise, as does the second callback passed to withSchools.
            if (matchingSchools.size == 1)
                success(matchingSchools[0])
            else
                otherwise()
        }) { otherwise() }
    }

    fun checkIfInternet(context: Context): Boolean {
        var connected = false
        val cManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (cManager.activeNetworkInfo != null) {
            // connected turns true only when an active network reports itself connected and the
            // lookup below does not throw; any exception leaves it false.
            if (cManager.activeNetworkInfo!!.isConnected) {
                try {
                    val ipAddr: InetAddress = InetAddress.getByName(null)
                    connected = !ipAddr.equals("")
                } catch (e: Exception) {
                    println("Exception in checkIfInternet")
                }
            }
        }
        return connected
    }

    fun setCurrentNewFullContentActivity(currentNewFullContentActivity: NewFullContentActivity) {
        newFullContentActivity = currentNewFullContentActivity
    }

    fun stopAudioOnCurrentNewFullContentActivity() {
        // Throws if setCurrentNewFullContentActivity has not run yet, because the reference is
        // lateinit.
        newFullContentActivity.stopAudio()
    }

    fun doNothing() {

    }
}
