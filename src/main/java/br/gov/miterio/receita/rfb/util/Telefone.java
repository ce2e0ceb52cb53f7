package br.gov.miterio.receita.rfb.util;

public class Telefone {

	/**
	 * Formats a phone by its digit count: (00) 0000-0000, (00) 00000-0000, 0000-0000 or
	 * 00000-0000. Any other value comes back as it was.
	 */
	public static String formatar(String valor) {
		if (valor == null) {
			return null;
		}
		// Only digits count, so "(11) 98765-4321" and "11987654321" both take the 11-digit mask.
		switch (valor.replaceAll("\\D", "").length()) {
			case 8:
				return Mascara.aplicar(valor, "####-####");
			case 9:
				return Mascara.aplicar(valor, "#####-####");
			case 10:
				return Mascara.aplicar(valor, "(##) ####-####");
			case 11:
				return Mascara.aplicar(valor, "(##) #####-####");
			default:
				return valor;
		}
	}
}
