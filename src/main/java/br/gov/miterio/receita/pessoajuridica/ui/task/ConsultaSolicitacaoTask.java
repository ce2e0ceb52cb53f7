/*
 * Looks up the status of a request by receipt and identification number on a background thread,
 * using the token ID held by TokenStore. setRecibo and setIdentificacao must be called before
 * execute. A null result, with exception set, signals no network or a failed request.
 */
package br.gov.miterio.receita.pessoajuridica.ui.task;

import android.app.Activity;
import android.os.AsyncTask;

import br.gov.miterio.receita.pessoajuridica.model.ConsultaSolicitacao;
import br.gov.miterio.receita.pessoajuridica.util.TokenStore;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

public class ConsultaSolicitacaoTask extends AsyncTask<Void, Void, ConsultaSolicitacao> {

    public Activity activity;

    private String recibo;
    private String identificacao;

    public Exception exception;

    protected ConsultaSolicitacaoTask(Activity act) {
        this.activity = act;

    }

    @Override
    protected ConsultaSolicitacao doInBackground(Void... params) {
        try {

            if (!HttpUtil.isOnline(activity))
                throw new NoNetworkException();

            String tokenId = TokenStore.getTokenId();

            // Same inputs as the cancel task, but this calls consultarSolicitacao, which only
            // queries.
            return ConsultaSolicitacao.consultarSolicitacao(recibo, identificacao,tokenId);

        } catch (Exception ex) {
            exception = ex;
        }
        return null;
    }

    public void setRecibo(String recibo) {
        this.recibo = recibo;
    }

    public void setIdentificacao(String identificacao) {
        this.identificacao = identificacao;
    }
}
