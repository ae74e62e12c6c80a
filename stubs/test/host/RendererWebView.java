// Host stand-in for tests and the start: plays the WebView renderer that Robolectric lacks.
package host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Completes visual-state callbacks on the main looper and reports the page's progress and height. */
@Implements(WebView.class)
public class RendererWebView extends ShadowWebView {
    private int progress;
    private int contentHeight;

    @Implementation
    protected void postVisualStateCallback(long requestId, WebView.VisualStateCallback callback) {
        // Completes on the next main-looper turn, unlike WebView, which waits until the current
        // content is drawn.
        new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(requestId));
    }

    @Implementation
    protected int getProgress() {
        return progress;
    }

    @Implementation
    protected int getContentHeight() {
        return contentHeight;
    }

    /** What the renderer would report for the page shown now. */
    public void renderPage(int progress, int contentHeight) {
        this.progress = progress;
        this.contentHeight = contentHeight;
    }
}
