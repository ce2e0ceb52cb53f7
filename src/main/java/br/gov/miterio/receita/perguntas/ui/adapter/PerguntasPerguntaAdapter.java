/*
 * Pages through a list of Perguntas and builds one PerguntasPerguntaFragment per position. Each
 * page gets that entry's question, answer, relations and legal framing, plus the list size, its
 * position and this adapter. setListaPerguntas must run before the pager asks for pages, because
 * getCount and getItem read the list directly.
 */
package br.gov.miterio.receita.perguntas.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.perguntas.model.PerguntasParcelable;
import br.gov.miterio.receita.perguntas.ui.fragment.PerguntasPerguntaFragment;

import java.util.List;

public class PerguntasPerguntaAdapter extends FragmentPagerAdapter {

	private List<Perguntas> listaPerguntas;
	private List<PerguntasParcelable> listaPerguntasParcelable;
	/**
	 * Public position field, set to 0 at construction and again each time a page is built.
	 */
	public Integer posicaoAtual;

	public PerguntasPerguntaAdapter(FragmentManager fm) {

		super(fm);
		posicaoAtual = 0;

	}

	@Override
	public Fragment getItem(int position) {

		posicaoAtual = 0;

		// FragmentPagerAdapter calls this only for positions whose fragment the FragmentManager
		// does not already hold, so a page is built at most once while it is kept.
		return PerguntasPerguntaFragment.newInstance(listaPerguntas.get(position).pergunta,
		                                             listaPerguntas.get(position).resposta,
		                                             listaPerguntas.get(position).relacoes,
		                                             listaPerguntas.get(position).enquadramento,
		                                             getCount(),
		                                             position,
		                                             this);

	}

	@Override
	public int getCount() {

		return listaPerguntas.size();

	}

	public void setListaPerguntas(List<Perguntas> listaPerguntas) {

		this.listaPerguntas = listaPerguntas;

	}

	public void setListaPerguntasParcelable(List<PerguntasParcelable> listaPerguntasParcelable) {

		this.listaPerguntasParcelable = listaPerguntasParcelable;

	}

}
