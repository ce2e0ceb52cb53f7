/*
 * Shows a company's registration data on one tab of the CNPJ query screen, reading every value
 * from the result held by the host CNPJActivity. onAttach keeps the host, onCreate keeps the
 * instance across configuration changes and sets the analytics screen hint, and onViewCreated
 * binds the views and then calls preencherTela. preencherTela builds the address and phone
 * strings, makes phones and e-mail tappable, and shows the ente federativo row only when that
 * value is present. The result must already be on the host when the view is created, because
 * nothing here loads or waits for it.
 */
package br.gov.miterio.receita.pessoajuridica.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.ui.activity.CNPJActivity;
import br.gov.miterio.receita.pessoajuridica.ui.adapter.CNPJTabsPagerAdapter;
import br.gov.miterio.receita.pessoajuridica.util.Analytics;
import br.gov.miterio.receita.rfb.util.MoedaUtil;

public class CNPJFragment extends Fragment {
	/**
	 * Host activity, cast in onAttach; both setUserVisibleHint and preencherTela read and write
	 * state through it.
	 */
	private CNPJActivity activity;
	private TextView textviewSituacao;
	private TextView textviewNomeFantasia;
	private TextView textviewNaturezaJuridica;
	private TextView textviewCnae;
	private TextView textviewEnderecoLogradouro;
	private TextView textviewEnderecoBairro;
	private TextView textviewEnderecoCep;
	private TextView textviewEnderecoMunicipio;
	private TextView textviewEnderecoUF;
	private TextView textviewData;
	private TextView textviewHora;
	private TextView textviewLocal;
	private TextView textviewCapitalSocial;
	private TextView textviewTelefone;
	private TextView textviewEnteFederativo;
	private TextView textviewEnderecoEletronico;
	private LinearLayout linearLayoutDetalhesSituacao;
	private RelativeLayout relativeLayoutDataHoraLocal;
	private LinearLayout linearLayoutEnteFederativo;
	
