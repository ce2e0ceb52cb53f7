package br.gov.miterio.receita.rfb.util;

public class CNAE {

	/**
	 * Formats as 0000-0/00; see Mascara.
	 */
	public static String formatar(String valor) {
		// The pattern has 7 # places, one for each digit of a CNAE.
		return Mascara.aplicar(valor, "####-#/##");
	}
}
