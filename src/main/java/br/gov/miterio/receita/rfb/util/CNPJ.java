/*
 * Formats a CNPJ string with the CNPJ punctuation pattern through Mascara.
 */
package br.gov.miterio.receita.rfb.util;

public class CNPJ {

	/**
	 * Formats as 00.000.000/0000-00; see Mascara.
	 */
	public static String formatar(String valor) {
		return Mascara.aplicar(valor, "##.###.###/####-##");
	}
}
