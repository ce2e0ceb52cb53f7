/*
 * Cancels a request identified by receipt and identification number on a background thread, using
 * the token ID held by TokenStore. Callers set recibo and identificacao before execute. A null
 * result, with exception set, signals any failure, including lack of network.
 */
package br.gov.miterio.receita.pessoajuridica.ui.task;

import android.app.Activity;
import android.os.AsyncTask;

import br.gov.miterio.receita.pessoajuridica.model.ConsultaSolicitacao;
import br.gov.miterio.receita.pessoajuridica.util.TokenStore;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

/**
 * <no comment needed>
 */
public class CancelarSolicitacaoTask extends AsyncTask<Void, Void, ConsultaSolicitacao> {

    public Activity activity;

    private String recibo;
    private String identificacao;

    public Exception exception;

    /**
     * Protected, so instances come from this package or from subclasses that handle the result.
     */
    protected CancelarSolicitacaoTask(Activity act) {
        this.activity = act;

    }

    @Override
    protected ConsultaSolicitacao doInBackground(Void... params) {
        try {

            if (!HttpUtil.isOnline(activity))
                throw new NoNetworkException();

            // Read at run time, so the token in effect when the task runs is the one sent.
            String tokenId = TokenStore.getTokenId();

            return ConsultaSolicitacao.cancelarSolicitacao(recibo, identificacao,tokenId);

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
