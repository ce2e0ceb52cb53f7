package br.gov.miterio.receita.rfb.util;

import android.app.AlertDialog;
import android.content.Context;

public class Utils {

	/**
	 * Shows an alert with a title, a message and one button that only closes it.
	 */
	public static void mensagemDeAlerta(String titulo, String botao, Context context, String mensagem) {
		// The context must be able to host a window, such as an Activity.
		new AlertDialog.Builder(context)
				.setTitle(titulo)
				.setMessage(mensagem)
				.setPositiveButton(botao, null)
				.create()
				.show();
	}
}
