/*
 * Checks how MainActivity routes shared text and links. Shared text reaches the site in the start
 * URL's shared_url query, or, when a page is already shown, through script that fills its input.
 * Each link is kept in the WebView, opened in another app or downloaded natively, depending on its
 * scheme and host. Robolectric's activity shadow records which intents were started.
 */
package com.solrimex.app

import android.content.ClipData
import android.content.ClipDescription
import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SharedLinksRoutingTest {
    @Test
    fun sharedTextAtLaunchGoesIntoTheStartUrlAndIsInjectedOnce() {
        // Worked example: "  a b&c" followed by a newline is trimmed to a b&c, then form-encoded
        // into the query, with the space as + and & as %26.
        val activity = launch(shareIntent("  a b&c\n")).get()
        assertEquals("$START_URL?shared_url=a+b%26c", activity.renderer.lastLoadedUrl)

        // The first finished page gets script that fills the input with the shared text. The next
        // finish evaluates the helper script instead.
        activity.finishPage()
        assertTrue(activity.renderer.lastEvaluatedJavascript.contains("input.value = 'a b&c';"))
        activity.finishPage()
        assertTrue(activity.renderer.lastEvaluatedJavascript.contains("pasteFromClipboard"))
    }

    @Test
    fun sharedTextComesFromTheFirstClipItemWhenThereIsNoExtraText() {
        val clipShare = Intent(Intent.ACTION_SEND).setType("text/plain")
        // With no EXTRA_TEXT, the text of the first clip item is used, and its colon and slashes
        // are percent-encoded.
        clipShare.clipData = ClipData.newPlainText("link", "https://x.example/1")
        assertEquals("$START_URL?shared_url=https%3A%2F%2Fx.example%2F1", launch(clipShare).get().renderer.lastLoadedUrl)

        val emptyClip = Intent(Intent.ACTION_SEND).setType("text/plain")
        // A clip with no items gives no shared text, so the start URL loads with no query.
        emptyClip.clipData = ClipData(ClipDescription("link", arrayOf("text/plain")), arrayListOf())
        assertEquals(START_URL, launch(emptyClip).get().renderer.lastLoadedUrl)
    }

    @Test
    fun shareToTheRunningActivityFillsTheShownPageOrLoadsTheStartUrl() {
        val controller = launch()
        controller.get().finishPage()
        // Worked example: it's a\b, then a newline, then c, becomes 'it\'s a\\b c' in the script.
        // The quote gets a backslash, the backslash is doubled and the newline turns into a space.
        // The shown page is filled in place, so the last loaded URL stays the start URL.
        controller.newIntent(shareIntent("it's a\\b\nc"))
        assertTrue(controller.get().renderer.lastEvaluatedJavascript.contains("input.value = 'it\\'s a\\\\b c';"))
        controller.get().finishPage()
        assertTrue(controller.get().renderer.lastEvaluatedJavascript.contains("pasteFromClipboard"))
        assertEquals(START_URL, controller.get().renderer.lastLoadedUrl)

        val offline = launch(online = false)
        // An activity launched offline has no page shown, so a share loads the start URL with the
        // text in its query.
        offline.newIntent(shareIntent("a b"))
        assertEquals("$START_URL?shared_url=a+b", offline.get().renderer.lastLoadedUrl)
    }

    @Test
    fun specialSchemesOpenOutsideOrShowTheToastWhenNothingTakesThem() {
        val activity = launch().get()
        val links = mapOf(
            "mailto:a@b.example" to "mailto:a@b.example",
            "tel:123" to "tel:123",
            "whatsapp://send?text=x" to "whatsapp://send?text=x",
            "intent://scan#Intent;scheme=zxing;end" to "zxing://scan"
        )
        for ((url, data) in links) {
            assertTrue(activity.client.shouldOverrideUrlLoading(activity.webView, request(url)))
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(data, started.dataString)
        }

        // When nothing resolves the intent, the link is still taken away from the WebView, and a
        // toast says no app can open it.
        shadowOf(context).checkActivities(true)
        assertTrue(activity.client.shouldOverrideUrlLoading(activity.webView, request("tel:123")))
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun hostsDecideBetweenWebViewCustomTabAndNativeDownload() {
        val activity = launch().get()
        val client = activity.client
        for (url in listOf(START_URL, "https://WWW.Video-Site.example/x")) {
            assertFalse(client.shouldOverrideUrlLoading(activity.webView, request(url)))
        }
        // A sub-frame navigation to another host is left to the WebView, and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://other.example/", mainFrame = false)))
        assertNull(shadowOf(activity).nextStartedActivity)

        // Other hosts open outside with the URL unchanged, and so does the m. subdomain even on a
        // download path.
        for (url in listOf("https://other.example/a", "https://m.video-site.example/download/file?id=1")) {
            assertTrue(client.shouldOverrideUrlLoading(activity.webView, request(url)))
            assertEquals(url, shadowOf(activity).nextStartedActivity.dataString)
        }

        // The site's own host with a /download/ path is downloaded natively: no activity starts,
        // the status group shows and the loaded page stays.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://video-site.example/download/file?id=1")))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.downloadStatusGroup).visibility)
        assertEquals(START_URL, activity.renderer.lastLoadedUrl)
        // Waits for that download, which does not go through a mock server, so that it ends before
        // the test does.
        activity.awaitDownload()
    }
}
