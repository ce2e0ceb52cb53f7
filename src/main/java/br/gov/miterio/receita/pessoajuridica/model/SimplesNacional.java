/*
 * Looks up the Simples Nacional status of a CNPJ. obterSituacaoCadastral strips punctuation from
 * the number and validates it, then posts a SimplesNacionalParam to the REST endpoint built from
 * Constantes through URLConnectionUtil.doPost. It maps the returned SimplesNacionalResult code
 * either to a filled SimplesNacional or to a specific exception. The instance fields copy the
 * result fields and are set only by that method.
 */
package br.gov.miterio.receita.pessoajuridica.model;

import br.gov.miterio.receita.pessoajuridica.model.parametros.SimplesNacionalParam;
import br.gov.miterio.receita.pessoajuridica.model.resultado.SimplesNacionalResult;
import br.gov.miterio.receita.pessoajuridica.model.simplesnacional.Agendamentos;
import br.gov.miterio.receita.pessoajuridica.model.simplesnacional.EventosFuturos;
import br.gov.miterio.receita.pessoajuridica.model.simplesnacional.PeriodosAnteriores;
import br.gov.miterio.receita.pessoajuridica.util.Constantes;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.CNPJInvalidoException;
import br.gov.miterio.receita.rfb.exception.CNPJNaoInformadoException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;
import br.gov.miterio.receita.rfb.util.Validador;

import java.io.Serializable;
import java.util.List;

public class SimplesNacional implements Serializable{

    private static final long serialVersionUID = 1;

    public String cnpj;
    public List<EventosFuturos> eventosFuturos;
    public String dataOpcaoSimei;
    public String dataOpcaoSinac;
    public String opcaoSimei;
    public String opcaoSinac;
    public List<Agendamentos> agendamentosOpcao;
    public List<PeriodosAnteriores> periodosSinac;
    public List<PeriodosAnteriores> periodosSimei;

    /**
     * Every failure reaches the caller as an unchecked exception, since none is declared. A null
     * cnpj fails with a NullPointerException at the first replace, before any validation runs.
     */
    public static SimplesNacional obterSituacaoCadastral(String cnpj, String tokenAuth) {

        // Only dots and hyphens are removed, so "11.222.333/0001-81" becomes "11222333/000181"
        // with the slash still in it, and Validador.isCNPJValido decides whether that passes.
        cnpj = cnpj.replaceAll("\\.", "").replace("-", "");

        // The check runs after stripping, so an input made only of punctuation, such as ".-", also
        // counts as not informed.
        if(cnpj.equals("")) {
            throw new CNPJNaoInformadoException();
        }

        if(!Validador.isCNPJValido(cnpj)) {
            throw new CNPJInvalidoException();
        }

        // The header carries the stripped CNPJ with tokenAuth appended. A null token appends the
        // text "null".
        String cnpjToken = cnpj + tokenAuth;
        SimplesNacionalResult consultaSimplesNacionalResult;

        try {
            SimplesNacionalParam parametro = new SimplesNacionalParam();
            parametro.cnpj = cnpj;
            parametro.tokenAuth = tokenAuth;

            HeaderPadrao header = new HeaderPadrao(Constantes.NOME_APP, Constantes.VERSAO, Constantes.DISPOSITIVO,
                    Constantes.VERSAO_APP, cnpjToken, "application/x-www-form-urlencoded");

            consultaSimplesNacionalResult = URLConnectionUtil.doPost(Constantes.SERVICOS_RFB_REST_BASE_URL + Constantes.SERVICO_CONSULTA_SIMPLES_REST, header, parametro, SimplesNacionalResult.class);

        } catch (Exception e) {
            // Any failure while building or posting the request becomes
            // AmbienteIndisponivelException. The cause is only printed and is not chained.
            e.printStackTrace();
            throw new AmbienteIndisponivelException();
        }

        SimplesNacional simplesNacional = new SimplesNacional();

        // A null result from doPost raises the same exception as a transport failure.
        if(consultaSimplesNacionalResult == null) {
            throw new AmbienteIndisponivelException();
        }

        final String codigoRetorno = consultaSimplesNacionalResult.codigoRetorno;
        final String mensagemRetorno = consultaSimplesNacionalResult.mensagemRetorno;

        // equals is called on the constant, so a null codigoRetorno matches no branch and falls
        // through to the message check.
        if(CodigoRetorno.OK.getValue().equals(codigoRetorno)) {

            simplesNacional.cnpj = cnpj;
            simplesNacional.eventosFuturos = consultaSimplesNacionalResult.eventosFuturos;
            simplesNacional.dataOpcaoSimei = consultaSimplesNacionalResult.dataOpcaoSimei;
            simplesNacional.dataOpcaoSinac = consultaSimplesNacionalResult.dataOpcaoSinac;
            simplesNacional.opcaoSimei = consultaSimplesNacionalResult.opcaoSimei;
            simplesNacional.opcaoSinac = consultaSimplesNacionalResult.opcaoSinac;
            simplesNacional.agendamentosOpcao = consultaSimplesNacionalResult.agendamentosOpcao;
            simplesNacional.periodosSinac = consultaSimplesNacionalResult.periodosSinacList;
            // The lists are assigned, not copied, so the returned object shares them with the
            // result.
            simplesNacional.periodosSimei = consultaSimplesNacionalResult.periodosSimeiList;

        } else if(CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
            throw new AmbienteIndisponivelException();
        }else if(CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
            throw new ParametrosInformadosNaoInformadosException();
        } else if(CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
            throw new UsuarioSemPermissaoDeAcessoException();
        } else if(CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
            throw new NenhumRegistroEncontradoException();
        } else if(mensagemRetorno != null && !mensagemRetorno.contains("Sucesso")){
            throw new ErroGenericoServidorException(mensagemRetorno);
        }
        return simplesNacional;
    }
}
