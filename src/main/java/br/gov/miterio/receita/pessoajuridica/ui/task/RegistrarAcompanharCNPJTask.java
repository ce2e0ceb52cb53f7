/*
 * Starts push tracking of a CNPJ on a background thread by sending the CNPJ object and this
 * device's FCM registration ID. setCnpj must be called before execute. A null result with
 * exception set means failure, including no network; otherwise the Boolean is what
 * registrarAcompanhar reports.
 */
package br.gov.miterio.receita.pessoajuridica.ui.task;

import android.app.Activity;
import android.os.AsyncTask;

import br.gov.miterio.receita.pessoajuridica.model.SituacaoCadastralCNPJ;
import br.gov.miterio.receita.pessoajuridica.ui.activity.CNPJActivity;
import br.gov.miterio.receita.pessoajuridica.util.FCM;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

import java.lang.ref.WeakReference;

public class RegistrarAcompanharCNPJTask extends AsyncTask<Void, Void, Boolean> {

    public Activity activity;

    public Exception exception;

    public WeakReference<CNPJActivity> cnpjActivityWeakRef;

    private SituacaoCadastralCNPJ objCnpj;

    protected RegistrarAcompanharCNPJTask(Activity act) {
        this.activity = act;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {

            if (!HttpUtil.isOnline(activity))
                throw new NoNetworkException();

            // The same registration ID must later be sent when tracking is removed.
            return SituacaoCadastralCNPJ.registrarAcompanhar(objCnpj, FCM.getRegistrationId());

        } catch (Exception ex) {
            exception = ex;
        }
        return null;
    }

    public void setCnpj(SituacaoCadastralCNPJ objCnpj) {
        this.objCnpj = objCnpj;
    }
}
