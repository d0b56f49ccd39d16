// Stand-in for Firebase Analytics (its ktx artifacts are not served, and it reports to a cloud
// service): each logged event is kept in `events` (name and parameters, oldest first) and written
// to the log under the tag "FirebaseAnalytics"; nothing is sent.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics internal constructor() {
    val events: MutableList<Pair<String, Bundle?>> = mutableListOf()

    fun logEvent(name: String, params: Bundle?) {
        events.add(Pair(name, params))
        Log.d("FirebaseAnalytics", "logEvent $name $params")
    }

    object Event {
        const val SEARCH = "search"
    }

    object Param {
        const val SEARCH_TERM = "search_term"
    }

    companion object {
        /** The one instance Firebase.analytics hands out. */
        @JvmStatic
        val instance = FirebaseAnalytics()
    }
}
