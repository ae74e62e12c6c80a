/*
 * Prints the launched activity's state instead of asserting it, so a run can be read by eye. It
 * reports which views the user would see and the URL the WebView was asked to load.
 */
package com.solrimex.app

import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (see README): Robolectric plays Android and launches MainActivity from the launcher
 * intent, or from a share of -Dshared.text; -Dnetwork=off leaves the host without internet.
 * Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val text = System.getProperty("shared.text")
        val intent = if (text == null) launcherIntent() else shareIntent(text)
        // Any value except off, including no value, leaves the host online.
        val activity = launch(intent, online = System.getProperty("network") != "off").get()

        fun shown(id: Int) = if (activity.view<View>(id).isShown) "visible" else "hidden"
        println("Splash overlay: " + shown(R.id.splashOverlay))
        println("Offline group: " + shown(R.id.offlineGroup))
        println("WebView: " + shown(R.id.webView))
        println("Splash status: " + activity.view<TextView>(R.id.splashStatusText).text)
        println("Get started enabled: " + activity.view<View>(R.id.getStartedButton).isEnabled)
        println("WebView asked to load: " + activity.renderer.lastLoadedUrl)
    }
}
