/*
 * Builds the fixed list of guidance entries shown by the app, each a title paired with a body
 * text, all taken from string resources by obterOrientacoes.
 */
package br.gov.miterio.receita.pessoajuridica.model;

import android.content.Context;

import br.gov.miterio.receita.pessoajuridica.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Orientacao implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String titulo;
	public String texto;
	
	/**
	 * Private, so obterOrientacoes is the only way to create instances, although the public fields
	 * can still be changed afterwards.
	 */
	private Orientacao(final String titulo, final String texto) {
		this.titulo = titulo;
		this.texto = texto;
	}
	
	/**
	 * Returns a new list on every call, holding nine entries in a fixed order. Each title and text
	 * is resolved through context.getString, so the wording follows the configuration of the
	 * context passed in.
	 */
	public static List<Orientacao> obterOrientacoes(Context context) {

		List<Orientacao> orientacoes = new ArrayList<Orientacao>();
		
		orientacoes.add(new Orientacao(context.getString(R.string.exercicios_disponiveis_titulo), context.getString(R.string.exercicios_disponiveis_texto)));
		orientacoes.add(new Orientacao(context.getString(R.string.formas_consulta_titulo), context.getString(R.string.formas_consulta_texto)));
		orientacoes.add(new Orientacao(context.getString(R.string.atualizacao_valores_titulo), context.getString(R.string.atualizacao_valores_texto)));
		orientacoes.add(new Orientacao(context.getString(R.string.forma_restituicao_titulo), context.getString(R.string.forma_restituicao_texto)));
		orientacoes.add(new Orientacao(context.getString(R.string.disponibilidade_titulo), context.getString(R.string.disponibilidade_texto)));
	
		orientacoes.add(new Orientacao(context.getString(R.string.valor_liberado_nao_creditado_titulo), context.getString(R.string.valor_liberado_nao_creditado_texto)));
		orientacoes.add(new Orientacao(context.getString(R.string.contribuinte_menor_idade_titulo), context.getString(R.string.contribuinte_menor_idade_texto)));
		orientacoes.add(new Orientacao(context.getString(R.string.contribuinte_falecido_titulo), context.getString(R.string.contribuinte_falecido_texto)));
		orientacoes.add(new Orientacao(context.getString(R.string.declarantes_exterior_titulo), context.getString(R.string.declarantes_exterior_texto)));
		
		return orientacoes;
	}
}
