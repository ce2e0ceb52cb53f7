/*
 * Plain serializable record of six public string fields with no behaviour; Solicitacao keeps a
 * list of these in listHistorico.
 */
package br.gov.miterio.receita.pessoajuridica.model.solicitacao;

import java.io.Serializable;

public class HistoricoSolicitacao implements Serializable {
    private static final long serialVersionUID = 1L;
    public String convenioGeradorWeb;
    public String descricaoStatusWeb;
    public String dtGravacaoWeb;
    public String dtGravacaoWebFormatado;
    public String nuInscricaoEstadual;
    public String statusWeb;

}
