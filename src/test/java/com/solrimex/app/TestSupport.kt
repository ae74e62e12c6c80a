/*
 * Shared helpers for the app's Robolectric tests. They launch MainActivity with the host network
 * set, reach its views, WebView shadow and clients, and play page loads and downloads forward on
 * the paused main looper.
 */
package com.solrimex.app

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import host.HostNetwork
import host.RendererWebView
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow

const val START_URL = "https://video-site.example/en/video-downloader"

val context get() = RuntimeEnvironment.getApplication()

fun launcherIntent(): Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

fun shareIntent(text: String): Intent =
    Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

/** Starts the activity that the manifest gives the intent, with the host's network present or absent. */
fun launch(intent: Intent = launcherIntent(), online: Boolean = true): ActivityController<MainActivity> {
    // Set before the activity is built, so its start already sees this network state.
    HostNetwork.setOnline(context, online)
    // Resolving through the package manager confirms that the manifest gives this app an activity
    // for the intent. !! fails the launch when none matches.
    intent.component = context.packageManager.resolveActivity(intent.setPackage(context.packageName), 0)!!.activityInfo.let {
        ComponentName(it.packageName, it.name)
    }
    // setup() runs create, start, post-create, resume and visible.
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

/**
 * Runs the main-looper tasks due within the given milliseconds and moves the clock forward; 0 runs
 * only what is due now.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun <T : View> MainActivity.view(id: Int): T = findViewById(id)
val MainActivity.webView: WebView get() = view(R.id.webView)
val MainActivity.renderer: RendererWebView get() = Shadow.extract(webView)
val MainActivity.client get() = renderer.webViewClient
val MainActivity.chrome get() = renderer.webChromeClient

/** Plays a page load to its end and the renderer's visual state, until the splash turns ready. */
fun MainActivity.finishPage(url: String = START_URL) {
    client.onPageStarted(webView, url, null)
    chrome.onProgressChanged(webView, 100)
    client.onPageFinished(webView, url)
    // idle() runs the posts made by the finish, and 250 ms more reaches the splash's ready delay.
    idle()
    idle(250)
}

/** Lets the download thread end and its UI posts run. */
fun MainActivity.awaitDownload() {
    val statusGroup = view<View>(R.id.downloadStatusGroup)
    // Polls until the status group hides or 10 s pass. A timeout simply returns, and a download
    // that never showed the group returns at once. Sleeping lets the download thread run, and idle
    // runs its UI posts.
    val deadline = System.currentTimeMillis() + 10_000
    while (statusGroup.visibility == View.VISIBLE && System.currentTimeMillis() < deadline) {
        Thread.sleep(10)
        idle()
    }
}

/**
 * A GET from a user gesture, not a redirect, with no headers. It is for the main frame unless told
 * otherwise.
 */
fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
