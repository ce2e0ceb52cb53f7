package br.gov.miterio.receita.rfb.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

	/**
	 * Hides the soft keyboard shown for the window of the given token.
	 */
	public static void esconderTeclado(Activity activity, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// No input method service leaves nothing to hide, and the null check keeps that case from
		// throwing.
		if (imm != null) {
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}
}
