// Stand-in for androidx.activity (Google's Maven repository is not reached here).
package androidx.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Holds the activity's back-press callbacks, newest last. */
public final class OnBackPressedDispatcher {
    private final List<OnBackPressedCallback> callbacks = new ArrayList<>();

    public void addCallback(Activity owner, OnBackPressedCallback callback) {
        // Owner ignored here; androidx keeps the callback only while the owner is started.
        callbacks.add(callback);
    }

    /** Returns false when no callback is enabled, so the activity's own back behaviour runs. */
    public boolean dispatch() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i).isEnabled()) {
                callbacks.get(i).handleOnBackPressed();
                return true;
            }
        }
        return false;
    }
}
