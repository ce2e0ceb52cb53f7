/*
 * Shows the outcome of a request lookup, reading the result, the temPPA flag and a CNPJ query task
 * from the host ConsultaSolicitacaoActivity. onViewCreated binds the views, fills the request
 * date, name, messages and query date, time and place, and decides whether the "emitir
 * comprovante" button and the refusal message appear. A click on that button runs the host's CNPJ
 * query task for the request's CNPJ. compartilhar renders the scroll view with a given header into
 * a PNG file and offers it through an ACTION_SEND chooser, using a FileProvider content URI.
 */
package br.gov.miterio.receita.pessoajuridica.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.ui.activity.ConsultaSolicitacaoActivity;
import br.gov.miterio.receita.pessoajuridica.ui.task.ConsultaSituacaoCNPJTask;
import br.gov.miterio.receita.rfb.util.ImageUtil;

import java.io.File;

public class ConsultaSolicitacaoFragment extends Fragment {

	private ConsultaSolicitacaoActivity activity;
	private TextView textViewDataSolicitacao;
	private TextView textViewNomeSolicitacao;
	private TextView textViewMensagemSolicitacao;
	private TextView textViewMensagemMotivoIndeferimentoSolicitacao;
	private TextView labelTextViewMensagemSolicitacao;
	private TextView textviewData;
	private TextView textviewHora;
	private TextView textviewLocal;
	private RelativeLayout layoutDataHora;
	private Button buttonEmitirComprovante;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (ConsultaSolicitacaoActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_solicitacao, container, false);
	}
	
	/**
	 * findItem returns null when the menu lacks this item, so the host's options menu must contain
	 * menu_item_share_action_bar or setVisible throws.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem shareItem = menu.findItem(R.id.menu_item_share_action_bar);
		shareItem.setVisible(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (this.getView() != null) {
			this.textviewData = (TextView) this.getView().findViewById(R.id.textview_restituicao_data);
			this.textviewHora = (TextView) this.getView().findViewById(R.id.textview_restituicao_hora);
			this.textviewLocal = (TextView) this.getView().findViewById(R.id.textview_restituicao_local);
			this.layoutDataHora = (RelativeLayout) this.getView().findViewById(R.id.relativelayout_datahoralocal);
			this.textViewDataSolicitacao = (TextView) this.getView().findViewById(R.id.textview_solicitacao_data_solicitacao);
			this.textViewNomeSolicitacao = (TextView) this.getView().findViewById(R.id.textview_solicitacao_nome);
			this.textViewMensagemSolicitacao = (TextView) this.getView().findViewById(R.id.textview_solicitacao_mensagem);
			this.labelTextViewMensagemSolicitacao = (TextView) this.getView().findViewById(R.id.label_textview_solicitacao_mensagem);
			this.textViewMensagemMotivoIndeferimentoSolicitacao = (TextView) this.getView().findViewById(R.id.textview_solicitacao_mensagem_motivo);
			this.buttonEmitirComprovante = (Button) this.getView().findViewById(R.id.emitirComprovante);
		}

		// This default text stays whenever temPPA is true; otherwise it is replaced by msgDiversas
		// or the view is hidden.
		this.textViewMensagemMotivoIndeferimentoSolicitacao.setText(Html.fromHtml("Sua solicitação não foi atendida. Clique na aba <b>Motivos</b> para maiores informações."));
		
		// When temPPA is false: if msgDiversas is null the message view is hidden and the button
		// keeps its layout visibility; if it is set, it is shown in bold and the button appears
		// only with a non-empty CNPJ. Example: msgDiversas "X" and cnpj "" gives a bold "X" with
		// the button gone.
		if(!activity.temPPA) {
			if(activity.consultaSolicitacao.solicitacao.msgDiversas != null) {
				if(activity.consultaSolicitacao.cnpj != null && ! activity.consultaSolicitacao.cnpj.equals("")) {
					this.buttonEmitirComprovante.setVisibility(Button.VISIBLE);
					setActionButton(activity.consultaSolicitacao.cnpj);
				} else {
					this.buttonEmitirComprovante.setVisibility(Button.GONE);
				}
				this.textViewMensagemMotivoIndeferimentoSolicitacao.setText(Html.fromHtml("<b>" + activity.consultaSolicitacao.solicitacao.msgDiversas + "</b>"));
			} else {
				this.textViewMensagemMotivoIndeferimentoSolicitacao.setVisibility(TextView.GONE);
			}
		}

		this.textViewDataSolicitacao.setText(activity.consultaSolicitacao.solicitacao.dtTransmissaoFormatado);
		// trim() needs mensagemEvento to be non-null.
		this.textViewNomeSolicitacao.setText(activity.consultaSolicitacao.solicitacao.mensagemEvento.trim());
		
		// A null or blank msgDiversas2 hides both the message and its label, so no empty labelled
		// field is left on screen.
		if(activity.consultaSolicitacao.solicitacao.msgDiversas2 != null && ! activity.consultaSolicitacao.solicitacao.msgDiversas2.trim().equalsIgnoreCase("")) {
			this.textViewMensagemSolicitacao.setText(activity.consultaSolicitacao.solicitacao.msgDiversas2);
		} else {
			this.labelTextViewMensagemSolicitacao.setVisibility(TextView.GONE);
			this.textViewMensagemSolicitacao.setVisibility(TextView.GONE);
		}
		
		this.textviewData.setText(activity.consultaSolicitacao.dataConsulta);
		this.textviewHora.setText(activity.consultaSolicitacao.horaConsulta);
		this.textviewLocal.setText(activity.consultaSolicitacao.local);
		this.layoutDataHora.setVisibility(RelativeLayout.VISIBLE);
	}
	
	/**
	 * The CNPJ is captured when the listener is set; each click takes a task from the host, gives
	 * it that CNPJ and executes it.
	 */
	private void setActionButton(final String cnpj) {
		this.buttonEmitirComprovante.setOnClickListener(v -> {
			ConsultaSituacaoCNPJTask task = activity.consultaCnpjTask();
			task.setCnpj(cnpj);
			task.execute();
		});
	}
	
	/**
	 * Does nothing if the view has not been created. The PNG is built from the root scroll view
	 * plus the header passed in, and the chooser is started from the host activity.
	 */
	public void compartilhar(ViewGroup cabecalho){
		if(this.getView() != null){
			ScrollView rootView = (ScrollView) this.getView().findViewById(R.id._rootViewSolicitacao);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/png");
			shareIntent.putExtra(Intent.EXTRA_STREAM, getUriFromFile(ImageUtil.gerarImagemParaCompatilhamento(rootView, true, cabecalho)));
			activity.startActivity(Intent.createChooser(shareIntent, getText(R.string.actionmenu_share_with)));
		}
	}

	/**
	 * The authority must match a FileProvider declared for the app, otherwise getUriForFile throws
	 * IllegalArgumentException.
	 */
	private Uri getUriFromFile(File imagemReport) {
		return FileProvider.getUriForFile(activity, "br.gov.miterio.receita.pessoajuridica.provider", imagemReport);
	}
}
