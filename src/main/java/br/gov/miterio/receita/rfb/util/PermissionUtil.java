package br.gov.miterio.receita.rfb.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.List;

public class PermissionUtil {

	/**
	 * Adds the permission to the list when it is not granted yet; returns whether it was added.
	 */
	public static boolean addPermission(Context context, List<String> permissoes, String permissao) {
		// A permission that is already in the list is added again, since duplicates are not
		// checked.
		if (ContextCompat.checkSelfPermission(context, permissao) != PackageManager.PERMISSION_GRANTED) {
			permissoes.add(permissao);
			return true;
		}
		return false;
	}

	/**
	 * With no permissions given, this returns true. Otherwise it returns false at the first one
	 * not granted.
	 */
	public static boolean hasPermissions(Context context, String... permissoes) {
		for (String permissao : permissoes) {
			if (ContextCompat.checkSelfPermission(context, permissao) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
