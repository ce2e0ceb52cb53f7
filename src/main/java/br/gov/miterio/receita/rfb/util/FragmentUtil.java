package br.gov.miterio.receita.rfb.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentUtil {

	private final FragmentManager fragmentManager;

	public FragmentUtil(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	/**
	 * Shows (exibir true) or hides the fragment placed under the given id; nothing when none is.
	 */
	public void show(int id, boolean exibir) {
		Fragment fragment = fragmentManager.findFragmentById(id);
		if (fragment != null) {
			if (exibir) {
				// commit() applies later, not at once. It throws IllegalStateException if the host
				// has already saved its state.
				fragmentManager.beginTransaction().show(fragment).commit();
			} else {
				fragmentManager.beginTransaction().hide(fragment).commit();
			}
		}
	}
}
