/*
 * Holds one qualificacao and nome pair; ConsultaCNPJResult carries a list of these.
 */
package br.gov.miterio.receita.pessoajuridica.model;

import java.io.Serializable;

public class QuadroSocietario implements Serializable {

	private static final long serialVersionUID = 1L;

	public String qualificacao;
	public String nome;
}
