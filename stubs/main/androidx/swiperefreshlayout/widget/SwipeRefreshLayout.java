// Stand-in for androidx.swiperefreshlayout (Google's Maven repository is not reached here).
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one scrolling child. A downward pull that starts while the child is scrolled to the top
 * turns refreshing on when released and calls the listener.
 */
public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float NO_PULL = -1f;

    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float pullStartY = NO_PULL;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return trackPull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean pulled = trackPull(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            pullStartY = NO_PULL;
            if (pulled && !refreshing) {
                refreshing = true;
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        }
        return pullStartY != NO_PULL;
    }

    /** Returns whether the gesture so far is a pull down from the top. */
    private boolean trackPull(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            boolean childAtTop = getChildCount() == 0 || !getChildAt(0).canScrollVertically(-1);
            pullStartY = childAtTop ? event.getY() : NO_PULL;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            pullStartY = NO_PULL;
        }
        // Any drag past the touch slop counts as a pull in this stub; androidx needs the drag to
        // pass its refresh distance before a release starts refreshing.
        return pullStartY != NO_PULL && event.getY() - pullStartY > touchSlop;
    }
}
