/*
 * Serializable record of three public strings and one boolean; Solicitacao holds these in listPPA.
 */
package br.gov.miterio.receita.pessoajuridica.model.solicitacao;

import java.io.Serializable;

public class Ppa implements Serializable {
    private static final long serialVersionUID = 1L;
    public String orgao;
    public String motivo;
    public String textoComoResolver;
    public boolean temLink;
}
