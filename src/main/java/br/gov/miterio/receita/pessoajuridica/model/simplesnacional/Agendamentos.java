/*
 * One entry of agendamentosOpcao, pairing a situation with a date, both kept as strings.
 */
package br.gov.miterio.receita.pessoajuridica.model.simplesnacional;

import java.io.Serializable;

public class Agendamentos implements Serializable {

    private static final long serialVersionUID = 1L;

    public String situacaoAgendamento;
    public String dataAgendamento;
}
