// Host stand-in for tests: FileChooserParams.parseResult needs a WebView provider that Robolectric lacks.
package host;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebChromeClient.FileChooserParams.class)
public class FileChooserParamsShadow {
    /** The picked uris (the data, else the clip items); null when cancelled or empty. */
    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        if (data.getData() != null) {
            return new Uri[] {data.getData()};
        }
        ClipData clip = data.getClipData();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        Uri[] uris = new Uri[clip.getItemCount()];
        for (int i = 0; i < uris.length; i++) {
            uris[i] = clip.getItemAt(i).getUri();
        }
        return uris;
    }
}
