package br.gov.miterio.receita.rfb.util;

import android.os.Build;

/**
 * Values shared by the apps; each app's own Constantes extends this class.
 */
public class Constantes {

	/** Versão do Android do aparelho. */
	public static final String VERSAO = Build.VERSION.RELEASE;
	/** Modelo do aparelho. */
	public static final String DISPOSITIVO = Build.MANUFACTURER + " " + Build.MODEL;
}