	/**
	 * Casting to CNPJActivity means this fragment can only be attached to that activity; any other
	 * host throws ClassCastException here.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.activity = (CNPJActivity) activity;
	}
	
	@Override   
     public void setUserVisibleHint( boolean isVisibleToUser)   
     {   
       super.setUserVisibleHint(isVisibleToUser);
       // Records this tab as the last one seen, so the host knows which tab the user left on; the
       // call can come before onAttach, hence the null check.
       if ( isVisibleToUser ){
    	   if (this.activity != null) {
    		   this.activity.lastTabPosition = CNPJTabsPagerAdapter.PAGE_CNPJ;
    	   }
       }
     }   
	
	/**
	 * setRetainInstance(true) keeps this instance across configuration changes, so the analytics
	 * hint is sent once per instance while the view, and so onViewCreated, is rebuilt each time.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		new Analytics(activity).setScreenHint("Consulta CNPJ/Dados Cadastrais");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cnpj, container, false);
	}

	/**
	 * The view lookups are guarded by getView(), but preencherTela runs regardless and needs every
	 * field below bound, so the layout must contain all these ids.
	 */
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		if (this.getView() != null) {
			this.textviewData = (TextView) this.getView().findViewById(R.id.textview_restituicao_data);
			this.textviewHora = (TextView) this.getView().findViewById(R.id.textview_restituicao_hora);
			this.textviewLocal = (TextView) this.getView().findViewById(R.id.textview_restituicao_local);
			this.textviewNomeFantasia = (TextView) this.getView().findViewById(R.id.textview_fantasia);
			this.textviewNaturezaJuridica = (TextView) this.getView().findViewById(R.id.textview_nj);
			this.textviewCnae = (TextView) this.getView().findViewById(R.id.textview_cnae);
			this.textviewEnderecoLogradouro = (TextView) this.getView().findViewById(R.id.textview_endereco_logradouro);
			this.textviewEnderecoBairro = (TextView) this.getView().findViewById(R.id.textview_endereco_bairro);
			this.textviewEnderecoCep = (TextView) this.getView().findViewById(R.id.textview_endereco_cep);
			this.textviewEnderecoMunicipio = (TextView) this.getView().findViewById(R.id.textview_endereco_municipio);
			this.textviewEnderecoUF = (TextView) this.getView().findViewById(R.id.textview_endereco_uf);
			this.textviewSituacao = (TextView) this.getView().findViewById(R.id.textview_situacao);
			this.textviewCapitalSocial = (TextView) this.getView().findViewById(R.id.textview_capital_social);
			this.textviewTelefone = (TextView) this.getView().findViewById(R.id.textview_telefone);
			this.textviewEnteFederativo = (TextView) this.getView().findViewById(R.id.textview_ente_federativo);
			this.textviewEnderecoEletronico = (TextView) this.getView().findViewById(R.id.textview_endereco_eletronico);
			this.linearLayoutDetalhesSituacao = (LinearLayout) this.getView().findViewById(R.id.linearlayout_cnpj_detalhes_situacao);
			this.relativeLayoutDataHoraLocal = (RelativeLayout) this.getView().findViewById(R.id.relativelayout_datahoralocal);
			this.linearLayoutEnteFederativo = (LinearLayout) this.getView().findViewById(R.id.linearlayout_ente_federativo);
		}
		preencherTela();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Copies each field of the host's resultadoCNPJ into its view; each call overwrites the
	 * previous text, so it is safe to repeat when the view is recreated.
	 */
	private void preencherTela(){
		this.textviewSituacao.setText(this.activity.resultadoCNPJ.situacaoCadastral);
		this.textviewNomeFantasia.setText(this.activity.resultadoCNPJ.nomeFantasia);
		this.textviewNaturezaJuridica.setText(this.activity.resultadoCNPJ.naturezaJuridica);
		this.textviewCnae.setText(this.activity.resultadoCNPJ.cnaeprincipal);
		// Number and complement are appended after ", " only when they are not null, empty or the
		// literal text "null"; the complement is trimmed for the test but appended untrimmed.
		// Example: logradouro "Rua A", numero "10", complemento "  " gives "Rua A, 10".
		String endereco = this.activity.resultadoCNPJ.logradouro +
				(this.activity.resultadoCNPJ.numero == null || (this.activity.resultadoCNPJ.numero.equals("") || this.activity.resultadoCNPJ.numero.equalsIgnoreCase("null")) ? "" : ", " + this.activity.resultadoCNPJ.numero) +
				(this.activity.resultadoCNPJ.complemento == null || (this.activity.resultadoCNPJ.complemento.trim().equals("") || this.activity.resultadoCNPJ.complemento.trim().equalsIgnoreCase("null")) ? "" : ", " + this.activity.resultadoCNPJ.complemento);
		this.textviewEnderecoLogradouro.setText(endereco);				
		this.textviewEnderecoBairro.setText(this.activity.resultadoCNPJ.bairro);
		this.textviewEnderecoCep.setText(this.activity.resultadoCNPJ.cep);
		this.textviewEnderecoMunicipio.setText(this.activity.resultadoCNPJ.municipio);
		this.textviewEnderecoUF.setText(this.activity.resultadoCNPJ.uf);
		this.textviewData.setText(this.activity.resultadoCNPJ.data);
		this.textviewHora.setText(this.activity.resultadoCNPJ.hora);
		this.textviewLocal.setText(this.activity.resultadoCNPJ.local);

		// Double.valueOf needs capitalSocial to be a numeric string; a non-numeric value throws
		// NumberFormatException and null throws NullPointerException before the text is formatted
		// as money.
		this.textviewCapitalSocial.setText(MoedaUtil.converterMoney(Double.valueOf(this.activity.resultadoCNPJ.capitalSocial)));
		// Phones are joined with " / ", so ["1111", "2222"] becomes "1111 / 2222"; a null or empty
		// list clears the field.
		if(this.activity.resultadoCNPJ.telefones != null && this.activity.resultadoCNPJ.telefones.size() > 0){
	        StringBuilder telefones = new StringBuilder();
	        for (String telefone : this.activity.resultadoCNPJ.telefones) {
	            if(telefones.length() > 0){
	            	telefones.append(" / ");
	            }
	            telefones.append(telefone);
	        }
			this.textviewTelefone.setText(telefones.toString());
		} else {
			this.textviewTelefone.setText("");
		}
		// Linkify scans the text already set, so it has to run after setText; recognised phone
		// numbers become tappable links.
		Linkify.addLinks(this.textviewTelefone, Linkify.PHONE_NUMBERS);
		this.textviewEnteFederativo.setText(this.activity.resultadoCNPJ.enteFederativo);
		this.textviewEnderecoEletronico.setText(this.activity.resultadoCNPJ.correioEletronico);
		// The ente federativo row is shown only for a non-null, non-empty value, and is hidden
		// otherwise.
		if(this.activity.resultadoCNPJ.enteFederativo != null && ! this.activity.resultadoCNPJ.enteFederativo.equals("")){
			this.linearLayoutEnteFederativo.setVisibility(LinearLayout.VISIBLE);
		}else{
			this.linearLayoutEnteFederativo.setVisibility(LinearLayout.GONE);
		}
		Linkify.addLinks(this.textviewEnderecoEletronico, Linkify.EMAIL_ADDRESSES);
		// These two sections are made visible after every fill, whatever their state in the
		// layout.
		this.relativeLayoutDataHoraLocal.setVisibility(RelativeLayout.VISIBLE);
		this.linearLayoutDetalhesSituacao.setVisibility(LinearLayout.VISIBLE);
	}
}
