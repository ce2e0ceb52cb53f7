/*
 * Fetches the Simples Nacional data for one CNPJ on a background thread, authenticated with the
 * token ID from TokenStore. setCnpj must be called before execute. A null result, with exception
 * set, means no network or a failed request.
 */
package br.gov.miterio.receita.pessoajuridica.ui.task;

import android.app.Activity;
import android.os.AsyncTask;

import br.gov.miterio.receita.pessoajuridica.model.SimplesNacional;
import br.gov.miterio.receita.pessoajuridica.util.TokenStore;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

public class ConsultaSimplesNacionalTask extends AsyncTask<Void, Void, SimplesNacional> {

    public Activity activity;

    private String cnpj;

    public Exception exception;

    protected ConsultaSimplesNacionalTask(Activity act) {
        this.activity = act;

    }

    @Override
    protected SimplesNacional doInBackground(Void... params) {
        try {

            if (!HttpUtil.isOnline(activity))
                throw new NoNetworkException();

            String tokenId = TokenStore.getTokenId();

            // Whatever the model call returns or throws becomes the task result or the stored
            // exception.
            return SimplesNacional.obterSituacaoCadastral(cnpj, tokenId);

        } catch (Exception ex) {
            exception = ex;
        }
        return null;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }
}
