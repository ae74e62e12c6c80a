// Stand-in for androidx.activity (Google's Maven repository is not reached here).
package androidx.activity;

/** A back-press handler; the dispatcher hands a back press to the newest enabled one. */
public abstract class OnBackPressedCallback {
    /**
     * Fixed here; androidx lets setEnabled change it.
     */
    private final boolean enabled;

    public OnBackPressedCallback(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public abstract void handleOnBackPressed();
}
