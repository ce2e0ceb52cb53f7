package br.gov.miterio.receita.rfb.util;

import java.text.NumberFormat;
import java.util.Locale;

public class MoedaUtil {

	/**
	 * Formats a value as Brazilian currency, e.g. 1500.5 gives "R$ 1.500,50".
	 */
	public static String converterMoney(Double valor) {
		// The locale is fixed here, so the output does not follow the device language.
		return NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(valor);
	}
}
