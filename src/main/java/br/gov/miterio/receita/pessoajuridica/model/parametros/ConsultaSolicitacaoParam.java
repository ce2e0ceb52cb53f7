/*
 * Request parameters for a solicitation lookup, built on ParametroPadrao. The public fields stay
 * null until they are set.
 */
package br.gov.miterio.receita.pessoajuridica.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

public class ConsultaSolicitacaoParam extends ParametroPadrao {
		
	public String identificacao;
	public String tokenAuth;
	public String tokenDispositivo;
	public String recibo;
	public String so;
}
