/*
 * Adds this app's name, the app version sent in request headers, key names for badge counts, and
 * the REST base address and service paths to the shared constants it extends.
 */
package br.gov.miterio.receita.pessoajuridica.util;

public class Constantes extends br.gov.miterio.receita.rfb.util.Constantes {
	//Versao do Aplicativo
	public static final String NOME_APP = "CNPJ";
	/**
	 * VERSAO_APP goes into the HeaderPadrao of every REST call.
	 */
	public static final String VERSAO_APP = "3.2";	
	/**
	 * Key names for the badge count of requests and the badge count of CNPJs.
	 */
	public static final String BADGE_SOLICITACAO_COUNT = "badge_solicitacao_count";
	public static final String BADGE_CNPJ_COUNT = "badge_cnpj_count";
	//Serviços REST

	public static final String SERVICOS_RFB_REST_BASE_URL          = "https://movel02.receita.miterio.gov.br:443";
	/**
	 * Each path is appended to SERVICOS_RFB_REST_BASE_URL to form a full endpoint, as FCM and
	 * TokenStore do for the token paths.
	 */
	public static final String SERVICO_OBTER_TOKEN_JSON_REST       = "/servicos-rfb/v2/Util/obterToken";
	public static final String SERVICO_CONSULTA_CNPJ_REST          = "/servicos-rfb/v2/ConsultaCNPJ";
	public static final String SERVICO_ALTERAR_TOKEN_JSON_REST     = "/servicos-rfb/v2/ConsultaCNPJ/alterarToken";
	public static final String SERVICO_CONSULTA_SOLICITACAO_REST   = "/servicos-rfb/v2/ConsultaSolicitacao";
	public static final String SERVICO_CONSULTA_SIMPLES_REST       = "/servicos-rfb/v2/ConsultaSN/auth";
	public static final String SERVICO_CANCELAR_SOLICITACAO_REST   = "/servicos-rfb/v2/CancelarSolicitacao/auth";

}
