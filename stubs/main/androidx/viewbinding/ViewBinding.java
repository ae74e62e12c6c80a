// Stand-in for androidx.viewbinding (Google's Maven repository is not reached here).
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
