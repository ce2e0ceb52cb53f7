/*
 * Sends an FCM registration token to the server on a background thread. It uses the token passed
 * to the two-argument constructor or, when none was given, the ID from FCM.getRegistrationId().
 * Any failure, including lack of network, is stored in exception instead of being thrown.
 */
package br.gov.miterio.receita.pessoajuridica.ui.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import br.gov.miterio.receita.pessoajuridica.util.FCM;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

/**
 * Task que atualiza o Token na Nuvem
 */
public class AtualizarTokenTask extends AsyncTask<Void, Void, Void> {

    /**
     * Null when built with the Activity constructor, which makes doInBackground fetch the current
     * registration ID instead.
     */
    public String tokenFCM;
    public Activity activity;
    public Context context;
    public Exception exception;

    public AtualizarTokenTask(Activity act) {
        this.activity = act;
    }

    public AtualizarTokenTask(Context context, String token) {
        this.context = context;
        this.tokenFCM = token;
    }


    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Connectivity is checked with whichever of activity or context was set; if both are
            // null, no check is made.
            if ((activity != null && !HttpUtil.isOnline(activity)) || (context !=null && !HttpUtil.isOnline(context)))
                throw new NoNetworkException();

            if(tokenFCM == null){
                FCM.sendRegistrationToServer(FCM.getRegistrationId());
            }else{
                FCM.sendRegistrationToServer(tokenFCM);
            }

        } catch (Exception ex) {
            exception = ex;
        }
        return null;
    }
}
