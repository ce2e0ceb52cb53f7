/*
 * Result of a solicitation lookup, extending RetornoPadrao with the Solicitacao itself and the
 * identifying values that come back with it.
 */
package br.gov.miterio.receita.pessoajuridica.model.resultado;

import br.gov.miterio.receita.pessoajuridica.model.solicitacao.Solicitacao;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;

public class ConsultaSolicitacaoResult extends RetornoPadrao {
	public Solicitacao solicitacao;
	public String nomeSolicitacao;
	public String identificacao;
	public String recibo;
	public String cnpj;
	public String codigoAcesso;
}
