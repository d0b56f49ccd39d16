// Stand-in for Firebase Dynamic Links (not served, and the link service is discontinued): the link
// is read from the intent's data, with no service call. getDynamicLink answers with a real, already
// completed Task: its result is null when the intent has no data.
package com.google.firebase.dynamiclinks

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDynamicLinks internal constructor() {
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> {
        val data = intent.data
        return Tasks.forResult(if (data == null) null else PendingDynamicLinkData(data))
    }

    companion object {
        @JvmStatic
        val instance = FirebaseDynamicLinks()
    }
}
