/*
 * Serializable wrapper that carries a list of Cnae as one Bundle extra; CNAEActivity reads it back
 * under the key transporteCnae.
 */
package br.gov.miterio.receita.pessoajuridica.model.transporte;

import br.gov.miterio.receita.pessoajuridica.model.Cnae;

import java.io.Serializable;
import java.util.List;

public class TransporteCnae implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<Cnae> cnaeList;


    public TransporteCnae(List<Cnae> cnaeList) {

        this.cnaeList = cnaeList;
    }
}
