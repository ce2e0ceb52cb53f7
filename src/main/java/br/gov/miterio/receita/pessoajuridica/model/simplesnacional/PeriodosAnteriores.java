/*
 * A date range, start and end kept as strings, used for the periodosSinac and periodosSimei
 * entries.
 */
package br.gov.miterio.receita.pessoajuridica.model.simplesnacional;

import java.io.Serializable;

public class PeriodosAnteriores implements Serializable {

    private static final long serialVersionUID = 1L;

    public String dataInicial;
    public String dataFinal;
}
