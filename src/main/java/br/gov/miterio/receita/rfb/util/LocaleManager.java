package br.gov.miterio.receita.rfb.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps the app in Portuguese (Brazil) whatever the device language.
 */
public class LocaleManager {

	public static final Locale PORTUGUES = new Locale("pt", "BR");

	/**
	 * The context is not kept; setLocale works on the context it is given.
	 */
	public LocaleManager(Context context) {
	}

	/**
	 * Returns a context whose configuration has the Portuguese locale, also made the default and set
	 * on the given context's resources (the application's onConfigurationChanged keeps it so).
	 */
	public Context setLocale(Context context) {
		// Making pt-BR the default too means code that reads Locale.getDefault() also formats in
		// Portuguese.
		Locale.setDefault(PORTUGUES);
		// The current configuration is copied so that only the locale differs from it.
		Configuration configuracao = new Configuration(context.getResources().getConfiguration());
		configuracao.setLocale(PORTUGUES);
		context.getResources().updateConfiguration(configuracao, context.getResources().getDisplayMetrics());
		return context.createConfigurationContext(configuracao);
	}
}
