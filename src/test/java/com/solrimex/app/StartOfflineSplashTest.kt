/*
 * Follows MainActivity from launch to a usable page. It covers the splash with its Loading… and
 * Ready states, the WebView settings and bridge, the offline group with its retry button, and the
 * resource names behind R. Network presence is set through HostNetwork, either before launch or
 * mid-test. Page loads are played by calling the WebViewClient and WebChromeClient callbacks
 * directly.
 */
package com.solrimex.app

import android.view.View
import android.webkit.CookieManager
import android.widget.ProgressBar
import android.widget.TextView
import host.HostNetwork
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartOfflineSplashTest {
    @Test
    fun startOnlineShowsSplashLoadingAndLoadsStartPage() {
        val activity = launch().get()
        val settings = activity.webView.settings

        assertEquals(View.VISIBLE, activity.view<View>(R.id.splashOverlay).visibility)
        assertEquals("Loading…", activity.view<TextView>(R.id.splashStatusText).text.toString())
        assertFalse(activity.view<View>(R.id.getStartedButton).isEnabled)
        // Until the splash is ready, the button is disabled and drawn at 0.65 alpha.
        assertEquals(0.65f, activity.view<View>(R.id.getStartedButton).alpha)
        assertEquals(START_URL, activity.renderer.lastLoadedUrl)
        assertTrue(settings.javaScriptEnabled && settings.domStorageEnabled)
        // The app's marker is appended to WebView's own user agent, so only the ending is checked.
        assertTrue(settings.userAgentString.endsWith(" solriMexAndroid/1.0"))
        assertTrue(CookieManager.getInstance().acceptCookie())
        assertNotNull(activity.renderer.getJavascriptInterface("SolriMexAndroid"))
    }

    @Test
    fun everyIdOfRIsNamedByTheResources() {
        // Walks each nested R class, such as id or layout. getInt(null) requires every field in
        // them to be a static int.
        for (type in R::class.java.declaredClasses) {
            for (field in type.declaredFields) {
                // getResourceName gives package:type/entry. The entry, with dots turned into
                // underscores as in R field names, must equal the field name.
                val name = context.resources.getResourceName(field.getInt(null))
                assertEquals(field.name, name.substringAfter('/').replace('.', '_'))
            }
        }
    }

    @Test
    fun offlineStartShowsOfflineGroupAndRetryLoadsOnceOnline() {
        // Offline at launch, the WebView is hidden, no splash shows and no load is requested.
        val activity = launch(online = false).get()
        val offlineGroup = activity.view<View>(R.id.offlineGroup)

        assertEquals(View.VISIBLE, offlineGroup.visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.swipeRefresh).visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.splashOverlay).visibility)
        assertNull(activity.renderer.lastLoadedUrl)

        // A retry while still offline only shows a toast.
        activity.view<View>(R.id.retryButton).performClick()
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        assertNull(activity.renderer.lastLoadedUrl)

        // Once online, a retry hides the offline group and loads the start URL behind the splash.
        HostNetwork.setOnline(activity, true)
        activity.view<View>(R.id.retryButton).performClick()
        assertEquals(View.GONE, offlineGroup.visibility)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.splashOverlay).visibility)
        assertEquals(START_URL, activity.renderer.lastLoadedUrl)
    }

    @Test
    fun onlyAFailedMainFrameShowsOfflineGroup() {
        val activity = launch().get()
        val offlineGroup = activity.view<View>(R.id.offlineGroup)

        // An error on a sub-resource, such as an image, leaves the page up.
        activity.client.onReceivedError(activity.webView, request("$START_URL/a.png", mainFrame = false), null)
        assertEquals(View.GONE, offlineGroup.visibility)

        activity.client.onReceivedError(activity.webView, request(START_URL), null)
        // A finished page after a main-frame error still ends with the offline group shown and the
        // splash gone, once the posts and the 250 ms delay have run.
        activity.client.onPageFinished(activity.webView, START_URL)
        idle()
        idle(250)
        assertEquals(View.VISIBLE, offlineGroup.visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.splashOverlay).visibility)
    }

    @Test
    fun splashFollowsProgressAndTurnsReadyAfterTheVisualState() {
        val activity = launch().get()
        val button = activity.view<View>(R.id.getStartedButton)
        val overlay = activity.view<View>(R.id.splashOverlay)

        // A page progress of 2 shows as 5 on the splash bar. The thin top bar stays visible until
        // progress reaches 100.
        activity.chrome.onProgressChanged(activity.webView, 2)
        assertEquals(5, activity.view<ProgressBar>(R.id.splashProgressBar).progress)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.progressBar).visibility)
        activity.chrome.onProgressChanged(activity.webView, 100)
        assertEquals(View.GONE, activity.view<View>(R.id.progressBar).visibility)

        activity.client.onPageFinished(activity.webView, START_URL)
        // idle() runs the posts that are due now, and the splash turns ready 250 ms after that. At
        // 249 ms it still reads Loading…, and a click on the disabled button does nothing.
        idle()
        idle(249)
        button.performClick()
        assertEquals("Loading…", activity.view<TextView>(R.id.splashStatusText).text.toString())
        assertEquals(View.VISIBLE, overlay.visibility)

        // At 250 ms the button is enabled at full alpha, and a click dismisses the splash.
        idle(1)
        assertEquals("Ready", activity.view<TextView>(R.id.splashStatusText).text.toString())
        assertTrue(button.isEnabled)
        assertEquals(1f, button.alpha)
        button.performClick()
        assertEquals(View.GONE, overlay.visibility)

        // A later navigation with progress does not bring the dismissed splash back.
        activity.client.onPageStarted(activity.webView, "$START_URL/next", null)
        activity.chrome.onProgressChanged(activity.webView, 40)
        assertEquals(View.GONE, overlay.visibility)
    }
}
