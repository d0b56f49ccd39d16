// Stand-in for Firebase Dynamic Links (not served, and the link service is discontinued): the
// deep link an intent was opened with.
package com.google.firebase.dynamiclinks

import android.net.Uri

class PendingDynamicLinkData(val link: Uri?)
