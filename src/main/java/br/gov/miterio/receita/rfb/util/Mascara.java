package br.gov.miterio.receita.rfb.util;

/**
 * Puts a mask ('#' for a digit) over the digits of a value. A value whose digit count differs
 * from the mask's comes back as it was, so formatting twice changes nothing.
 */
class Mascara {

	static String aplicar(String valor, String mascara) {
		if (valor == null) {
			return null;
		}
		String digitos = valor.replaceAll("\\D", "");
		if (digitos.length() != mascara.replaceAll("[^#]", "").length()) {
			return valor;
		}
		StringBuilder resultado = new StringBuilder();
		int d = 0;
		for (char c : mascara.toCharArray()) {
			// d never runs past the digits, because the check above made the digit count equal the
			// count of '#'.
			resultado.append(c == '#' ? digitos.charAt(d++) : c);
		}
		return resultado.toString();
	}
}
