package br.gov.miterio.receita.rfb.util;

public class Validador {

	/**
	 * True for 14 digits, not all the same, whose last two are the CNPJ check digits.
	 */
	public static boolean isCNPJValido(String cnpj) {
		// Only bare digits pass, so "12.345.678/0001-95" is refused. A CNPJ of one repeated digit
		// is refused before the sums.
		if (cnpj == null || !cnpj.matches("\\d{14}") || cnpj.matches("(\\d)\\1{13}")) {
			return false;
		}
		return digito(cnpj, 12) == cnpj.charAt(12) - '0' && digito(cnpj, 13) == cnpj.charAt(13) - '0';
	}

	// Check digit over the first n digits, weights 2..9 repeating from the right.
	private static int digito(String cnpj, int n) {
		int soma = 0;
		int peso = 2;
		for (int i = n - 1; i >= 0; i--) {
			soma += (cnpj.charAt(i) - '0') * peso;
			peso = peso == 9 ? 2 : peso + 1;
		}
		// Worked example: for 11222333000181 the first 12 digits sum to 102, 102 % 11 is 3, so the
		// digit is 8. The 13-digit sum is 120, giving 1.
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}
}
