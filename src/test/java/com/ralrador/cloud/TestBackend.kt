package com.ralrador.cloud

import android.os.Looper
import com.ralrador.cloud.backend.BackendStandIn
import com.ralrador.cloud.resource.BlodkorvProd
import com.ralrador.cloud.resource.BlodkorvSchool
import com.ralrador.cloud.resource.GlobalData
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The backend stand-in for the tests, and the app state each test starts from.
 */
object TestBackend {
    val server: BackendStandIn by lazy {
        BackendStandIn.start(0).also {
            System.setProperty("blodkorv.api", it.apiBase())
            System.setProperty("blodkorv.images", it.imageBase())
        }
    }

    /** The backend up, and the app's singletons made again for this test's application. */
    fun reset() {
        server
        for (singleton in listOf(GlobalData::class.java, BlodkorvProd::class.java))
            singleton.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Snackbars queue in one process-wide manager; one left current by an earlier test would hold this test's back.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper while the network answers, until the condition holds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            if (System.currentTimeMillis() > end)
                throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the block with the API at a path the backend doesn't serve, so each call to it fails. */
    fun refusing(block: () -> Unit) {
        val api = System.getProperty("blodkorv.api")
        System.setProperty("blodkorv.api", "$api/nowhere")
        try {
            block()
        } finally {
            System.setProperty("blodkorv.api", api)
        }
    }

    /** A fresh app state with the build's school loaded from the backend as the current school. */
    fun loadSchool(): BlodkorvSchool {
        reset()
        val globalData = GlobalData.getInstance(RuntimeEnvironment.getApplication())
        var school: BlodkorvSchool? = null
        Lib.getSchoolBySidOrElse(BuildConfig.SCHOOL_ID, RuntimeEnvironment.getApplication(), { school = it }, {})
        waitFor("the school") { school != null }
        globalData.blodkorvClient.currentSchool = school
        return school!!
    }
}
