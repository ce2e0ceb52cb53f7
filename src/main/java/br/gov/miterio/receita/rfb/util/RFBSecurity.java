package br.gov.miterio.receita.rfb.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import br.gov.miterio.receita.rfb.R;

public class RFBSecurity {

	/** Build fingerprints of the VirtualBox-based emulators the app does not run on. */
	private static final String[] EMULADORES_PROBLEMATICOS = {"vbox86"};

	/**
	 * Closes the activity on an emulator whose build fingerprint is among EMULADORES_PROBLEMATICOS.
	 */
	public static void bloquearEmuladorProblematico(Activity activity) {
		// A null fingerprint is read as empty, so contains cannot throw.
		String fingerprint = Build.FINGERPRINT != null ? Build.FINGERPRINT : "";
		for (String emulador : EMULADORES_PROBLEMATICOS) {
			if (fingerprint.contains(emulador)) {
				recusar(activity, R.string.rfb_emulador_nao_suportado);
				return;
			}
		}
	}

	/**
	 * Closes the activity when another app started it: its referrer names an app package (Android
	 * package names always hold a dot) that is not this app's. An unknown referrer refuses nothing.
	 */
	public static void verificarAcessoIndevido(Activity activity) {
		// getReferrer exists from API 22 on; older devices skip this check and refuse nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			Uri origem = activity.getReferrer();
			// Only an android-app referrer carries a package as its host. Any other scheme counts
			// as an unknown referrer.
			String pacote = origem != null && "android-app".equals(origem.getScheme()) ? origem.getHost() : null;
			if (pacote != null && pacote.contains(".") && !pacote.equals(activity.getPackageName())) {
				recusar(activity, R.string.rfb_acesso_indevido);
			}
		}
	}

	/**
	 * finish does not stop the caller, which runs the rest of its current method.
	 */
	private static void recusar(Activity activity, int mensagem) {
		Toast.makeText(activity, mensagem, Toast.LENGTH_LONG).show();
		activity.finish();
	}
}
