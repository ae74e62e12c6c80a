// Stand-in for androidx.appcompat (Google's Maven repository is not reached here).
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity base: back presses go through its OnBackPressedDispatcher, and activity results
 * reach the callback registered for their request code.
 */
public class AppCompatActivity extends Activity {
    private final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher();
    /** The request code of a launcher is its index here. */
    private final List<ActivityResultCallback<ActivityResult>> resultCallbacks = new ArrayList<>();

    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return onBackPressedDispatcher;
    }

    public final ActivityResultLauncher<Intent> registerForActivityResult(
            ActivityResultContracts.StartActivityForResult contract,
            ActivityResultCallback<ActivityResult> callback
    ) {
        // Request codes here count up from 0, and registering after the activity has started is
        // allowed; androidx throws then.
        final int requestCode = resultCallbacks.size();
        resultCallbacks.add(callback);
        return new ActivityResultLauncher<Intent>() {
            @Override
            public void launch(Intent input) {
                startActivityForResult(input, requestCode);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode >= 0 && requestCode < resultCallbacks.size()) {
            resultCallbacks.get(requestCode).onActivityResult(new ActivityResult(resultCode, data));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        if (!onBackPressedDispatcher.dispatch()) {
            super.onBackPressed();
        }
    }
}
