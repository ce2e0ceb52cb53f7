package br.gov.miterio.receita.rfb.model;

import com.google.gson.annotations.SerializedName;

/**
 * Return codes of the RFB services. The results carry the code as the string getValue() gives;
 * serialized with Gson, a constant is written as that same string.
 */
public enum CodigoRetorno {

	/** Sucesso. */
	@SerializedName("00") OK("00"),
	/** Parâmetro obrigatório não informado. */
	@SerializedName("01") ERRO_01("01"),
	/** Usuário sem permissão de acesso. */
	@SerializedName("02") ERRO_02("02"),
	/** Nenhum registro encontrado. */
	@SerializedName("03") ERRO_03("03"),
	/** Resposta ao captcha exigida. */
	@SerializedName("06") ERRO_06("06"),
	/** Ambiente indisponível. */
	@SerializedName("99") ERRO_99("99"),
	/** Solicitação que deve seguir em outro sistema; a mensagem traz o texto a exibir. */
	@SerializedName("0101") ERRO_0101("0101");

	private final String value;

	CodigoRetorno(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
