package br.gov.miterio.receita.rfb.util;

import android.os.Build;
import android.text.Html;

public class Strings {

	public static boolean isNotEmpty(String texto) {
		// Text made only of whitespace counts as empty.
		return texto != null && !texto.trim().isEmpty();
	}

	/**
	 * Replaces every character outside ASCII (accents, dashes, symbols) with its numeric HTML
	 * entity, so the text renders alike in any page encoding. Markup is kept as it is.
	 */
	public static String converterParaElementosHTMLEspeciais(String texto) {
		if (texto == null) {
			return null;
		}
		StringBuilder resultado = new StringBuilder(texto.length());
		for (int i = 0; i < texto.length(); ) {
			// codePointAt joins a surrogate pair, so U+1F600 becomes one entity, "&#128512;", and
			// charCount then steps past both chars.
			int codigo = texto.codePointAt(i);
			if (codigo > 127) {
				resultado.append("&#").append(codigo).append(';');
			} else {
				resultado.append((char) codigo);
			}
			i += Character.charCount(codigo);
		}
		return resultado.toString();
	}

	/**
	 * Turns HTML entities (named or numeric) back into characters, as plain text for a TextView.
	 * flags are those of Html.fromHtml.
	 */
	@SuppressWarnings("deprecation")
	public static String desconverterElementosHTMLEspeciais(String texto, int flags) {
		if (texto == null) {
			return null;
		}
		// The flags only reach Html.fromHtml from API 24 on; older devices ignore them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(texto, flags).toString();
		}
		return Html.fromHtml(texto).toString();
	}
}
