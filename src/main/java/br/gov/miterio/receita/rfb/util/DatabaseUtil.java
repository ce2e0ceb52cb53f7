package br.gov.miterio.receita.rfb.util;

import com.alienlabz.activerecord.Model;

public class DatabaseUtil {

	/**
	 * Saves the followed item and keeps at most max rows in its table: the saved row and the
	 * newest others by _id.
	 */
	public static void gravarAcompanhamento(Model model, int max) {
		model.save();
		String tabela = model.getClass().getSimpleName();
		// "_id = id" is 1 only for the saved row, so DESC puts it first. With max 3, it keeps that
		// row and the two newest others.
		Model.executeSQL("DELETE FROM " + tabela + " WHERE _id NOT IN (SELECT _id FROM " + tabela
				+ " ORDER BY _id = " + model._id + " DESC, _id DESC LIMIT " + max + ")");
	}
}
