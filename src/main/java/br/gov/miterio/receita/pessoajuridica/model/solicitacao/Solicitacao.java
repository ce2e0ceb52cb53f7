/*
 * Serializable record of public fields with no behaviour, filled and read directly, nesting lists
 * of Ppa and HistoricoSolicitacao entries.
 */
package br.gov.miterio.receita.pessoajuridica.model.solicitacao;

import java.io.Serializable;
import java.util.List;

public class Solicitacao implements Serializable {
    private static final long serialVersionUID = 1L;
    public String retorno;
    public String mensagemEvento;
    /**
     * Boxed Boolean, so besides true and false it may also be null.
     */
    public Boolean temPPAComSigilo;
    public List<Ppa> listPPA;
    public String descOrgaoTraduzido;
    public String numeroRecibo;
    public String numeroIdentificacao;
    public String dtTransmissao;
    public String dtTransmissaoFormatado;
    public String msgDiversas;
    public String msgDiversas2;

    public List<HistoricoSolicitacao> listHistorico;

}
