/*
 * Request parameters for a CNPJ lookup, built on ParametroPadrao. Its empty constructor leaves
 * every field null until the caller sets it.
 */
package br.gov.miterio.receita.pessoajuridica.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

public class ConsultaCNPJParam extends ParametroPadrao {
	
	public ConsultaCNPJParam(){

	}
	
	public String cnpj;
	public String so;
	public String idDispositivo;
	public String token;
	public String resposta;
	public String tokenAuth;
}
