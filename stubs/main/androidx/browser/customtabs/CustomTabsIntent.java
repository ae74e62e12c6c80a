// Stand-in for androidx.browser (Google's Maven repository is not reached here).
package androidx.browser.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens a link outside the app with an ACTION_VIEW intent. */
public final class CustomTabsIntent {
    public void launchUrl(Context context, Uri url) {
        // Plain ACTION_VIEW; androidx adds a Custom Tabs extra.
        context.startActivity(new Intent(Intent.ACTION_VIEW, url));
    }

    public static final class Builder {
        public CustomTabsIntent build() {
            return new CustomTabsIntent();
        }
    }
}
