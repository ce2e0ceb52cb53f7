/*
 * Stores question-and-answer rows in an SQLite FTS3 virtual table and reads them back, filtered by
 * the first two letters of a Locale's language and by topic, subtopic, favorite flag or search
 * text. The SQL strings are shared constants marked @Transient, while the public fields hold one
 * row's columns. insert fills the table from the asset perguntas.txt. Some readers go through
 * createSQLQuery from the parent model. The others run rawQuery on the helper's readable database,
 * copy the eight selected columns into new instances, and close both the cursor and the database
 * before returning.
 */
package br.gov.miterio.receita.perguntas.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alienlabz.activerecord.DBOpenHelper;
import com.alienlabz.activerecord.Model;
import com.alienlabz.annotation.Transient;
import com.alienlabz.util.Beans;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Perguntas extends Model {

	@Transient
	public static final String CREATE_VIRTUAL_PERGUNTAS = "CREATE VIRTUAL TABLE Perguntas USING FTS3 (ordemTopico, ordemSubtopico, topico, subTopico, pergunta, resposta, relacoes, enquadramento, idioma, favorito);";

	@Transient
	public static final String DROP_PERGUNTAS = "DROP TABLE IF EXISTS Perguntas";

	@Transient
	public static final String INSERT_PERGUNTAS = "INSERT INTO Perguntas (ordemTopico, topico, ordemSubtopico, subTopico, pergunta, resposta, relacoes, enquadramento, idioma, favorito)";

	@Transient
	public static final String SELECT_PERGUNTAS_FAVORITAS = "SELECT topico, subTopico, pergunta, resposta, favorito, relacoes, enquadramento, docid FROM Perguntas WHERE idioma = ? and favorito = 1";

	/**
	 * The text stops at MATCH, so obterPerguntaPorNumero appends the " ?" placeholder for the
	 * search term.
	 */
	@Transient
	public static final String SELECT_PERGUNTAS_POR_NUMERO = "SELECT topico, subTopico, pergunta, resposta, favorito, relacoes, enquadramento, docid FROM Perguntas WHERE idioma = ? and pergunta MATCH";

	/**
	 * The text stops at WHERE, so obterPerguntasPorPalavraFTS appends its own conditions and
	 * arguments.
	 */
	@Transient
	public static final String SELECT_PERGUNTAS_POR_PALAVRA_FTS = "SELECT topico, subTopico, pergunta, resposta, favorito, relacoes, enquadramento, docid FROM Perguntas WHERE";

	@Transient
	public static final String SELECT_PERGUNTAS_POR_SUBTOPICO = "SELECT topico, subTopico, pergunta, resposta, favorito, relacoes, enquadramento, docid FROM Perguntas WHERE idioma = ? and subTopico = ?";

	/**
	 * The subTopico column holds the literal text 'subTopico', which temMaisDeUmaPergunta takes as
	 * "no subtopic" and so counts rows by topic instead.
	 */
	@Transient
	public static final String SELECT_PERGUNTAS_POR_TOPICO = "SELECT topico, 'subTopico' as subTopico, pergunta, resposta, favorito, relacoes, enquadramento, docid FROM Perguntas WHERE idioma = ? and topico = ?";

	/**
	 * Columns that are not needed are filled with constant literals and 0, so each result row
	 * carries the same column names as a full row.
	 */
	@Transient
	public static final String SELECT_SUBTOPICOS = "SELECT DISTINCT subTopico, 'topico' as topico, 'ordemTopico' as ordemTopico, ordemSubtopico, 'pergunta' as pergunta, 'resposta' as resposta, 0 as favorito, 'relacoes' as relacoes, 'enquadramento' as enquadramento FROM Perguntas WHERE idioma = ? and topico = ? ORDER BY ordemSubtopico ASC";

	/**
	 * LIMIT 1 is enough because temSubTopico only inspects the first distinct subtopic.
	 */
	@Transient
	public static final String SELECT_TEM_SUBTOPICO = "SELECT DISTINCT subTopico, topico, 'ordemTopico' as ordemTopico, ordemSubtopico, 'pergunta' as pergunta, 'resposta' as resposta, 0 as favorito, 'relacoes' as relacoes, 'enquadramento' as enquadramento FROM Perguntas WHERE idioma = ? and topico = ? LIMIT 1";

	@Transient
	public static final String SELECT_TOPICOS = "SELECT DISTINCT topico, ordemTopico, 'ordemSubtopico' as ordemSubtopico, 'subTopico' as subTopico, 'pergunta' as pergunta, 'resposta' as resposta, 0 as favorito, 'relacoes' as relacoes, 'enquadramento' as enquadramento FROM Perguntas WHERE idioma = ? ORDER BY ordemTopico ASC";

	@Transient
	public static final String SELECT_TOTAL_PERGUNTAS_POR_SUBTOPICO = "SELECT count(1) FROM Perguntas WHERE idioma = ? and subtopico = ?";

	@Transient
	public static final String SELECT_TOTAL_PERGUNTAS_POR_TOPICO = "SELECT count(1) FROM Perguntas WHERE idioma = ? and topico = ?";

	/**
	 * Binds the new favorite value first, then the docid of the row.
	 */
	@Transient
	public static final String UPDATE_FAVORITA = "UPDATE Perguntas SET favorito = ? WHERE docid = ?";

	public String enquadramento;

	public int favorito;

	public int ordemSubtopico;

	public int ordemTopico;

	public String pergunta;

	public String relacoes;

	public String resposta;

	public String subTopico;

	public String topico;

	/**
	 * substring(0, 2) keeps the first two characters of the language code, for example "pt", which
	 * must match the idioma column.
	 */
	public static List<Perguntas> obterTopicos(Locale currentLocale) {
		return createSQLQuery(Perguntas.class, SELECT_TOPICOS,
				currentLocale.getLanguage().substring(0, 2));
	}

	public static List<Perguntas> obterSubtopicos(Locale currentLocale,
			String topico) {
		return createSQLQuery(Perguntas.class, SELECT_SUBTOPICOS,
				currentLocale.getLanguage().substring(0, 2), topico);
	}

	/**
	 * Returns false when the topic's first subtopic is null or blank, or when the query throws. It
	 * returns true when that subtopic is non-blank, and also when the topic has no rows at all.
	 */
	public static boolean temSubTopico(Locale currentLocale,
			String topico) {
		boolean retorno = false;

		try {
			List<Perguntas> perguntasSubTopico = createSQLQuery(
					Perguntas.class, SELECT_TEM_SUBTOPICO, currentLocale
							.getLanguage().substring(0, 2), topico);
			if (perguntasSubTopico.size()>0) {
				if (perguntasSubTopico.get(0).subTopico==null) retorno = false;
				else if (perguntasSubTopico.get(0).subTopico.trim().equalsIgnoreCase("")) retorno = false;
				else retorno = true;
			} else retorno = true;
		} catch (Exception e) {
			retorno = false;
		}

		return retorno;
	}
	
	/**
	 * Counts rows for the subtopic, or for the topic when subTopico is null or equals "subTopico"
	 * in any case. The result is true only when the count is above 1: 2 rows gives true, 1 row
	 * gives false.
	 */
	public static boolean temMaisDeUmaPergunta(Locale currentLocale, String topico, String subTopico) {
		boolean retorno = false;

		Cursor c = null;

		SQLiteDatabase db = Beans.getBean(DBOpenHelper.class)
				.getReadableDatabase();

		if (subTopico!=null&&!subTopico.equalsIgnoreCase("subTopico"))
			c = db.rawQuery(SELECT_TOTAL_PERGUNTAS_POR_SUBTOPICO, new String[] {
					currentLocale.getLanguage().substring(0, 2), subTopico });
		else
			c = db.rawQuery(SELECT_TOTAL_PERGUNTAS_POR_TOPICO, new String[] {
					currentLocale.getLanguage().substring(0, 2), topico });

		// A count query yields a single row, so the loop reads that one value.
		while (c.moveToNext()) {
			retorno = c.getInt(0)>1;
		}

		c.close();
		// The database is closed after each call, and every reader obtains it again through
		// getReadableDatabase.
		db.close();

		return retorno;
	}

	public static List<Perguntas> obterPerguntasPorPalavraFTS(
			Locale currentLocale, String palavra) {
		// Double quotes are removed from the search text before it is bound as a LIKE pattern.
		if (palavra.contains("\"")) {
			palavra = palavra.replace("\"", "");
		}
		List<Perguntas> result = new ArrayList<Perguntas>();

		SQLiteDatabase db = Beans.getBean(DBOpenHelper.class)
				.getReadableDatabase();
		Cursor c = null;

		String[] palavras = null;

		// The split pattern escapes '+' because it is a regex metacharacter. An input such as "a+"
		// still reaches the INTERSECT branch, with a single term.
		if (palavra.contains("+")) {
			palavras = palavra.split("\\+");
		}

		// "a+b" builds two SELECTs joined by INTERSECT, with six bound arguments: the idioma,
		// "%a%", "%a%", then the idioma, "%b%", "%b%".
		if (palavras != null && palavras.length > 0) {
			// Termos separados por '+' precisam aparecer todos (INTERSECT)
			String query = "";
			List<String> argumentos = new ArrayList<String>();
			for (int i = 0; i < palavras.length; i++) {
				query += "SELECT topico, subTopico, pergunta, resposta, favorito, relacoes, enquadramento, docid FROM Perguntas WHERE "
						+ "idioma = ? and (pergunta LIKE ? OR resposta LIKE ?)";
				argumentos.add(currentLocale.getLanguage().substring(0, 2));
				argumentos.add("%" + palavras[i].trim() + "%");
				argumentos.add("%" + palavras[i].trim() + "%");

				// INTERSECT goes between SELECTs but not after the last one: with 3 terms, only i
				// = 0 and i = 1 add it.
				if (palavras.length - i > 1)
					query += " INTERSECT ";
			}

			c = db.rawQuery(query, argumentos.toArray(new String[0]));
		} else {
			// The parentheses keep the idioma filter on both the question and the answer match.
			String query = SELECT_PERGUNTAS_POR_PALAVRA_FTS
					+ " idioma=? and (pergunta LIKE ? OR resposta LIKE ?) ";

			c = db.rawQuery(query, new String[] {
					currentLocale.getLanguage().substring(0, 2),
					"%" + palavra.trim() + "%",
					"%" + palavra.trim() + "%" });
		}

		// Column indexes follow the SELECT order, and index 7 is the FTS docid, which is stored in
		// _id.
		while (c.moveToNext()) {
			Perguntas p = new Perguntas();
			p.topico = c.getString(0);
			p.subTopico = c.getString(1);
			p.pergunta = c.getString(2);
			p.resposta = c.getString(3);
			p.favorito = c.getInt(4);
			p.relacoes = c.getString(5);
			p.enquadramento = c.getString(6);
			p._id = c.getInt(7);
			result.add(p);
		}

		c.close();
		db.close();

		return result;
	}
	

	/**
	 * Returns only rows whose favorito is 1 for the current language.
	 */
	public static List<Perguntas> obterPerguntasFavoritosFTS(
			Locale currentLocale) {
		
		List<Perguntas> result = new ArrayList<Perguntas>();

		SQLiteDatabase db = Beans.getBean(DBOpenHelper.class)
				.getReadableDatabase();
		Cursor c = null;

		c = db.rawQuery(SELECT_PERGUNTAS_FAVORITAS, 
				new String[] {
						currentLocale.getLanguage().substring(0,
								2) });

			while (c.moveToNext()) {
				Perguntas p = new Perguntas();
				p.topico = c.getString(0);
				p.subTopico = c.getString(1);
				p.pergunta = c.getString(2);
				p.resposta = c.getString(3);
				p.favorito = c.getInt(4);
				p.relacoes = c.getString(5);
				p.enquadramento = c.getString(6);
				p._id = c.getInt(7);
				result.add(p);
			}
		

		c.close();
		db.close();


		return result;
	}

	public static List<Perguntas> obterPerguntasFTS(Locale currentLocale,
			String subTopico) {
		List<Perguntas> result = new ArrayList<Perguntas>();

		SQLiteDatabase db = Beans.getBean(DBOpenHelper.class)
				.getReadableDatabase();

		Cursor c = db.rawQuery(SELECT_PERGUNTAS_POR_SUBTOPICO, new String[] {
				currentLocale.getLanguage().substring(0, 2), subTopico });

		while (c.moveToNext()) {
			Perguntas p = new Perguntas();
			p.topico = c.getString(0);
			p.subTopico = c.getString(1);
			p.pergunta = c.getString(2);
			p.resposta = c.getString(3);
			p.favorito = c.getInt(4);
			p.relacoes = c.getString(5);
			p.enquadramento = c.getString(6);
			p._id = c.getInt(7);
			result.add(p);
		}

		c.close();
		db.close();

		return result;
	}
	
	public static List<Perguntas> obterPerguntasTopicoFTS(Locale currentLocale,
			String topico) {
		List<Perguntas> result = new ArrayList<Perguntas>();

		SQLiteDatabase db = Beans.getBean(DBOpenHelper.class)
				.getReadableDatabase();

		Cursor c = db.rawQuery(SELECT_PERGUNTAS_POR_TOPICO, new String[] {
				currentLocale.getLanguage().substring(0, 2), topico });

		// An exception while copying rows is printed, and the rows read so far are still returned.
		try {
			while (c.moveToNext()) {
				Perguntas p = new Perguntas();
				p.topico = c.getString(0);
				p.subTopico = c.getString(1);
				p.pergunta = c.getString(2);
				p.resposta = c.getString(3);
				p.favorito = c.getInt(4);
				p.relacoes = c.getString(5);
				p.enquadramento = c.getString(6);
				p._id = c.getInt(7);
				result.add(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		c.close();
		db.close();

		return result;
	}

	/**
	 * Appending "*" turns the term into an FTS prefix match on pergunta, so "12" matches tokens
	 * that start with 12. Only the first matching row is returned, or null when none match.
	 */
	public static Perguntas obterPerguntaPorNumero(Locale currentLocale,
			String palavra) {

		List<Perguntas> result = new ArrayList<Perguntas>();

		SQLiteDatabase db = Beans.getBean(DBOpenHelper.class)
				.getReadableDatabase();

		Cursor c = db.rawQuery(SELECT_PERGUNTAS_POR_NUMERO + " ?",
				new String[] { currentLocale.getLanguage().substring(0,
				2), palavra + "*" });

		while (c.moveToNext()) {
			Perguntas p = new Perguntas();
			p.topico = c.getString(0);
			p.subTopico = c.getString(1);
			p.pergunta = c.getString(2);
			p.resposta = c.getString(3);
			p.favorito = c.getInt(4);
			p.relacoes = c.getString(5);
			p.enquadramento = c.getString(6);
			p._id = c.getInt(7);
			result.add(p);
		}

		c.close();
		db.close();

		if (result.size() > 0)
			return result.get(0);

		return null;
	}

	/**
	 * Each non-blank line of the asset must be a comma-separated SQL value list for the nine
	 * columns before favorito, in INSERT_PERGUNTAS order. The line is concatenated into the
	 * statement as raw SQL text.
	 */
	public static void insert(SQLiteDatabase db, Context context) {
		InputStream is;
		try {

			is = context.getAssets().open("perguntas.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));

			String line = null;

			while ((line = reader.readLine()) != null) {
				if (!line.trim().equals("")) {
					// Supplies the tenth value, so every inserted row starts with favorito = 0.
					line += ", 0";
					db.execSQL(Perguntas.INSERT_PERGUNTAS + " VALUES (" + line
							+ ")");
				}
			}

			reader.close();
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
