/*
 * Picks the first screen after launch, and repeats this on every resume. With no internet it opens
 * the no-connection screen. Otherwise it either resolves an incoming dynamic link to a school page
 * before falling back to the location alert screen, or loads one fixed school and opens
 * LandingActivity. School lookups go through Lib.getSchoolBySidOrElse, whose success and fallback
 * lambdas carry control forward. Each successful path calls finish, so Back does not return to the
 * splash.
 */
package com.ralrador.cloud.pre_and_post_tour

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.ralrador.cloud.Lib
import com.ralrador.cloud.activity.NoConnectionActivity
import com.ralrador.cloud.aggregate.AboutSchoolActivity
import com.ralrador.cloud.aggregate.AlertLocationActivity
import com.ralrador.cloud.resource.GlobalData
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import java.io.Serializable

class SplashScreenActivity : AppCompatActivity() {
    private var firebaseAnalytics: FirebaseAnalytics? = null

    override fun onResume() {
        super.onResume()
        if (!Lib.checkIfInternet(applicationContext)) {
            startActivity(Intent(this, NoConnectionActivity::class.java))
        } else if ("exampleschool" == "aggregate") {
            firebaseAnalytics = Firebase.analytics
            followDynamicLinkOr { goToNextAggregateScreen() }
        } else {
            goToNextIndividualScreen()
        }
    }

    /**
     * continueWith is the fallback for every path that opens no school: no pending link, a link
     * without the school prefix, a failed lookup, or a failed link query.
     */
    private fun followDynamicLinkOr(continueWith: () -> Unit) {
        Firebase.dynamicLinks
            .getDynamicLink(intent)
            .addOnSuccessListener { data: PendingDynamicLinkData? ->
                if (data != null) {
                    // Only the last path segment counts; a link ending in /s_abc yields "s_abc",
                    // which is looked up as a school id.
                    val link = data.link?.lastPathSegment
                    if (link != null && link.startsWith("s_")) {
                        Lib.getSchoolBySidOrElse(link, applicationContext, {
                            // The activity's own intent is replaced, so the startActivity(intent)
                            // call below launches this new AboutSchoolActivity intent.
                            this.intent = Intent(this, AboutSchoolActivity::class.java)
                                .apply { putExtra("school", it as Serializable) }
                            startActivity(intent)
                            finish()
                        }) { continueWith() }
                        // Returning here leaves the outcome to the lookup's callbacks instead of
                        // also running continueWith at the end.
                        return@addOnSuccessListener
                    }
                }
                continueWith()
            }
            .addOnFailureListener { continueWith() }
    }

    private fun goToNextAggregateScreen() {
        val i = Intent(this, AlertLocationActivity::class.java)
        startActivity(i)
        finish()
    }

    private fun goToNextIndividualScreen() {
        // On failure the no-connection screen opens; its Try again brings the user back here,
        // and onResume retries.
        Lib.getSchoolBySidOrElse("s_dkkdchybpqlxcrx05qbn9qpy", applicationContext, {
            val globalData = GlobalData.getInstance(applicationContext)
            val blodkorvClient = globalData.blodkorvClient

            // Load school into memory
            blodkorvClient.currentSchool = it

            val intent = Intent(this, LandingActivity::class.java)
            startActivity(intent)
            finish()
        }) {
            startActivity(Intent(this, NoConnectionActivity::class.java))
        }
    }
}
