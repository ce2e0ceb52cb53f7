/*
 * Checks connectivity, then registers this device's push registration id on a background thread so
 * the device follows one request (a ConsultaSolicitacao), by passing both to
 * ConsultaSolicitacao.registrarAcompanhar. setSolicitacao must be called before execute, because
 * doInBackground uses objSolicitacao as it stands.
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

public class RegistrarAcompanharSolicitacaoTask extends AsyncTask<Void, Void, Boolean> {

	public WeakReference<ConsultaSolicitacaoActivity> solicitacaoActivityWeakRef;
	public Activity activity;
	/**
	 * Holds any exception raised in doInBackground; when it is set, the task's result is null
	 * rather than true or false.
	 */
	public Exception exception;

	private ConsultaSolicitacao objSolicitacao;

	protected RegistrarAcompanharSolicitacaoTask(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(final Void... params) {
		try {
			if (!HttpUtil.isOnline(activity)) {
				throw new NoNetworkException();
			}
			return ConsultaSolicitacao.registrarAcompanhar(objSolicitacao, FCM.getRegistrationId());
		} catch (final Exception e) {
			exception = e;
		}
		return null;
	}

	public void setSolicitacao(final ConsultaSolicitacao objSolicitacao) {
		this.objSolicitacao = objSolicitacao;
	}
}
