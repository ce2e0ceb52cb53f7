// Stand-in for the Custom Tabs sample helper (org.chromium.customtabsclient): opens a URL in a Custom Tab, or through a fallback.
package org.chromium.customtabsclient;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import java.util.List;

public class CustomTabActivityHelper {

    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }

    /**
     * Uses the first installed browser that offers Custom Tabs; with none, hands the URL to the
     * fallback.
     */
    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, String url,
                                     CustomTabFallback fallback) {
        Uri uri = Uri.parse(url);
        List<ResolveInfo> services = activity.getPackageManager()
                .queryIntentServices(new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION), 0);
        if (services.isEmpty()) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        } else {
            // The sample prefers the default browser or Chrome over the first listed.
            customTabsIntent.intent.setPackage(services.get(0).serviceInfo.packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }
}
