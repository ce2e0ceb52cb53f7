/*
 * Result returned by doPost for the Simples Nacional query. Besides these fields,
 * obterSituacaoCadastral reads codigoRetorno and mensagemRetorno from it, which come from
 * RetornoPadrao.
 */
package br.gov.miterio.receita.pessoajuridica.model.resultado;

import br.gov.miterio.receita.pessoajuridica.model.simplesnacional.Agendamentos;
import br.gov.miterio.receita.pessoajuridica.model.simplesnacional.EventosFuturos;
import br.gov.miterio.receita.pessoajuridica.model.simplesnacional.PeriodosAnteriores;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;

import java.util.List;

public class SimplesNacionalResult extends RetornoPadrao{

    public String cnpj;
    public List<EventosFuturos> eventosFuturos;
    public String dataOpcaoSimei;
    public String dataOpcaoSinac;
    public String opcaoSimei;
    public String opcaoSinac;
    public List<Agendamentos> agendamentosOpcao;
    /**
     * obterSituacaoCadastral copies these two lists into SimplesNacional.periodosSinac and
     * periodosSimei, where the names drop the List suffix.
     */
    public List<PeriodosAnteriores> periodosSinacList;
    public List<PeriodosAnteriores> periodosSimeiList;

}
