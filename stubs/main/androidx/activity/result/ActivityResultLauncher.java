// Stand-in for androidx.activity (Google's Maven repository is not reached here).
package androidx.activity.result;

/** Starts the activity of a registered contract; its result goes to the registered callback. */
public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
