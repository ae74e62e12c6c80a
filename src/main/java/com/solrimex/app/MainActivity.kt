/*
 * Hosts one website in a full-screen WebView, with a splash overlay and an offline view around it.
 * The splash covers the page until the first load has been drawn and the user taps the start
 * button. The offline view replaces both when there is no network or the main frame fails. Text
 * shared into the app is held in pendingSharedText: it is encoded into the start URL or typed into
 * the page's form by injected script after a load finishes. Each finished page also gets helper
 * script that calls a token-checked JavaScript bridge for clipboard reads, toasts and media
 * downloads. Downloads run one at a time on a single background thread through OkHttp, carrying
 * the WebView's cookies, and are written to MediaStore Downloads on Q and later or to the app's
 * external files directory before that.
 */
package com.solrimex.app

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.webkit.RenderProcessGoneDetail
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import com.solrimex.app.databinding.ActivityMainBinding
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URLEncoder
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.OkHttpClient
import okhttp3.Request

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding

    /**
     * Holds the WebView's file chooser callback between onShowFileChooser and the launcher result.
     * WebView expects each callback to be answered once, so a newer request answers the older one
     * with null first.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    @Volatile
    private var lastLoadedUrl: String? = null
    /**
     * The bridge is reachable from every frame, so each call must carry this token. Only the helper
     * script that evaluateJavascript runs in the main frame holds it; an embedded frame from
     * another origin cannot read it.
     */
    private val bridgeToken = UUID.randomUUID().toString()
    /**
     * Shared text not yet used. loadStartPage embeds it in the start URL without clearing it;
     * onPageFinished then types it into the form and clears it.
     */
    private var pendingSharedText: String? = null
    /**
     * Becomes true only after the first load has been drawn and SPLASH_READY_DELAY_MS has passed;
     * dismissSplashOverlay refuses taps until then.
     */
    private var initialPageReady = false
    /**
     * Once true, updateSplashProgress stops touching the splash, and onResume and launcher intents
     * may run recoverWebViewIfNeeded.
     */
    private var splashDismissed = false
    /**
     * Limits onPageFinished to one visual-state callback per splash cycle; onReceivedError sets it
     * to block that callback after a failed load.
     */
    private var splashReadyPosted = false
    /**
     * One-download guard, set and cleared only on the UI thread (the worker clears it through
     * runOnUiThread).
     */
    private var isDownloading = false
    /**
     * All delayed splash and recovery work goes through this handler, so
     * removeCallbacksAndMessages(null) cancels every pending piece at once.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single worker thread; together with isDownloading, at most one download runs at a time.
     */
    private val downloaderExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Redirects are followed, so response.request.url is the final address that the file name is
     * built from.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the activity starts. parseResult gives null on cancel, and null is still passed so WebView
     * can open a chooser again.
     */
    private val fileChooserLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uris = WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data)
            fileChooserCallback?.onReceiveValue(uris)
            fileChooserCallback = null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Read before the first load so loadStartPage can put the shared text into the start URL.
        pendingSharedText = extractSharedText(intent)
        setupWebView()
        setupRetry()
        setupBackHandling()
        setupSplashOverlay()

        // With no network at launch nothing loads; the retry button starts the first load later.
        if (isNetworkAvailable()) {
            showSplashLoading()
            loadStartPage()
        } else {
            showOfflineState()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)

        // Reopening from the launcher after the splash is gone reloads only a blank or empty page,
        // not one that is working.
        val isLauncherIntent = intent.action == Intent.ACTION_MAIN
        if (isLauncherIntent && ::binding.isInitialized && splashDismissed) {
            recoverWebViewIfNeeded(forceReload = false)
        }

        val sharedText = extractSharedText(intent)
        if (sharedText != null) {
            pendingSharedText = sharedText
            // Without a binding yet, the text stays pending for the first load.
            if (!::binding.isInitialized) {
                return
            }

            // No page yet: the start URL carries the text, and since pendingSharedText stays set,
            // onPageFinished also fills the form with it.
            if (binding.webView.url.isNullOrBlank()) {
                if (!splashDismissed) {
                    showSplashLoading()
                }
                loadStartPage()
            } else {
                // Injected now, so it is no longer pending for the next finished page.
                pendingSharedText = null
                injectSharedUrl(sharedText)
            }
        }
    }

    override fun onDestroy() {
        // Pending splash and recovery callbacks would otherwise touch the views of a destroyed
        // activity; shutdownNow interrupts a running download and drops queued ones.
        mainHandler.removeCallbacksAndMessages(null)
        downloaderExecutor.shutdownNow()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Before dismissal the splash is still tracking the initial load, so recovery is left to
        // it.
        if (splashDismissed) {
            recoverWebViewIfNeeded(forceReload = false)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // enqueueDownload reads this same cookie store, so downloads carry the page's session
        // cookies.
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webView, true)
        // Exposed to every frame under the name the helper script calls; each bridge method checks
        // the token and the current page.
        binding.webView.addJavascriptInterface(AndroidBridge(), "SolriMexAndroid")

        // The refresh spinner is cleared in onPageFinished or, for a failed main frame, in
        // onReceivedError.
        binding.swipeRefresh.setOnRefreshListener {
            binding.webView.reload()
        }

        with(binding.webView.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            loadsImagesAutomatically = true
            useWideViewPort = true
            loadWithOverviewMode = true
            builtInZoomControls = false
            displayZoomControls = false
            allowFileAccess = false
            allowContentAccess = true
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            mediaPlaybackRequiresUserGesture = false
            cacheMode = WebSettings.LOAD_DEFAULT
            // Appends an app marker to the default user agent; downloads started from WebView
            // without their own agent send this string too.
            userAgentString = "$userAgentString solriMexAndroid/1.0"
        }

        binding.webView.isVerticalScrollBarEnabled = false
        binding.webView.isHorizontalScrollBarEnabled = false

        binding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Only main-frame navigations are routed; subframe loads and requests without a
                // URL go ahead inside the WebView.
                val uri = request?.url ?: return false
                if (!request.isForMainFrame) return false

                return when {
                    uri.scheme in listOf("mailto", "tel", "whatsapp", "intent") -> {
                        openExternal(uri)
                        true
                    }

                    isAppDownloadUrl(uri) -> {
                        // No user agent, disposition or MIME type is known yet; enqueueDownload
                        // falls back to the WebView's agent and refines the name from the
                        // response.
                        enqueueDownload(uri.toString(), null, null, null)
                        true
                    }

                    !isInternalHost(uri.host) -> {
                        openCustomTab(uri)
                        true
                    }

                    else -> false
                }
            }

            // While the splash is up, each new main load restarts the readiness cycle, so the
            // button is enabled only after the last load in a chain has finished.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                lastLoadedUrl = url
                showLoading(true)
                hideOfflineState()
                if (!splashDismissed) {
                    splashReadyPosted = false
                    initialPageReady = false
                    showSplashLoading()
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                showLoading(false)
                binding.swipeRefresh.isRefreshing = false
                // Reinstalled on every finish because a new document drops the earlier window
                // functions; the nativeBound marker keeps links from being bound twice on the same
                // document.
                installNativeHelpers()

                // Types the pending shared text into the form once, then clears it.
                pendingSharedText?.let {
                    injectSharedUrl(it)
                    pendingSharedText = null
                }

                if (!splashDismissed && !splashReadyPosted) {
                    splashReadyPosted = true
                    // The visual-state callback fires once the page as it stands is drawn; the
                    // extra 250 ms delay is posted on mainHandler, so showSplashLoading or
                    // showOfflineState can still cancel it. splashDismissed is checked again
                    // because the user may have left the splash by then.
                    binding.webView.postVisualStateCallback(
                        System.currentTimeMillis(),
                        object : WebView.VisualStateCallback() {
                            override fun onComplete(requestId: Long) {
                                mainHandler.postDelayed({
                                    if (!splashDismissed) {
                                        initialPageReady = true
                                        showSplashReady()
                                    }
                                }, SPLASH_READY_DELAY_MS)
                            }
                        }
                    )
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Subresource failures are ignored; only a failed main frame brings up the offline
                // view.
                if (request?.isForMainFrame == true) {
                    binding.swipeRefresh.isRefreshing = false
                    // The failed load's onPageFinished then posts no ready callback, so the splash
                    // cannot come back as ready over the offline view.
                    splashReadyPosted = true
                    showOfflineState()
                }
            }

            override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                // The WebView is unusable once its renderer is gone; recreate builds a new
                // activity and WebView. Returning true reports the crash as handled so the app
                // process keeps running.
                binding.webView.destroy()
                recreate()
                return true
            }
        }

        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                binding.progressBar.progress = newProgress
                // The bar shows while progress is below 100 and hides at 100.
                binding.progressBar.visibility = if (newProgress in 0..99) View.VISIBLE else View.GONE
                updateSplashProgress(newProgress)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Answers any earlier request with null so WebView is never left waiting on it.
                fileChooserCallback?.onReceiveValue(null)
                fileChooserCallback = filePathCallback

                return try {
                    // Uses the page's accept types when WebView provides params, otherwise any
                    // openable file.
                    val intent = fileChooserParams?.createIntent() ?: Intent(Intent.ACTION_GET_CONTENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = "*/*"
                    }
                    fileChooserLauncher.launch(intent)
                    true
                } catch (_: ActivityNotFoundException) {
                    // Nothing will answer the callback, so it is dropped and false is returned.
                    fileChooserCallback = null
                    Toast.makeText(this@MainActivity, R.string.file_picker_unavailable, Toast.LENGTH_SHORT).show()
                    false
                }
            }

            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                // Gives the existing WebView as the new window's view and sends the message back
                // to WebView.
                val transport = resultMsg?.obj as? WebView.WebViewTransport ?: return false
                transport.webView = view
                resultMsg?.sendToTarget()
                return false
            }
        }

        // Downloads that WebView itself detects arrive here with the headers it already has.
        binding.webView.setDownloadListener { url, userAgent, contentDisposition, mimeType, _ ->
            enqueueDownload(url, userAgent, contentDisposition, mimeType)
        }
    }

    private fun setupRetry() {
        binding.retryButton.setOnClickListener {
            // Network is checked again at tap time; offline only gets a toast.
            if (isNetworkAvailable()) {
                hideOfflineState()
                if (!splashDismissed) {
                    showSplashLoading()
                }
                loadStartPage()
            } else {
                Toast.makeText(this, R.string.no_connection, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupSplashOverlay() {
        // Starts disabled and dimmed; showSplashReady enables it once initialPageReady has been
        // set.
        binding.getStartedButton.alpha = 0.65f
        binding.getStartedButton.isEnabled = false
        binding.getStartedButton.setOnClickListener {
            dismissSplashOverlay()
        }
    }

    private fun recoverWebViewIfNeeded(forceReload: Boolean) {
        if (!::binding.isInitialized) return

        // A page still loading is left alone; a finished page with no content is reloaded.
        val needsReload = forceReload ||
            binding.webView.url.isNullOrBlank() ||
            (binding.webView.progress == 100 && binding.webView.contentHeight == 0)

        // With no network nothing happens, and the splash is not shown again.
        if (!needsReload || !isNetworkAvailable()) return

        // Resets the splash cycle so the user sees the splash during the reload, as on first
        // launch.
        splashDismissed = false
        initialPageReady = false
        splashReadyPosted = false
        showSplashLoading()
        // The load runs 250 ms after the splash appears. URL precedence is the last started URL,
        // then the shared-text URL, then START_URL.
        mainHandler.postDelayed({
            binding.webView.loadUrl(lastLoadedUrl ?: pendingSharedText?.let(::buildSharedUrl) ?: START_URL)
        }, WEBVIEW_RECOVERY_DELAY_MS)
    }

    private fun setupBackHandling() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back steps through WebView history first and closes the activity only when
                    // none is left.
                    if (binding.webView.canGoBack()) {
                        binding.webView.goBack()
                    } else {
                        finish()
                    }
                }
            }
        )
    }

    private fun loadStartPage() {
        // With no shared text this is START_URL; otherwise it is the buildSharedUrl form.
        binding.webView.loadUrl(pendingSharedText?.let(::buildSharedUrl) ?: START_URL)
    }

    private fun buildSharedUrl(sharedText: String): String {
        val encoded = URLEncoder.encode(sharedText.trim(), Charsets.UTF_8.name())
        return "$START_URL?shared_url=$encoded"
    }

    private fun extractSharedText(intent: Intent?): String? {
        // Only ACTION_SEND is read. EXTRA_TEXT comes first, then the first clip item coerced to
        // text; an empty clip gives null.
        if (intent?.action != Intent.ACTION_SEND) return null
        return intent.getStringExtra(Intent.EXTRA_TEXT) ?: intent.clipData?.let { clip ->
            if (clip.itemCount == 0) {
                null
            } else {
                clip.getItemAt(0).coerceToText(this)?.toString()
            }
        }
    }

    private fun injectSharedUrl(sharedText: String) {
        // Backslashes are doubled before quotes are escaped, so the backslash added before a quote
        // is not doubled again; it's becomes it\'s. Newlines become spaces so the single-quoted
        // literal stays on one line.
        val escapedValue = sharedText
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", " ")
            .trim()

        // Does nothing when the page has no tool-url input. The input event lets the page's
        // listeners see the new value before requestSubmit fires a normal submit.
        val script = """
            (function() {
              var input = document.getElementById('tool-url');
              var form = document.getElementById('auto-fetch-form');
              if (!input) return false;
              input.value = '$escapedValue';
              input.dispatchEvent(new Event('input', { bubbles: true }));
              if (form) { form.requestSubmit(); }
              return true;
            })();
        """.trimIndent()

        binding.webView.evaluateJavascript(script, null)
    }

    private fun enqueueDownload(
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String?,
        preferredFileName: String? = null
    ) {
        // A second request while one runs only shows a toast; it is not queued.
        if (isDownloading) {
            Toast.makeText(this, R.string.download_starting, Toast.LENGTH_SHORT).show()
            return
        }

        isDownloading = true
        // A first name from the request URL is shown in the progress view before any response
        // arrives.
        val initialFileName = buildDownloadFileName(url, contentDisposition, mimeType, preferredFileName)
        showDownloadProgress(initialFileName, 0)
        Toast.makeText(this, R.string.download_started, Toast.LENGTH_SHORT).show()

        // Cookies, referer and user agent are read here on the UI thread and captured for the
        // worker.
        val cookies = CookieManager.getInstance().getCookie(url)
        val referer = binding.webView.url ?: START_URL
        // WebView settings may only be read on the UI thread.
        val requestUserAgent = userAgent ?: binding.webView.settings.userAgentString

        downloaderExecutor.execute {
            // Set once the target exists, so a failed download deletes what it wrote.
            var partialTarget: DownloadTarget? = null
            try {
                val requestBuilder = Request.Builder()
                    .url(url)
                    .header("User-Agent", requestUserAgent)
                    .header("Referer", referer)

                if (!cookies.isNullOrBlank()) {
                    requestBuilder.header("Cookie", cookies)
                }

                // use closes the response on both success and failure.
                httpClient.newCall(requestBuilder.build()).execute().use { response ->
                    if (!response.isSuccessful) {
                        throw IOException("HTTP ${response.code}")
                    }

                    // The name is rebuilt from the redirected URL and the response headers,
                    // passing the first name without its extension as the preferred name. For
                    // example, "clip.mp4" gives preferred "clip"; since "clip" has no extension,
                    // inferExtension's result is appended.
                    val finalFileName = buildDownloadFileName(
                        url = response.request.url.toString(),
                        contentDisposition = response.header("Content-Disposition"),
                        mimeType = response.body?.contentType()?.toString(),
                        preferredFileName = preferredFileName ?: initialFileName.substringBeforeLast('.', initialFileName)
                    )

                    // The target is recorded as soon as it exists, so a later failure, including a
                    // missing body, deletes it.
                    val target = createDownloadTarget(finalFileName, response.body?.contentType()?.toString())
                    partialTarget = target
                    val body = response.body ?: throw IOException("Empty response body")
                    body.byteStream().use { input ->
                        target.outputStream.use { output ->
                            copyWithProgress(input, output, body.contentLength(), finalFileName)
                        }
                    }
                    // On Q and later this clears IS_PENDING so other apps can see the file.
                    finalizeDownloadTarget(target)

                    runOnUiThread {
                        isDownloading = false
                        binding.downloadStatusGroup.visibility = View.GONE
                        Toast.makeText(
                            this,
                            getString(R.string.download_complete, finalFileName),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            } catch (_: Exception) {
                // Pre-Q targets delete their file; MediaStore targets delete their row.
                partialTarget?.let {
                    if (it.file != null) it.file.delete() else contentResolver.delete(it.uri, null, null)
                }
                runOnUiThread {
                    isDownloading = false
                    binding.downloadStatusGroup.visibility = View.GONE
                    Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun installNativeHelpers() {
        // The script captures bridgeToken in a closure, so only these helpers can pass it.
        // pasteFromClipboard fills the input named by the button's data-target (default tool-url)
        // and submits after 150 ms. Download links prefer a video source, then the video's current
        // source, then the full photo, then the link's own href, and are named after the caption
        // text.
        val script = """
(function() {
  var bridgeToken = '$bridgeToken';
  window.pasteFromClipboard = function(button) {
    var targetId = button && button.getAttribute ? button.getAttribute('data-target') : 'tool-url';
    var input = document.getElementById(targetId);
    var form = document.getElementById('auto-fetch-form');
    if (!input || !window.SolriMexAndroid || !window.SolriMexAndroid.getClipboardText) {
      return;
    }
    var text = window.SolriMexAndroid.getClipboardText(bridgeToken);
    if (!text) {
      if (window.SolriMexAndroid.showToast) {
        window.SolriMexAndroid.showToast(bridgeToken, 'Clipboard is empty.');
      }
      return;
    }
    input.value = text.trim();
    input.dispatchEvent(new Event('input', { bubbles: true }));
    if (form && form.requestSubmit) {
      setTimeout(function() { form.requestSubmit(); }, 150);
    }
  };

  document.querySelectorAll('a.result-download-main').forEach(function(link) {
    if (link.dataset.nativeBound === '1') return;
    link.dataset.nativeBound = '1';
    link.addEventListener('click', function(event) {
      event.preventDefault();
      var mediaUrl = '';
      var fileName = '';
      var videoSource = document.querySelector('.result-video-preview source');
      var video = document.querySelector('.result-video-preview');
      var image = document.querySelector('.result-photo-full');
      var title = document.querySelector('.result-caption');

      if (videoSource && videoSource.src) {
        mediaUrl = videoSource.src;
      } else if (video && (video.currentSrc || video.src)) {
        mediaUrl = video.currentSrc || video.src;
      } else if (image && image.src) {
        mediaUrl = image.src;
      } else {
        mediaUrl = link.href;
      }

      if (title && title.textContent) {
        fileName = title.textContent.trim();
      }

      if (window.SolriMexAndroid && window.SolriMexAndroid.downloadMedia) {
        window.SolriMexAndroid.downloadMedia(bridgeToken, mediaUrl, fileName);
      }
    });
  });
})();
        """.trimIndent()

        binding.webView.evaluateJavascript(script, null)
    }

    private fun openExternal(uri: Uri) {
        try {
            // An intent: link is parsed into the intent it describes, opened only as a browsable
            // link to any app that takes it.
            startActivity(
                if (uri.scheme == "intent") {
                    Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME).apply {
                        addCategory(Intent.CATEGORY_BROWSABLE)
                        component = null
                        selector = null
                    }
                } else {
                    // mailto, tel and whatsapp links go to whichever app handles ACTION_VIEW for
                    // them.
                    Intent(Intent.ACTION_VIEW, uri)
                }
            )
        } catch (_: Exception) {
            // Covers both a missing handler and an intent: URI that fails to parse.
            Toast.makeText(this, R.string.unable_to_open_link, Toast.LENGTH_SHORT).show()
        }
    }

    private fun openCustomTab(uri: Uri) {
        try {
            // If no Custom Tabs launch is possible, the link falls back to a plain external view.
            CustomTabsIntent.Builder()
                .build()
                .launchUrl(this, uri)
        } catch (_: Exception) {
            openExternal(uri)
        }
    }

    private fun isInternalHost(host: String?): Boolean {
        return host != null && host.lowercase(Locale.ROOT) in ALLOWED_HOSTS
    }

    private fun isInternalPage(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        val uri = Uri.parse(url)
        // Unlike isInternalHost, this also requires https; the bridge relies on it.
        return uri.scheme.equals("https", ignoreCase = true) && isInternalHost(uri.host)
    }

    private fun isAppDownloadUrl(uri: Uri): Boolean {
        // The path is matched by prefix, so anything under /download/file on an allowed host is
        // downloaded natively.
        return isInternalHost(uri.host) && uri.path?.startsWith("/download/file") == true
    }

    private fun buildDownloadFileName(
        url: String,
        contentDisposition: String?,
        mimeType: String?,
        preferredFileName: String?
    ): String {
        val guessed = URLUtil.guessFileName(url, contentDisposition, mimeType)
        // Runs of the characters \ / : * ? " < > | become a single space and whitespace is
        // collapsed; "A/B: c" becomes "A B c". A blank name becomes null.
        val cleanPreferred = preferredFileName
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?.replace(Regex("[\\\\/:*?\"<>|]+"), " ")
            ?.replace(Regex("\\s+"), " ")
            ?.trim()

        val extension = inferExtension(url, mimeType, guessed)
        // Keeps the preferred name if its last suffix is a known extension; otherwise appends the
        // inferred one.
        val preferredWithExt = cleanPreferred
            ?.let { if (MimeTypeMap.getSingleton().hasExtension(it.substringAfterLast('.', ""))) it else "$it.$extension" }

        // A preferred name wins. Otherwise WebView's generic .bin names become
        // solrimex-download.ext; for example, "video.bin" with inferred "webm" becomes
        // "video.webm".
        return when {
            !preferredWithExt.isNullOrBlank() -> preferredWithExt
            guessed.equals("downloadfile.bin", ignoreCase = true) -> "solrimex-download.$extension"
            guessed.equals("file.bin", ignoreCase = true) -> "solrimex-download.$extension"
            guessed.endsWith(".bin", ignoreCase = true) && extension != "bin" -> guessed.removeSuffix(".bin") + ".$extension"
            else -> guessed
        }
    }

    private fun inferExtension(url: String, mimeType: String?, guessed: String): String {
        // A URL extension is trusted only if it has at most five characters.
        val fromUrl = MimeTypeMap.getFileExtensionFromUrl(url)?.lowercase(Locale.ROOT)
        if (!fromUrl.isNullOrBlank() && fromUrl.length <= 5) return fromUrl

        val fromGuessed = guessed.substringAfterLast('.', "").lowercase(Locale.ROOT)
        if (fromGuessed.isNotBlank() && fromGuessed != "bin") return fromGuessed

        val fromMime = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.orEmpty())
        if (!fromMime.isNullOrBlank()) return fromMime.lowercase(Locale.ROOT)

        // With no other clue, image MIME types give jpg and everything else mp4.
        return if (mimeType?.startsWith("image/") == true) "jpg" else "mp4"
    }

    private fun showDownloadProgress(fileName: String, progress: Int) {
        binding.downloadStatusText.text = getString(R.string.download_in_progress, fileName)
        binding.downloadPercentText.text = "$progress%"
        binding.downloadProgressBar.progress = progress
        // The spinner shows at 0% (start, or unknown length) and at 100%; between those the bar
        // shows real progress.
        binding.downloadSpinner.visibility = if (progress in 1..99) View.GONE else View.VISIBLE
        binding.downloadStatusGroup.visibility = View.VISIBLE
    }

    private fun copyWithProgress(input: InputStream, output: OutputStream, totalBytes: Long, fileName: String) {
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var downloadedBytes = 0L
        var lastProgress = -1

        while (true) {
            val read = input.read(buffer)
            if (read == -1) break
            output.write(buffer, 0, read)
            downloadedBytes += read

            // For example, 2,500,000 of 10,000,000 bytes gives 25. With an unknown length (-1)
            // progress stays at 0, and the UI is updated only when the percentage changes.
            val progress = if (totalBytes > 0L) {
                (downloadedBytes * 100 / totalBytes).toInt().coerceIn(0, 100)
            } else {
                0
            }

            if (progress != lastProgress) {
                lastProgress = progress
                runOnUiThread { showDownloadProgress(fileName, progress) }
            }
        }
        output.flush()
    }

    private fun createDownloadTarget(fileName: String, mimeType: String?): DownloadTarget {
        // IS_PENDING = 1 keeps the new Downloads row hidden until finalizeDownloadTarget clears
        // it.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType ?: inferMimeType(fileName))
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
            val uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                ?: throw IOException("Unable to create download entry")
            val stream = contentResolver.openOutputStream(uri)
                ?: throw IOException("Unable to open output stream")
            DownloadTarget(uri, stream, null)
        } else {
            // Pre-Q files go to the app-specific Downloads directory; FileOutputStream overwrites
            // a file of the same name.
            val dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                ?: throw IOException("Downloads directory unavailable")
            if (!dir.exists()) dir.mkdirs()
            val file = File(dir, fileName)
            DownloadTarget(Uri.fromFile(file), FileOutputStream(file), file)
        }
    }

    private fun finalizeDownloadTarget(target: DownloadTarget) {
        // Pre-Q files need no finalizing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.IS_PENDING, 0)
            }
            contentResolver.update(target.uri, values, null, null)
        }
    }

    private fun inferMimeType(fileName: String): String {
        val extension = fileName.substringAfterLast('.', "").lowercase(Locale.ROOT)
        // If the platform has no type for the extension, the four listed image extensions map to
        // image/<ext> and anything else to video/mp4.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            ?: if (extension in listOf("jpg", "jpeg", "png", "webp")) "image/$extension" else "video/mp4"
    }

    private fun showLoading(isLoading: Boolean) {
        binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    private fun showOfflineState() {
        // Cancels any pending ready or recovery callback so it cannot bring the splash back over
        // the offline view.
        mainHandler.removeCallbacksAndMessages(null)
        binding.splashOverlay.visibility = View.GONE
        binding.offlineGroup.visibility = View.VISIBLE
        binding.swipeRefresh.visibility = View.GONE
    }

    private fun hideOfflineState() {
        binding.offlineGroup.visibility = View.GONE
        binding.swipeRefresh.visibility = View.VISIBLE
    }

    private fun showSplashLoading() {
        // Cancels any pending ready callback from an earlier cycle before resetting the splash to
        // its loading state at 12%.
        mainHandler.removeCallbacksAndMessages(null)
        binding.splashOverlay.visibility = View.VISIBLE
        binding.splashLoadingIndicator.visibility = View.VISIBLE
        binding.splashProgressBar.visibility = View.VISIBLE
        binding.splashProgressBar.isIndeterminate = false
        binding.splashProgressBar.progress = 12
        binding.splashStatusText.text = getString(R.string.splash_loading)
        binding.getStartedButton.isEnabled = false
        binding.getStartedButton.alpha = 0.65f
    }

    private fun showSplashReady() {
        binding.splashOverlay.visibility = View.VISIBLE
        binding.splashLoadingIndicator.visibility = View.GONE
        binding.splashProgressBar.visibility = View.VISIBLE
        binding.splashProgressBar.isIndeterminate = false
        binding.splashProgressBar.progress = 100
        binding.splashStatusText.text = getString(R.string.splash_ready)
        binding.getStartedButton.isEnabled = true
        binding.getStartedButton.alpha = 1f
    }

    private fun updateSplashProgress(progress: Int) {
        if (splashDismissed) return

        // Clamps to 5..100 so the bar never looks empty. At 100 the status text is left for
        // showSplashReady to change.
        val normalizedProgress = progress.coerceIn(5, 100)
        binding.splashProgressBar.visibility = View.VISIBLE
        binding.splashProgressBar.isIndeterminate = false
        binding.splashProgressBar.progress = normalizedProgress

        if (normalizedProgress < 100) {
            binding.splashLoadingIndicator.visibility = View.VISIBLE
            binding.splashStatusText.text = getString(R.string.splash_loading)
        }
    }

    private fun dismissSplashOverlay() {
        // Taps before the page is ready are ignored even if the button were enabled.
        if (!initialPageReady) return
        splashDismissed = true
        binding.splashOverlay.visibility = View.GONE
    }

    private fun isNetworkAvailable(): Boolean {
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Checks that an active network exists and has the INTERNET capability.
        val network = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * WebView calls these methods on its own background thread; showToast and downloadMedia move
     * to the UI thread before touching views or settings.
     */
    inner class AndroidBridge {
        /** A call is answered only when it carries the main frame's token and the page is internal. */
        private fun isTrustedCall(token: String, pageUrl: String?) = token == bridgeToken && isInternalPage(pageUrl)

        @JavascriptInterface
        fun getClipboardText(token: String): String {
            // A non-internal page or a caller without the token gets the same empty string as an
            // empty clipboard, so the injected helper shows its "Clipboard is empty." toast in
            // both cases.
            if (!isTrustedCall(token, lastLoadedUrl)) return ""
            val manager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = manager.primaryClip ?: return ""
            if (clip.itemCount == 0) return ""
            return clip.getItemAt(0).coerceToText(this@MainActivity)?.toString().orEmpty()
        }

        @JavascriptInterface
        fun showToast(token: String, message: String) {
            runOnUiThread {
                // The hop to the UI thread comes first because binding.webView.url may only be
                // read there. The check then keeps the bridge silent unless the call carries the
                // token and the current page is https on an allowed host.
                if (!isTrustedCall(token, binding.webView.url)) return@runOnUiThread
                Toast.makeText(this@MainActivity, message, Toast.LENGTH_SHORT).show()
            }
        }

        @JavascriptInterface
        fun downloadMedia(token: String, url: String, preferredFileName: String?) {
            runOnUiThread {
                if (!isTrustedCall(token, binding.webView.url)) return@runOnUiThread
                // The WebView's user agent is read here, on the UI thread, and passed explicitly.
                enqueueDownload(url, binding.webView.settings.userAgentString, null, null, preferredFileName)
            }
        }
    }

    /**
     * file is set only for pre-Q targets; MediaStore targets have only the content Uri.
     */
    private data class DownloadTarget(
        val uri: Uri,
        val outputStream: OutputStream,
        val file: File?
    )

    companion object {
        private const val START_URL = "https://video-site.example/en/video-downloader"
        private const val WEBVIEW_RECOVERY_DELAY_MS = 250L
        private const val SPLASH_READY_DELAY_MS = 250L
        /**
         * Hosts treated as internal: pages on them stay in the WebView and may use the bridge over
         * https.
         */
        private val ALLOWED_HOSTS = setOf(
            "video-site.example",
            "www.video-site.example"
        )
    }
}
