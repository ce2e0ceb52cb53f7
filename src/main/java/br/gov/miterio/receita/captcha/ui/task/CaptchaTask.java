/*
 * Fetches a captcha in the background by POSTing default headers and parameters to the service
 * address from BuildConfig, after checking that the device is online. Any failure, including no
 * network, is kept in exception and the result is null, for subclasses to check in onPostExecute.
 * A progress dialog is shown only when the task is built with silent set to false.
 */
package br.gov.miterio.receita.captcha.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.gov.miterio.receita.captcha.BuildConfig;
import br.gov.miterio.receita.captcha.R;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.model.ParametroPadrao;
import br.gov.miterio.receita.rfb.util.HttpUtil;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;

public class CaptchaTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "CaptchaTask";

    public ProgressDialog dialog;

    public Activity activity;

    public Exception exception;

    private boolean silent;

    /**
     * Defaults to silent, so no dialog is shown or dismissed.
     */
    protected CaptchaTask(Activity context) {
        activity = context;
        silent = true;
    }

    protected CaptchaTask(Activity context, boolean silent) {
        activity = context;
        this.silent = silent;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (!silent) {
            dialog = ProgressDialog.show(activity, activity.getString(R.string.alertDialogTitle), activity.getString(R.string.alertDialogProcessando), true);
        }
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (!silent) {
            // dialog is assigned only by onPreExecute of a non-silent task, so this dismiss pairs
            // with that show.
            dialog.dismiss();
        }
    }

    @Override
    protected String doInBackground(Void... params) {

        try {

            if (!HttpUtil.isOnline(activity)) {
                throw new NoNetworkException();
            }

            // Joins the base URL, ":", the port, the service path and the captcha path, in that
            // order.
            return URLConnectionUtil.doPost(BuildConfig.SERVICOS_RFB_URL + ":" + BuildConfig.SERVICOS_RFB_PORTA + BuildConfig.SERVICOS_RFB_PATH + BuildConfig.SERVICO_CAPTCHA_PATH,
                    new HeaderPadrao(), new ParametroPadrao());

        } catch (Exception e) {
            this.exception = e;

            return null;
        }
    }

}
