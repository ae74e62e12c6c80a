// Stand-in for androidx.activity (Google's Maven repository is not reached here).
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
