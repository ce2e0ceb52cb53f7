/*
 * Sends the user to the Play Store: a confirmation dialog whose install button opens either a
 * store search or an app's details page, plus a helper that starts the in-app review flow. Every
 * store navigation goes through openIntentView, which fires an ACTION_VIEW intent for the built
 * URI.
 */
package br.gov.miterio.receita.rfb.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import br.gov.miterio.receita.rfb.R;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class PlayStoreUtil {

    // Realiza tratamento para chamar a playStore a partir do pacote do app.
    private static final String URL_PLAYSTORE = "https://play.google.com/store/";

    public static void chamarPlayStore(Context context, String packageApp) {

        // Uses the app's not-installed string as the message and no search term, so the install
        // button opens the details page for packageApp.
        chamarPlayStore(context, packageApp, context.getString(R.string.aplicativoNaoInstalado), null);

    }

    /**
     * Only builds and shows the dialog; nothing opens until the positive button is tapped, and the
     * negative button just dismisses it.
     */
    public static void chamarPlayStore(Context context, String packageApp, String msgErro, String busca) {

        AlertDialog.Builder alertDialogBuilderBackup = new AlertDialog.Builder(context);
        alertDialogBuilderBackup.setTitle(context.getString(R.string.alertDialogTitle));
        alertDialogBuilderBackup.setPositiveButton(context.getString(R.string.alertDialogButtonInstalar),
                (dialog, which) -> openPlayStore(context, packageApp, busca)
        );
        alertDialogBuilderBackup.setNegativeButton(context.getString(R.string.alertDialogButtonNegative), null);
        alertDialogBuilderBackup.setMessage(msgErro);
        AlertDialog alertDialogBackup = alertDialogBuilderBackup.create();
        alertDialogBackup.show();

    }

    public static void openPlayStore(Context context, String packageApp) {
        openPlayStore(context, packageApp, null);
    }

    public static void openPlayStore(Context context, String packageApp, String busca) {

        if (busca != null) {

            // Realiza busca na play store pelo termo informado.
            try {

                openIntentView(context, URL_PLAYSTORE + "search?c=apps&q=" + busca);

            } catch (Exception e) {
                Log.e("chamarPlayStore", "Error: " + e.getMessage());
            }

        } else {

            // Abre play store com o app requisitado.
            try {
                // The market scheme needs an activity that handles it; if none resolves,
                // ActivityNotFoundException switches to the web details URL.
                openIntentView(context,"market://details?id=" + packageApp);
            } catch (ActivityNotFoundException e) {
                openIntentView(context,"https://play.google.com/store/apps/details?id=" + packageApp);
            }

        }

    }

    private static void openIntentView(Context context, String uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /**
     * Returns false in every case, because the review request completes asynchronously after
     * return; context must be an Activity for the cast below.
     */
    public static boolean rateThisApp(Context context) {
        ReviewManager manager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            // If the request fails, no review is shown and nothing is logged.
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow((Activity)context, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    // The flow has finished; the result is not used.
                });
            }
        });
        return false;
    }
}
