/*
 * Shows the partners list of the company queried on the CNPJ screen, taken from the host
 * CNPJActivity's result. When the host result has a partners list it fills a ListView through
 * QuadroSocietarioAdapter; when it has none it shows the result's explanatory message in its
 * place. Selecting this tab records its position on the host, as the CNPJ tab does.
 */
package br.gov.miterio.receita.pessoajuridica.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.model.QuadroSocietario;
import br.gov.miterio.receita.pessoajuridica.ui.activity.CNPJActivity;
import br.gov.miterio.receita.pessoajuridica.ui.adapter.CNPJTabsPagerAdapter;
import br.gov.miterio.receita.pessoajuridica.ui.adapter.QuadroSocietarioAdapter;
import br.gov.miterio.receita.pessoajuridica.util.Analytics;

import java.util.List;

public class QuadroSocietarioFragment extends Fragment {
	private CNPJActivity activity;
	private QuadroSocietarioAdapter listAdapter;
	private ListView lvQuadroSocietario;
	private TextView tvMensasemSemQSA;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (CNPJActivity) activity;
	}

	@Override   
     public void setUserVisibleHint( boolean isVisibleToUser)   
     {   
       super.setUserVisibleHint(isVisibleToUser);
       if ( isVisibleToUser ){
    	   if (this.activity != null) {
    		   // The null check covers calls made before attach.
    		   this.activity.lastTabPosition = CNPJTabsPagerAdapter.PAGE_QUADRO_SOCIETARIO;
    	   }
       }
    }   
	
	/**
	 * Retaining the instance means the analytics hint is sent once per instance, while
	 * preencherTela still runs on each view recreation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		
		new Analytics(activity).setScreenHint("Consulta CNPJ/Quadro Societário");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_quadro_societario, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (this.getView() != null) {
			this.lvQuadroSocietario = (ListView) this.getView().findViewById(R.id.listview_quadro_societario);
			this.tvMensasemSemQSA = (TextView) this.getView().findViewById(R.id.textview_mensagem_sem_qsa);
		}
		preencherTela();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Only null selects the message branch: an empty list still gets an adapter and a visible,
	 * empty ListView. The adapter is rebuilt on every call, so a recreated view shows the host's
	 * current list.
	 */
	private void preencherTela(){
		if(this.activity.resultadoCNPJ.quadroSocietario != null){
			List<QuadroSocietario> listQuadroSocientario =  this.activity.resultadoCNPJ.quadroSocietario;
			this.listAdapter = new QuadroSocietarioAdapter(this.activity, listQuadroSocientario);
			this.lvQuadroSocietario.setAdapter(this.listAdapter);
			this.tvMensasemSemQSA.setVisibility(TextView.GONE);
			this.lvQuadroSocietario.setVisibility(ListView.VISIBLE);
		}else{
			this.tvMensasemSemQSA.setText(this.activity.resultadoCNPJ.mensagemQuadroSocietario);
			this.tvMensasemSemQSA.setVisibility(TextView.VISIBLE);
			this.lvQuadroSocietario.setVisibility(ListView.GONE);
		}
	}
	
}
