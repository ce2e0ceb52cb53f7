/*
 * Fetches the registration status of a CNPJ on a background thread. Along with the CNPJ and the
 * TokenStore token ID, it forwards a captcha token and the user's answer. All three setters are
 * meant to be called before execute. A null result with exception set means no network or a failed
 * request.
 */
package br.gov.miterio.receita.pessoajuridica.ui.task;

import android.app.Activity;
import android.os.AsyncTask;

import br.gov.miterio.receita.pessoajuridica.model.SituacaoCadastralCNPJ;
import br.gov.miterio.receita.pessoajuridica.util.TokenStore;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

public class ConsultaSituacaoCNPJTask extends AsyncTask<Void, Void, SituacaoCadastralCNPJ> {

    public Activity activity;

    private String cnpj;

    private String tokenCaptcha;
    /**
     * The user's answer to the captcha, sent together with tokenCaptcha.
     */
    private String resposta;

    public Exception exception;

    protected ConsultaSituacaoCNPJTask(Activity act) {
        this.activity = act;
    }

    @Override
    protected SituacaoCadastralCNPJ doInBackground(Void... params) {
        try {

            if (!HttpUtil.isOnline(activity))
                throw new NoNetworkException();

            String tokenId = TokenStore.getTokenId();

            // A null result cannot be told apart from failure here except by checking exception.
            return SituacaoCadastralCNPJ.obterSituacaoCadastral(cnpj, tokenId, tokenCaptcha, resposta);

        } catch (Exception ex) {
            exception = ex;
        }
        return null;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public void setTokenCaptcha(String tokenCaptcha) {
        this.tokenCaptcha = tokenCaptcha;
    }

    public void setResposta(String resposta) {
        this.resposta = resposta;
    }
}
