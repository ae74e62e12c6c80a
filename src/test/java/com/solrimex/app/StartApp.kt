package com.solrimex.app

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import host.HostNetwork
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start (see README): Robolectric plays Android and launches MainActivity from the launcher
 * intent, or from a share of -Dshared.text; -Dnetwork=off leaves the host without internet.
 * Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        HostNetwork.setOnline(context, System.getProperty("network") != "off")
        val text = System.getProperty("shared.text")
        val intent = if (text == null) {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        } else {
            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent.setClass(context, MainActivity::class.java))
            .setup().get()

        fun shown(id: Int) = if (activity.findViewById<View>(id).isShown) "visible" else "hidden"
        val webView = activity.findViewById<WebView>(R.id.webView)
        println("Splash overlay: " + shown(R.id.splashOverlay))
        println("Offline group: " + shown(R.id.offlineGroup))
        println("WebView: " + shown(R.id.webView))
        println("Splash status: " + activity.findViewById<TextView>(R.id.splashStatusText).text)
        println("Get started enabled: " + activity.findViewById<View>(R.id.getStartedButton).isEnabled)
        println("WebView asked to load: " + shadowOf(webView).lastLoadedUrl)
    }
}
