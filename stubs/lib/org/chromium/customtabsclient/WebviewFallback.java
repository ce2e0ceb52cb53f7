// Stand-in for the Custom Tabs sample fallback (org.chromium.customtabsclient): opens the URL with a plain ACTION_VIEW intent.
package org.chromium.customtabsclient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class WebviewFallback implements CustomTabActivityHelper.CustomTabFallback {

    @Override
    public void openUri(Activity activity, Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
