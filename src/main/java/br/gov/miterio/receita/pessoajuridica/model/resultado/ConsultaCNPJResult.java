/*
 * Result of a CNPJ lookup, extending RetornoPadrao with registration data. The address is kept
 * both in separate parts, such as logradouro, numero and cep, and as a single endereco string.
 * Secondary CNAEs, phones and partners come as lists.
 */
package br.gov.miterio.receita.pessoajuridica.model.resultado;

import br.gov.miterio.receita.pessoajuridica.model.QuadroSocietario;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;

import java.util.List;

public class ConsultaCNPJResult extends RetornoPadrao {

	public String cnpj;
	public String letras;
	public String captcha;
	public String token;
	public String nomeEmpresarial;
	public String situacaoCadastral;
	public String dataAbertura;
	public List<String> cnaesecundaria;
	public String naturezaJuridica;
	public String dataSituacaoCadastral;
	public String enteFederativo;
	public String logradouro;
	public String numero;
	public String complemento;
	public String bairro;
	public String cep;
	public String uf;
	public String municipio;
	public List<String> telefones;
	public String endereco;
	public String correioEletronico;
	public String codigoSituacao;
	public String situacaoEspecial;
	public String dataSituacaoEspecial;
	public String matrizFilial;
	public String nomeFantasia;
	public String motivoSituacaoCadastral;
	public String cnaeprincipal;
	public String capitalSocial;
	/**
	 * A message kept apart from the partner list, next to the list itself, which may be null when
	 * no entries are returned.
	 */
	public String mensagemQuadroSocietario;
	public List<QuadroSocietario> quadroSocietario;
}
