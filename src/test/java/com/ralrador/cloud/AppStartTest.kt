/*
 * Checks under Robolectric that the launcher splash starts with this build's application id, its
 * app name string and the manifest's theme.
 */
package com.ralrador.cloud

import com.ralrador.cloud.pre_and_post_tour.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherStartsWithTheAppsManifestThemeAndResources() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        assertEquals(BuildConfig.APPLICATION_ID, splash.packageName)
        assertEquals("WashU", splash.getString(R.string.app_name))
        // The manifest theme's resource id is turned back into its entry name, so the check
        // compares names.
        assertTrue(splash.theme.resources.getResourceEntryName(splash.applicationInfo.theme) == "washu")
    }
}
