// Stand-in for androidx.activity (Google's Maven repository is not reached here).
package androidx.activity.result.contract;

public final class ActivityResultContracts {
    private ActivityResultContracts() {}

    /** Starts an Intent as it is and gives back an ActivityResult. */
    public static final class StartActivityForResult {
    }
}
