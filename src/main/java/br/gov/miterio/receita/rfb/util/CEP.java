package br.gov.miterio.receita.rfb.util;

public class CEP {

	/**
	 * Formats as 00000-000; see Mascara.
	 */
	public static String formatar(String valor) {
		// The pattern has 8 # places, one for each digit of a CEP.
		return Mascara.aplicar(valor, "#####-###");
	}
}
