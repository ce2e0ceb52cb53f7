/*
 * Represents Cnae rows in the local SQLite table, with search and favourite handling. obterCnae
 * queries the database directly through DBHelper and opens and closes it on each call. The
 * favourite lookups and updates go through the activerecord Model helpers. Rows are keyed by the
 * docid column, which the queries expose as _id, and favourites have favorito set to 1, or 0 when
 * not.
 */
package br.gov.miterio.receita.pessoajuridica.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.gov.miterio.receita.pessoajuridica.util.DBHelper;
import br.gov.miterio.receita.rfb.util.CNAE;

import com.alienlabz.activerecord.Model;
import com.alienlabz.annotation.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Cnae extends Model implements Serializable{

	private static final long serialVersionUID = 1L;

	public String codigo;

	public String descricao;

	@Transient
	public static final int MAX_HISTORICO_CONSULTA_CNAE = 40;

	public int favorito;
	
	public Integer _id;
	
	@Transient 
	private static final String SELECT_CNAE_POR_PALAVRA_LIKE = "SELECT codigo, descricao, favorito, docid FROM Cnae WHERE descricao LIKE ";
	
	@Transient
	private static final String SELECT_FAVORITOS_CNAE = "SELECT codigo, descricao, favorito, docid as _id FROM Cnae WHERE favorito = 1";
	
	@Transient
	private static final String SELECT_FAVORITO_CNAE = "SELECT codigo, descricao, favorito, docid as _id FROM Cnae WHERE docid  = ?";
	
	@Transient
	private static final String MARCAR_FAVORITO_CNAE = "UPDATE Cnae SET favorito = 1 WHERE docid = ?";
	
	@Transient
	private static final String REMOVER_FAVORITOS_CNAE = "UPDATE Cnae SET favorito = 0 WHERE docid in ";

	/**
	 * Matches the uppercased word anywhere in descricao, ordered by codigo; for example, "agri"
	 * becomes the parameter %AGRI%. Cursor indexes 0 to 3 follow the SELECT column order, and
	 * codigo is reformatted by CNAE.formatar.
	 */
	public static List<Cnae> obterCnae(String palavra) {
				
		List<Cnae> cnaes = new ArrayList<Cnae>();
		SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
		
		Cursor cursor = db.rawQuery(SELECT_CNAE_POR_PALAVRA_LIKE + "? ORDER BY codigo",
								new String[]{"%" + palavra.toUpperCase() + "%"});
		
		while (cursor.moveToNext()) {
			Cnae c = new Cnae();
			c._id = cursor.getInt(3);
			c.codigo = CNAE.formatar(cursor.getString(0));
			c.descricao = cursor.getString(1);
            c.favorito = cursor.getInt(2);		
            cnaes.add(c);
		}
		
		cursor.close();
		db.close();
	
		return cnaes;
	}

	public static List<Cnae> consultarFavoritos() {
		return Model.createSQLQuery(Cnae.class, SELECT_FAVORITOS_CNAE);
	}
	
	public static List<Cnae> obterFavorito(String cnae) {
		return Model.createSQLQuery(Cnae.class, SELECT_FAVORITO_CNAE, cnae);
	}
	
	public static void marcarFavorito(Integer codCnae) {
		Model.executeSQL(MARCAR_FAVORITO_CNAE, codCnae);	
	}
	
	/**
	 * Builds a quoted, comma-separated list: ids 3 and 7 give docid in ('3', '7'), which clears
	 * favorito on both rows.
	 */
	public static void removerFavoritos(ArrayList<Integer> cnaes) {
		String sql = ""; 
		
		for (int i = 0; i < cnaes.size(); i++) {
            if (i == 0) {
            	sql += "'" +  String.valueOf(cnaes.get(i)) +"'";
            } else {
            	sql += ", '" +  String.valueOf(cnaes.get(i)) +"'";
            }
		}
		
		Model.executeSQL(REMOVER_FAVORITOS_CNAE + " ("+sql+")");		
	}
	
	/**
	 * This single-id variant writes the number without quotes, as in (5).
	 */
	public static void removerFavoritos(Integer cnae) {
				
		Model.executeSQL(REMOVER_FAVORITOS_CNAE + " ("+cnae.toString()+")");		
	}
	
}
