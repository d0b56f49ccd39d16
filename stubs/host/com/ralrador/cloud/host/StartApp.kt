/*
 * Stand-in for the Android device and its launcher (README: start command). It starts the backend
 * stand-in on this machine, launches the launcher activity under Robolectric as Android would,
 * follows the screens that the app opens by itself, prints each screen's visible texts and saves a
 * screenshot of each under target/screens/. It does the host's part and no more: no taps.
 */
package com.ralrador.cloud.host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralrador.cloud.backend.BackendStandIn
import com.ralrador.cloud.pre_and_post_tour.SplashScreenActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val backend = BackendStandIn.start(Integer.getInteger("backend.port", 0))
        System.setProperty("blodkorv.api", backend.apiBase())
        System.setProperty("blodkorv.images", backend.imageBase())
        println("Backend stand-in at ${backend.apiBase()}")

        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        var activityClass: Class<out Activity> = SplashScreenActivity::class.java
        var screen = 0
        while (intent != null) {
            val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
            intent = waitForNextScreen(activity)
            if (!activity.isFinishing)
                show(activity, ++screen)
            @Suppress("UNCHECKED_CAST")
            activityClass = intent?.let { Class.forName(it.component!!.className) as Class<out Activity> } ?: break
        }
        backend.stop()
    }

    /** Runs the app while it loads; the screen it opens, or null once it waits for the user. */
    private fun waitForNextScreen(activity: Activity): Intent? {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun show(activity: Activity, screen: Int) {
        val root = activity.window.decorView
        println("== Screen $screen: ${activity.javaClass.simpleName}")
        printTexts(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$screen-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   screenshot: $file")
    }

    private fun printTexts(view: View) {
        if (!view.isShown)
            return
        if (view is TextView && view.text.isNotBlank())
            println("   ${view.text}")
        if (view is ViewGroup)
            for (i in 0 until view.childCount)
                printTexts(view.getChildAt(i))
    }
}
