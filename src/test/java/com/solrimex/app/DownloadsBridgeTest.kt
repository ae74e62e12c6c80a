/*
 * Drives MainActivity's downloads and its JavaScript bridge end to end under Robolectric. A
 * MockWebServer serves the files, and a MediaStoreProvider records what a download saves to
 * MediaStore. The WebView's shadow exposes the download listener, the WebViewClient and the bridge
 * object. A download starts either through the listener, as a link on the page would start one, or
 * through the bridge's downloadMedia, which needs the token the activity writes into its helper
 * script. Each test waits with awaitDownload before it reads toasts, the status group or saved
 * rows, because the download thread posts its UI updates back to the main looper.
 */
package com.solrimex.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.provider.MediaStore
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView
import host.MediaStoreProvider
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DownloadsBridgeTest {
    private val server = MockWebServer()
    /**
     * Created under the media authority, which MediaStore URIs use, so rows inserted by downloads
     * reach it. JUnit builds a new instance for each test, so every test starts with no rows.
     */
    private val media = Robolectric.buildContentProvider(MediaStoreProvider::class.java).create("media").get()
    private val activity = launch().get()
    private val statusGroup = activity.view<View>(R.id.downloadStatusGroup)
    /**
     * Looked up by the name the page's script uses. The cast fails the test if another type is
     * registered under that name.
     */
    private val bridge = activity.renderer.getJavascriptInterface("SolriMexAndroid") as MainActivity.AndroidBridge

    /** The token that the helper script, injected into the main frame on a finished page, passes to the bridge. */
    private val token: String by lazy {
        // The property is lazy, so only tests that use the token cause a finished page, and only
        // at first use. In the bridge test that first use comes after onPageStarted, so the token
        // belongs to START_URL's page. The regex takes the quoted value after var bridgeToken, and
        // !! fails the test when the script has none.
        activity.client.onPageFinished(activity.webView, START_URL)
        Regex("var bridgeToken = '([^']+)'").find(activity.renderer.lastEvaluatedJavascript)!!.groupValues[1]
    }

    @After
    fun stopServer() = server.shutdown()

    private fun listen(path: String, contentDisposition: String? = null, mimeType: String? = null) =
        activity.renderer.downloadListener.onDownloadStart(server.url(path).toString(), "UA/1", contentDisposition, mimeType, 0)

    private fun statusText() = activity.view<TextView>(R.id.downloadStatusText).text.toString()

    /** The entry saved by the download that runs now, if any. */
    private fun awaitDownload(): ContentValues? {
        // Gives null when the download saved nothing, as after an HTTP error. The newest row is
        // taken because rows from earlier downloads in the same test remain.
        activity.awaitDownload()
        return media.rows.lastOrNull()
    }

    @Test
    fun downloadListenerSavesTheServedFileInDownloads() {
        server.enqueue(MockResponse().setHeader("Content-Type", "video/mp4").setBody("video-bytes"))
        val url = server.url("/media/my.clip.mp4").toString()
        CookieManager.getInstance().setCookie(url, "session=42")

        // Right after the call, before the body arrives, the status shows the URL's last path
        // segment and 0%.
        listen("/media/my.clip.mp4", mimeType = "video/mp4")
        assertEquals("Download started", ShadowToast.getTextOfLatestToast())
        assertEquals("Downloading my.clip.mp4", statusText())
        assertEquals("0%", activity.view<TextView>(R.id.downloadPercentText).text.toString())
        val row = awaitDownload()!!

        // The fetch must carry the listener's user agent, the page loaded at launch as its
        // Referer, and the cookie that CookieManager holds for the URL.
        val request = server.takeRequest()
        assertEquals("UA/1", request.getHeader("User-Agent"))
        assertEquals(START_URL, request.getHeader("Referer"))
        assertEquals("session=42", request.getHeader("Cookie"))
        assertEquals("my.clip.mp4", row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("video/mp4", row.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals("Download", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        // An IS_PENDING of 0 means the entry is no longer pending once the download has ended.
        assertEquals(0, row.getAsInteger(MediaStore.MediaColumns.IS_PENDING))
        // The first inserted row is expected under id 0 in this provider, and the bytes are read
        // back through that URI.
        val saved = MediaStore.Downloads.EXTERNAL_CONTENT_URI.buildUpon().appendPath("0").build()
        assertEquals("video-bytes", context.contentResolver.openInputStream(saved)!!.use { it.reader().readText() })
        assertEquals("Saved my.clip.mp4 to Downloads", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, statusGroup.visibility)
    }

    @Test
    fun oneDownloadRunsAtATimeAndAnHttpErrorFails() {
        // Only one response is queued. The second listen arrives while the first download runs and
        // is turned away, so the server sees one request and the 404 saves no row.
        server.enqueue(MockResponse().setResponseCode(404))
        listen("/a.mp4")
        listen("/b.mp4")
        assertEquals("A download is already running", ShadowToast.getTextOfLatestToast())

        awaitDownload()
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, statusGroup.visibility)
        assertEquals(1, server.requestCount)
        assertTrue(media.rows.isEmpty())
    }

    @Test
    fun fileNamesFollowThePreferredNameTheGenericRulesAndTheInferredExtension() {
        server.enqueue(MockResponse().setHeader("Content-Type", "video/mp4").setBody("a"))
        // Worked example: the preferred name Mr.: "clip"/ 2 loses its colon, quotes and slash to
        // give Mr. clip 2, and then .mp4 is added.
        bridge.downloadMedia(token, server.url("/v/clip.mp4").toString(), "Mr.: \"clip\"/ 2")
        assertEquals("Downloading Mr. clip 2.mp4", statusText())
        assertEquals("Mr. clip 2.mp4", awaitDownload()!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))

        server.enqueue(MockResponse().setHeader("Content-Type", "image/jpeg").setBody("b"))
        // A URL with no usable name gives the generic solrimex-download. The status shows .mp4
        // before the response arrives, but the saved name takes .jpg from the served image/jpeg
        // type.
        listen("/download/file?id=7")
        assertEquals("Downloading solrimex-download.mp4", statusText())
        assertEquals("solrimex-download.jpg", awaitDownload()!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))

        server.enqueue(MockResponse().setBody("c"))
        // The listener's video/mp4 type wins over the .bin in Content-Disposition, so abc.bin
        // becomes abc.mp4. The body itself is served with no Content-Type.
        listen("/m/abc", "attachment; filename=\"abc.bin\"", "video/mp4")
        assertEquals("Downloading abc.mp4", statusText())
        awaitDownload()
    }

    @Test
    fun bridgeAnswersOnlyHttpsPagesOnAllowedHosts() {
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://v.example/1"))
        // On an https page on the start host, clipboard reads and toasts work with the main
        // frame's token.
        activity.client.onPageStarted(activity.webView, START_URL, null)
        assertEquals("https://v.example/1", bridge.getClipboardText(token))
        bridge.showToast(token, "hi")
        assertEquals("hi", ShadowToast.getTextOfLatestToast())
        // An embedded frame reaches the bridge too, but without the main frame's token.
        assertEquals("", bridge.getClipboardText("frame"))
        bridge.showToast("frame", "no")

        // Once the page is plain http, even the right token gets nothing: no clipboard text, no
        // toast and no download. The latest toast therefore still reads hi, and the status group
        // stays hidden.
        activity.client.onPageStarted(activity.webView, "http://video-site.example/", null)
        assertEquals("", bridge.getClipboardText(token))
        activity.webView.loadUrl("http://video-site.example/")
        bridge.showToast(token, "no")
        bridge.downloadMedia(token, server.url("/v.mp4").toString(), null)
        assertEquals("hi", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, statusGroup.visibility)
    }

    @Test
    fun everyFinishedPageGetsTheHelperScript() {
        // A host other than the start host still gets the script, which carries the paste helper
        // and the a.result-download-main selector.
        activity.client.onPageFinished(activity.webView, "https://other.example/")
        val script = activity.renderer.lastEvaluatedJavascript
        assertTrue(script.contains("window.pasteFromClipboard") && script.contains("a.result-download-main"))
    }
}
