/*
 * Covers how MainActivity handles navigation and uploads: the back press, pull to refresh, resume
 * and relaunch, a lost render process, and the file chooser. Each test launches its own activity.
 * It acts through the WebView's shadow, which counts goBack and reload calls and keeps the last
 * loaded URL, or through Robolectric's activity shadow, which queues started activities and
 * delivers their results. Delays are played forward with idle, which runs the paused main looper
 * for the given milliseconds.
 */
package com.solrimex.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import host.HostNetwork
import org.junit.Assert.assertArrayEquals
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
class NavigationUploadsTest {
    @Test
    fun backGoesBackInHistoryElseFinishes() {
        val activity = launch().get()
        // With history, the back press goes to goBack and the activity stays. Without history, the
        // press falls through and finishes the activity.
        activity.renderer.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, activity.renderer.goBackInvocations)
        assertFalse(activity.isFinishing)

        activity.renderer.setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pullDownReloadsAndTheIndicatorStopsWhenThePageEnds() {
        val activity = launch().get()
        val swipeRefresh = activity.view<SwipeRefreshLayout>(R.id.swipeRefresh)
        fun pull() {
            val time = SystemClock.uptimeMillis()
            // One gesture, with the same time for every event and x fixed at 100. It goes down at
            // y 10, then moves and releases at y 300. That 290 px drag is far past the touch slop
            // SwipeRefreshLayout needs before a release counts as a pull.
            for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f)) {
                swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f, y, 0))
            }
        }

        pull()
        // A pull reloads the page and leaves the indicator on until the page finishes.
        assertEquals(1, activity.renderer.reloadInvocations)
        assertTrue(swipeRefresh.isRefreshing)
        activity.client.onPageFinished(activity.webView, START_URL)
        assertFalse(swipeRefresh.isRefreshing)

        // The second pull reloads only because the finished page turned refreshing off; a release
        // is ignored while refreshing is on. A main-frame error stops the indicator too.
        pull()
        assertEquals(2, activity.renderer.reloadInvocations)
        activity.client.onReceivedError(activity.webView, request(START_URL), null)
        assertFalse(swipeRefresh.isRefreshing)
    }

    @Test
    fun resumeAndRelaunchReloadABlankPageWithTheSplash() {
        val controller = launch()
        val activity = controller.get()
        // Leaves a finished page at /page, dismisses the splash, then asks for /other, which never
        // finishes.
        activity.finishPage("$START_URL/page")
        activity.view<View>(R.id.getStartedButton).performClick()
        activity.webView.loadUrl("$START_URL/other")

        // With the shadow's page rendered as renderPage(50, 0), a pause and resume brings no
        // splash back.
        activity.renderer.renderPage(50, 0)
        controller.pause().resume()
        idle(250)
        assertEquals(View.GONE, activity.view<View>(R.id.splashOverlay).visibility)

        activity.renderer.renderPage(100, 0)
        // While offline, a resume loads nothing, so the last loaded URL stays /other.
        HostNetwork.setOnline(activity, false)
        controller.pause().resume()
        idle(250)
        assertEquals("$START_URL/other", activity.renderer.lastLoadedUrl)

        HostNetwork.setOnline(activity, true)
        // A launcher intent sent to the running activity shows the splash with Loading… at once.
        // 250 ms later, and not at 249 ms, it reloads /page, the last finished page rather than
        // the last requested /other.
        controller.newIntent(launcherIntent())
        assertEquals(View.VISIBLE, activity.view<View>(R.id.splashOverlay).visibility)
        assertEquals("Loading…", activity.view<TextView>(R.id.splashStatusText).text.toString())
        idle(249)
        assertEquals("$START_URL/other", activity.renderer.lastLoadedUrl)
        idle(1)
        assertEquals("$START_URL/page", activity.renderer.lastLoadedUrl)
    }

    @Test
    fun goneRenderProcessDestroysTheWebViewAndRecreatesTheActivity() {
        val activity = launch().get()
        // Returning true tells WebView the app handled the lost process. The WebView is destroyed,
        // and once posts run the activity is recreated, which shows as destroyed while changing
        // configurations.
        assertTrue(activity.client.onRenderProcessGone(activity.webView, null))
        assertTrue(activity.renderer.wasDestroyCalled())
        idle()
        assertTrue(activity.isDestroyed && activity.isChangingConfigurations)
    }

    @Test
    fun fileInputOpensThePickerAndGetsTheChosenUrisOnce() {
        val activity = launch().get()
        val answers = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { answers.add(it) }
        val picker = Intent(Intent.ACTION_OPEN_DOCUMENT).setType("image/*")
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = picker
        }

        // With null params the activity builds its own ACTION_GET_CONTENT picker. Taking that
        // intent off the queue here makes the next read return the second picker.
        assertTrue(activity.chrome.onShowFileChooser(activity.webView, callback, null))
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).nextStartedActivityForResult.intent.action)
        // A second request while the first is still open answers the first callback with null
        // before taking over.
        assertTrue(activity.chrome.onShowFileChooser(activity.webView, callback, params))
        assertEquals(listOf<Array<Uri>?>(null), answers)

        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(picker, started)
        val photo = Uri.parse("content://media/photo/1")
        // The same result delivered twice reaches the callback once; the second delivery is
        // dropped.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().setData(photo))
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().setData(photo))
        assertEquals(2, answers.size)
        assertArrayEquals(arrayOf(photo), answers[1])

        activity.chrome.onShowFileChooser(activity.webView, callback, params)
        // A cancelled picker answers the callback with null.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null)
        assertNull(answers[2])
    }

    @Test
    fun withNoPickerAppTheToastShowsAndFalseGoesBack() {
        val activity = launch().get()
        // From here Robolectric throws ActivityNotFoundException for intents that no activity
        // resolves, as on a device with no picker app.
        shadowOf(context).checkActivities(true)
        // The chooser then returns false, meaning the callback will not be called, and it shows a
        // toast.
        assertFalse(activity.chrome.onShowFileChooser(activity.webView, { }, null))
        assertEquals("No app is available to pick files", ShadowToast.getTextOfLatestToast())
    }
}
