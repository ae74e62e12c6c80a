// Stand-in for androidx.coordinatorlayout (Google's Maven repository is not reached here).
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A plain container: children are stacked and placed by layout_gravity. */
public class CoordinatorLayout extends FrameLayout {
    /**
     * No behaviors or anchors, unlike androidx.
     */
    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
