/*
 * Fetches a fresh cloud token for this device's FCM registration ID on a background thread and
 * leaves it in TokenStore. In non-silent mode a progress dialog is shown in onPreExecute and
 * dismissed in onPostExecute, both on the UI thread. Errors, including lack of network, are stored
 * in exception.
 */
package br.gov.miterio.receita.pessoajuridica.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.util.FCM;
import br.gov.miterio.receita.pessoajuridica.util.TokenStore;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

public class ObterTokenTask extends AsyncTask<Void, Void, Void> {

    public Activity activity;
    /**
     * True for the public constructor, in which case no dialog is ever created.
     */
    private boolean silent;

    /**
     * Stays null in silent mode, so getDialog can return null.
     */
    private ProgressDialog dialog;

    public Exception exception;

    public ObterTokenTask(Activity act) {
        this.activity = act;
        this.silent = true;
    }

    protected ObterTokenTask(Activity act, boolean silent) {
        this.activity = act;
        this.silent = silent;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog is indeterminate because the task reports no progress.
        if (!silent)
            dialog = ProgressDialog.show(activity, activity.getString(R.string.alertDialogTitle), activity.getString(R.string.alertDialogProcessando), true);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Guarded by silent because dialog is null when no dialog was shown.
        if (!silent)
            dialog.dismiss();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {

            if (!HttpUtil.isOnline(activity))
                throw new NoNetworkException();

            // Nothing is returned; the token ends up in TokenStore.
            TokenStore.obterTokenNuvem(FCM.getRegistrationId());

        } catch (Exception ex) {
            exception = ex;
        }
        return null;
    }

    /**
     * Exposes the dialog so callers can dismiss or check it.
     */
    public ProgressDialog getDialog() {
        return dialog;
    }
}
