/*
 * Stops push tracking of a request on a background thread by sending the request object and this
 * device's FCM registration ID. setSolicitacao must be called before execute. A null result with
 * exception set means failure, including no network; otherwise the Boolean is what
 * desregistrarAcompanhar reports.
 */
package br.gov.miterio.receita.pessoajuridica.ui.task;

import android.app.Activity;
import android.os.AsyncTask;

import br.gov.miterio.receita.pessoajuridica.model.ConsultaSolicitacao;
import br.gov.miterio.receita.pessoajuridica.ui.activity.ConsultaSolicitacaoActivity;
import br.gov.miterio.receita.pessoajuridica.util.FCM;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

import java.lang.ref.WeakReference;

public class DesregistrarAcompanharSolicitacaoTask extends AsyncTask<Void, Void, Boolean> {

    public Activity activity;

    public Exception exception;

    public WeakReference<ConsultaSolicitacaoActivity> solicitacaoActivityWeakRef;

    private ConsultaSolicitacao objSolicitacao;

    protected DesregistrarAcompanharSolicitacaoTask(Activity act) {
        this.activity = act;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {

            if (!HttpUtil.isOnline(activity))
                throw new NoNetworkException();

            // The registration ID is read when the task runs, so it must be the same one used when
            // tracking was registered.
            return ConsultaSolicitacao.desregistrarAcompanhar(objSolicitacao, FCM.getRegistrationId());

        } catch (Exception ex) {
            exception = ex;
        }
        return null;
    }

    public void setSolicitacao(ConsultaSolicitacao objSolicitacao) {
        this.objSolicitacao = objSolicitacao;
    }

}
