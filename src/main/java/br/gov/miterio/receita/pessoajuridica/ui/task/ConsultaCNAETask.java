/*
 * Looks up CNAE entries matching a description on a background thread. Call setDescricao before
 * execute. Failures leave a null result with exception set.
 */
package br.gov.miterio.receita.pessoajuridica.ui.task;

import android.app.Activity;
import android.os.AsyncTask;

import br.gov.miterio.receita.pessoajuridica.model.Cnae;

import java.util.List;

public class ConsultaCNAETask extends AsyncTask<Void, Void, List<Cnae>> {

    public Activity activity;

    private String descricao;

    public Exception exception;

    protected ConsultaCNAETask(Activity act) {
        this.activity = act;
    }

    @Override
    protected List<Cnae> doInBackground(Void... v) {
        try {
            // Unlike its sibling tasks, this one runs no connectivity check first, so network
            // errors reach exception from the model call itself.
            return Cnae.obterCnae(descricao);
        } catch (Exception ex) {
            exception = ex;
        }
        return null;
    }

    public void setDescricao(String descricao) { this.descricao = descricao;}
}
