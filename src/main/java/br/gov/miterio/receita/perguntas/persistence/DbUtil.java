/*
 * Maps PerguntasParcelable objects to and from the rows that PerguntasContentProvider serves at
 * PerguntasContract.URI_PERGUNTAS, through static methods that each take a Context only to reach
 * its ContentResolver. Writes copy the model's public fields into ContentValues. Every read
 * queries with the shared projection, looks up each column index by name, builds one
 * PerguntasParcelable per row and closes the cursor before returning. The topic and subtopic
 * listings group rows by putting GROUP BY into the selection string. They fill the field that was
 * grouped away with the literal markers "subTopico" or "topico", and temMaisDeUmaPergunta
 * recognises "subTopico" when it is passed back.
 */
package br.gov.miterio.receita.perguntas.persistence;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import br.gov.miterio.receita.perguntas.model.PerguntasParcelable;

import java.util.ArrayList;
import java.util.List;

public class DbUtil {

	/**
	 * Salva um objeto no banco de dados
	 * @param context
	 * @param pergunta
	 */
	public static void salvar(Context context, PerguntasParcelable pergunta) {
		// Every column except _id is written, so an update overwrites all stored fields, favorito
		// included, with the object's current values.
		ContentValues values = new ContentValues();
		values.put("ordemTopico", pergunta.ordemTopico);
		values.put("ordemSubtopico", pergunta.ordemSubtopico);
		values.put("topico", pergunta.topico);
		values.put("subTopico", pergunta.subTopico);
		values.put("pergunta", pergunta.pergunta);
		values.put("resposta", pergunta.resposta);
		values.put("relacoes", pergunta.relacoes);
		values.put("enquadramento", pergunta.enquadramento);
		values.put("favorito", pergunta.favorito);


		// An id of 0 means the object has never been stored. For example, id 7 is updated at
		// URI_PERGUNTAS/7, while id 0 is inserted. The generated id is not copied back into the
		// object; insertPergunta returns it when the caller needs it.
		if (pergunta.id != 0) {
			// The provider's update accepts only single-row URIs and throws for the collection
			// URI, so the id must be appended here.
			Uri uri = ContentUris.withAppendedId(PerguntasContract.URI_PERGUNTAS, pergunta.id);
			context.getContentResolver().update(uri, values, null, null);
		} else {
			context.getContentResolver().insert(PerguntasContract.URI_PERGUNTAS, values);
		}
	}

	/**
	 * Returna um objeto do banco de dados
	 * @param context
	 * @param id
	 * @return PerguntasParcelable
	 */
	public static PerguntasParcelable consultarPerguntaPorId(Context context, long id) {
		// Because id is a long, concatenation gives a plain numeric condition such as _id=42. The
		// query still goes to the collection URI, with this as the caller's selection.
		String selection =  "_id=" + id;

		Cursor cursor = context.getContentResolver().query(PerguntasContract.URI_PERGUNTAS,
				projection,
				selection,
				null,
				null);

		// Indexes are looked up by name, so the order of projection does not matter. A column
		// missing from the result makes getColumnIndexOrThrow throw IllegalArgumentException
		// before any row is read.
		int idIndex = cursor.getColumnIndexOrThrow("_id");
		int ordemTopicoIndex = cursor.getColumnIndexOrThrow("ordemTopico");
		int ordemSubtopicoIndex = cursor.getColumnIndexOrThrow("ordemSubtopico");
		int topicoIndex = cursor.getColumnIndexOrThrow("topico");
		int subTopicoIndex = cursor.getColumnIndexOrThrow("subTopico");
		int perguntaIndex = cursor.getColumnIndexOrThrow("pergunta");
		int respostaIndex = cursor.getColumnIndexOrThrow("resposta");
		int relacoesIndex = cursor.getColumnIndexOrThrow("relacoes");
		int enquadramentoIndex = cursor.getColumnIndexOrThrow("enquadramento");
		int favoritoIndex = cursor.getColumnIndexOrThrow("favorito");

		// No row has this id: null.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}

		// Only the current (first) row is read; _id is unique, so at most one row is expected.
		PerguntasParcelable pergunta =  new PerguntasParcelable(cursor.getLong(idIndex),
				cursor.getInt(ordemTopicoIndex),
				cursor.getInt(ordemSubtopicoIndex),
				cursor.getString(topicoIndex),
				cursor.getString(subTopicoIndex),
				cursor.getString(perguntaIndex),
				cursor.getString(respostaIndex),
				cursor.getString(relacoesIndex),
				cursor.getString(enquadramentoIndex),
				cursor.getInt(favoritoIndex));

		cursor.close();

		return pergunta;
	}

	/**
	 * Retorna todas as perguntas do banco de dados
	 * @param context
	 * @return lista de perguntas
	 */
	public static ArrayList<PerguntasParcelable> consultarPerguntas (Context context) {
		ArrayList<PerguntasParcelable> perguntas =  new ArrayList<PerguntasParcelable>();

		// With a null sortOrder, rows arrive in whatever order SQLite produces; callers that need
		// the topic order should use obterTopicos.
		Cursor cursor = context.getContentResolver().query(PerguntasContract.URI_PERGUNTAS,
				projection,
				null,
				null,
				null);

		int idIndex = cursor.getColumnIndexOrThrow("_id");
		int ordemTopicoIndex = cursor.getColumnIndexOrThrow("ordemTopico");
		int ordemSubtopicoIndex = cursor.getColumnIndexOrThrow("ordemSubtopico");
		int topicoIndex = cursor.getColumnIndexOrThrow("topico");
		int subTopicoIndex = cursor.getColumnIndexOrThrow("subTopico");
		int perguntaIndex = cursor.getColumnIndexOrThrow("pergunta");
		int respostaIndex = cursor.getColumnIndexOrThrow("resposta");
		int relacoesIndex = cursor.getColumnIndexOrThrow("relacoes");
		int enquadramentoIndex = cursor.getColumnIndexOrThrow("enquadramento");
		int favoritoIndex  = cursor.getColumnIndexOrThrow("favorito");

		// A new cursor sits before the first row, so moveToNext visits each row once. An empty
		// table therefore yields an empty list, never null.
		while (cursor.moveToNext()) {
			PerguntasParcelable pergunta =  new PerguntasParcelable(cursor.getLong(idIndex),
					cursor.getInt(ordemTopicoIndex),
					cursor.getInt(ordemSubtopicoIndex),
					cursor.getString(topicoIndex),
					cursor.getString(subTopicoIndex),
					cursor.getString(perguntaIndex),
					cursor.getString(respostaIndex),
					cursor.getString(relacoesIndex),
					cursor.getString(enquadramentoIndex),
					cursor.getInt(favoritoIndex));

			perguntas.add(pergunta);
		}

		cursor.close();

		return perguntas;
	}

	/**
	 * Deleta todos os itens do banco de dados
	 * @param context
	 */
	public static void deletaTudoDoBanco (Context context) {

		Uri uri = PerguntasContract.URI_PERGUNTAS;
		context.getContentResolver().delete(uri,null,null);
	}

	/**
	 * Retorna as perguntas de um tópico
	 * @param context
	 * @param topico
	 * @return lista de perguntas
	 */
	public static ArrayList<PerguntasParcelable> consultarPerguntasPorTopicos (Context context, String topico) {
		ArrayList<PerguntasParcelable> perguntas =  new ArrayList<PerguntasParcelable>();
		// The topic is bound as an argument rather than concatenated, so quotes in it need no
		// escaping. String.valueOf turns a null topico into the text "null", which only matches
		// rows storing that exact text.
		String selection = "topico=?";

		Cursor cursor = context.getContentResolver().query(PerguntasContract.URI_PERGUNTAS,
				projection,
				selection,
				new String[] { String.valueOf(topico) },
				null);

		int idIndex = cursor.getColumnIndexOrThrow("_id");
		int ordemTopicoIndex = cursor.getColumnIndexOrThrow("ordemTopico");
		int ordemSubtopicoIndex = cursor.getColumnIndexOrThrow("ordemSubtopico");
		int topicoIndex = cursor.getColumnIndexOrThrow("topico");
		int subTopicoIndex = cursor.getColumnIndexOrThrow("subTopico");
		int perguntaIndex = cursor.getColumnIndexOrThrow("pergunta");
		int respostaIndex = cursor.getColumnIndexOrThrow("resposta");
		int relacoesIndex = cursor.getColumnIndexOrThrow("relacoes");
		int enquadramentoIndex = cursor.getColumnIndexOrThrow("enquadramento");
		int favoritoIndex = cursor.getColumnIndexOrThrow("favorito");

		while (cursor.moveToNext()) {
			PerguntasParcelable pergunta =  new PerguntasParcelable(cursor.getLong(idIndex),
					cursor.getInt(ordemTopicoIndex),
					cursor.getInt(ordemSubtopicoIndex),
					cursor.getString(topicoIndex),
					cursor.getString(subTopicoIndex),
					cursor.getString(perguntaIndex),
					cursor.getString(respostaIndex),
					cursor.getString(relacoesIndex),
					cursor.getString(enquadramentoIndex),
					cursor.getInt(favoritoIndex));

			perguntas.add(pergunta);
		}

		cursor.close();

		return perguntas;
	}


	/**
	 * Retorna as perguntas de um subtópico
	 * @param context
	 * @param subTopico
	 * @return lista de perguntas
	 */
	public static ArrayList<PerguntasParcelable> consultarPerguntasPorSubTopicos (Context context, String subTopico) {
		ArrayList<PerguntasParcelable> perguntas =  new ArrayList<PerguntasParcelable>();
		// Only subTopico is filtered, so subtopics with the same name under different topics are
		// all returned together.
		String selection = "subTopico=?";

		Cursor cursor = context.getContentResolver().query(PerguntasContract.URI_PERGUNTAS,
				projection,
				selection,
				new String[] { String.valueOf(subTopico) },
				null);

		int idIndex = cursor.getColumnIndexOrThrow("_id");
		int ordemTopicoIndex = cursor.getColumnIndexOrThrow("ordemTopico");
		int ordemSubtopicoIndex = cursor.getColumnIndexOrThrow("ordemSubtopico");
		int topicoIndex = cursor.getColumnIndexOrThrow("topico");
		int subTopicoIndex = cursor.getColumnIndexOrThrow("subTopico");
		int perguntaIndex = cursor.getColumnIndexOrThrow("pergunta");
		int respostaIndex = cursor.getColumnIndexOrThrow("resposta");
		int relacoesIndex = cursor.getColumnIndexOrThrow("relacoes");
		int enquadramentoIndex = cursor.getColumnIndexOrThrow("enquadramento");
		int favoritoIndex = cursor.getColumnIndexOrThrow("favorito");

		while (cursor.moveToNext()) {
			PerguntasParcelable pergunta =  new PerguntasParcelable(cursor.getLong(idIndex),
					cursor.getInt(ordemTopicoIndex),
					cursor.getInt(ordemSubtopicoIndex),
					cursor.getString(topicoIndex),
					cursor.getString(subTopicoIndex),
					cursor.getString(perguntaIndex),
					cursor.getString(respostaIndex),
					cursor.getString(relacoesIndex),
					cursor.getString(enquadramentoIndex),
					cursor.getInt(favoritoIndex));

			perguntas.add(pergunta);
		}

		cursor.close();

		return perguntas;
	}

	/**
	 * Verifica se o objeto tópico tem um subtópico
	 * @param context
	 * @param topico
	 * @return boolean
	 */
	public static boolean temSubTopico (Context context, String topico) {
		// Every row of the topic is loaded, but only the first one is inspected below.
		ArrayList<PerguntasParcelable> perguntasParcelables =  new ArrayList<PerguntasParcelable>();
		String selection = "topico=?";

		Cursor cursor = context.getContentResolver().query(PerguntasContract.URI_PERGUNTAS,
				projection,
				selection,
				new String[] { String.valueOf(topico) },
				null);

		// Checking the count first lets an empty result skip the column lookups and go straight to
		// closing the cursor.
		int contador = cursor.getCount();

		if (contador > 0) {
			int idIndex = cursor.getColumnIndexOrThrow("_id");
			int ordemTopicoIndex = cursor.getColumnIndexOrThrow("ordemTopico");
			int ordemSubtopicoIndex = cursor.getColumnIndexOrThrow("ordemSubtopico");
			int topicoIndex = cursor.getColumnIndexOrThrow("topico");
			int subTopicoIndex = cursor.getColumnIndexOrThrow("subTopico");
			int perguntaIndex = cursor.getColumnIndexOrThrow("pergunta");
			int respostaIndex = cursor.getColumnIndexOrThrow("resposta");
			int relacoesIndex = cursor.getColumnIndexOrThrow("relacoes");
			int enquadramentoIndex = cursor.getColumnIndexOrThrow("enquadramento");
			int favoritoIndex = cursor.getColumnIndexOrThrow("favorito");

			while (cursor.moveToNext()) {
				PerguntasParcelable pergunta =  new PerguntasParcelable(cursor.getLong(idIndex),
						cursor.getInt(ordemTopicoIndex),
						cursor.getInt(ordemSubtopicoIndex),
						cursor.getString(topicoIndex),
						cursor.getString(subTopicoIndex),
						cursor.getString(perguntaIndex),
						cursor.getString(respostaIndex),
						cursor.getString(relacoesIndex),
						cursor.getString(enquadramentoIndex),
						cursor.getInt(favoritoIndex));

				perguntasParcelables.add(pergunta);
			}

			cursor.close();

			// Only the first row decides the answer. It counts as having a subtopic when subTopico
			// is non-null and not blank after trim. For example, a first row with subTopico "  "
			// gives false even if later rows have a real subtopic.
			if (perguntasParcelables.size() > 0) {
				if (perguntasParcelables.get(0).subTopico != null &&
						!perguntasParcelables.get(0).subTopico.trim().equalsIgnoreCase("")) {
					return true;
				}
			}
		} else {
			cursor.close();
		}

		// Reached for a topic with no rows, and for a topic whose first row has no subtopic.
		return  false;

	}

	/**
	 * Retorna true caso o item tenha mais que uma pergunta
	 * @param context
	 * @param topico
	 * @param subTopico
	 * @return boolean
	 */
	public static boolean temMaisDeUmaPergunta (Context context, String topico, String subTopico) {
		ArrayList<PerguntasParcelable> perguntasParcelables =  new ArrayList<PerguntasParcelable>();

		// A null subTopico, or the marker "subTopico" compared ignoring case, counts rows of the
		// whole topic. Any other value counts rows of that subtopic alone, whatever topico says.
		Cursor cursor;

		// "subTopico" marca os itens de tópico sem subtópico definido
		if (subTopico == null || subTopico.equalsIgnoreCase("subTopico")) {
			String selection = "topico=?";
			cursor = context.getContentResolver().query(PerguntasContract.URI_PERGUNTAS,
					projection,
					selection,
					new String[] { String.valueOf(topico) },
					null);
		} else {
			String selection = "subTopico=?";
			cursor = context.getContentResolver().query(PerguntasContract.URI_PERGUNTAS,
					projection,
					selection,
					new String[] { subTopico },
					null);
		}

		int contador = cursor.getCount();

		if (contador > 0) {
			int idIndex = cursor.getColumnIndexOrThrow("_id");
			int ordemTopicoIndex = cursor.getColumnIndexOrThrow("ordemTopico");
			int ordemSubtopicoIndex = cursor.getColumnIndexOrThrow("ordemSubtopico");
			int topicoIndex = cursor.getColumnIndexOrThrow("topico");
			int subTopicoIndex = cursor.getColumnIndexOrThrow("subTopico");
			int perguntaIndex = cursor.getColumnIndexOrThrow("pergunta");
			int respostaIndex = cursor.getColumnIndexOrThrow("resposta");
			int relacoesIndex = cursor.getColumnIndexOrThrow("relacoes");
			int enquadramentoIndex = cursor.getColumnIndexOrThrow("enquadramento");
			int favoritoIndex = cursor.getColumnIndexOrThrow("favorito");

			while (cursor.moveToNext()) {
				PerguntasParcelable pergunta =  new PerguntasParcelable(cursor.getLong(idIndex),
						cursor.getInt(ordemTopicoIndex),
						cursor.getInt(ordemSubtopicoIndex),
						cursor.getString(topicoIndex),
						cursor.getString(subTopicoIndex),
						cursor.getString(perguntaIndex),
						cursor.getString(respostaIndex),
						cursor.getString(relacoesIndex),
						cursor.getString(enquadramentoIndex),
						cursor.getInt(favoritoIndex));

				perguntasParcelables.add(pergunta);
			}

			cursor.close();

			// Only two or more matching rows give true; exactly one row gives false, as does no
			// row.
			if (perguntasParcelables.size() > 1) {
				return true;
			}
		} else {
			cursor.close();
		}

		return  false;

	}

	/**
	 * Retorna a lista de tópicos em ordem crescrente
	 * @param context
	 * @return lista de tópicos
	 */
	public static List<PerguntasParcelable> obterTopicos(Context context) {
		// The provider's SQLiteQueryBuilder writes the selection as WHERE (selection), so this
		// string becomes WHERE (1=1) GROUP BY (topico), giving one row per distinct topico. The
		// other columns of that row come from whichever grouped row SQLite picks. Rows are sorted
		// by ordemTopico using the LOCALIZED collation.
		ArrayList<PerguntasParcelable> topicos = new ArrayList<PerguntasParcelable>();

		// A seleção fecha o parêntese do WHERE para incluir o GROUP BY
		Cursor cursor = context.getContentResolver().query(PerguntasContract.URI_PERGUNTAS,
				projection,
				"1=1) GROUP BY (topico",
				null,
				"ordemTopico COLLATE LOCALIZED ASC");

		int idIndex = cursor.getColumnIndexOrThrow("_id");
		int ordemTopicoIndex = cursor.getColumnIndexOrThrow("ordemTopico");
		int ordemSubtopicoIndex = cursor.getColumnIndexOrThrow("ordemSubtopico");
		int topicoIndex = cursor.getColumnIndexOrThrow("topico");
		int subTopicoIndex = cursor.getColumnIndexOrThrow("subTopico");
		int perguntaIndex = cursor.getColumnIndexOrThrow("pergunta");
		int respostaIndex = cursor.getColumnIndexOrThrow("resposta");
		int relacoesIndex = cursor.getColumnIndexOrThrow("relacoes");
		int enquadramentoIndex = cursor.getColumnIndexOrThrow("enquadramento");
		int favoritoIndex = cursor.getColumnIndexOrThrow("favorito");


		while (cursor.moveToNext()) {
			// subTopico is replaced by the literal "subTopico", the marker that
			// temMaisDeUmaPergunta reads as "count the whole topic". Any stored subtopic of the
			// representative row is dropped.
			PerguntasParcelable pergunta =  new PerguntasParcelable(cursor.getLong(idIndex),
					cursor.getInt(ordemTopicoIndex),
					cursor.getInt(ordemSubtopicoIndex),
					cursor.getString(topicoIndex),
					"subTopico",
					cursor.getString(perguntaIndex),
					cursor.getString(respostaIndex),
					cursor.getString(relacoesIndex),
					cursor.getString(enquadramentoIndex),
					cursor.getInt(favoritoIndex));

			topicos.add(pergunta);
		}

		cursor.close();

		return topicos;
	}

	/**
	 * Retorna um objeto de subtópicos a partir de um tópico
	 * @param context
	 * @param topico
	 * @return List de subtópicos
	 */
	public static List<PerguntasParcelable> obterSubtopicos(Context context, String topico) {
		// The selection becomes WHERE (topico=?) GROUP BY (subTopico), giving one row per distinct
		// subtopic inside the given topic, ordered by ordemSubtopico. A topic without subtopics
		// gives a single group for its empty or null subTopico.
		ArrayList<PerguntasParcelable> subTopicos = new ArrayList<PerguntasParcelable>();


		// A seleção fecha o parêntese do WHERE para incluir o GROUP BY
		Cursor cursor = context.getContentResolver().query(PerguntasContract.URI_PERGUNTAS,
				projection,
				"topico=?) GROUP BY (subTopico",
				new String[] { String.valueOf(topico) },
				"ordemSubtopico COLLATE LOCALIZED ASC");

		int idIndex = cursor.getColumnIndexOrThrow("_id");
		int ordemTopicoIndex = cursor.getColumnIndexOrThrow("ordemTopico");
		int ordemSubtopicoIndex = cursor.getColumnIndexOrThrow("ordemSubtopico");
		int topicoIndex = cursor.getColumnIndexOrThrow("topico");
		int subTopicoIndex = cursor.getColumnIndexOrThrow("subTopico");
		int perguntaIndex = cursor.getColumnIndexOrThrow("pergunta");
		int respostaIndex = cursor.getColumnIndexOrThrow("resposta");
		int relacoesIndex = cursor.getColumnIndexOrThrow("relacoes");
		int enquadramentoIndex = cursor.getColumnIndexOrThrow("enquadramento");
		int favoritoIndex = cursor.getColumnIndexOrThrow("favorito");


		while (cursor.moveToNext()) {
			// topico is replaced by the literal "topico", so callers must keep the real topic
			// themselves if they need it later.
			PerguntasParcelable pergunta =  new PerguntasParcelable(cursor.getLong(idIndex),
					cursor.getInt(ordemTopicoIndex),
					cursor.getInt(ordemSubtopicoIndex),
					"topico",
					cursor.getString(subTopicoIndex),
					cursor.getString(perguntaIndex),
					cursor.getString(respostaIndex),
					cursor.getString(relacoesIndex),
					cursor.getString(enquadramentoIndex),
					cursor.getInt(favoritoIndex));

			subTopicos.add(pergunta);
		}

		cursor.close();

		return subTopicos;

	}

	/**
	 * Colunas consultadas no banco de dados
	 */
	static String[] projection = new String[] {
		"_id",
		"ordemTopico",
		"ordemSubtopico",
		"topico",
		"subTopico",
		"pergunta",
		"resposta",
		"relacoes",
		"enquadramento",
		"favorito",
	};

	/**
	 * Retorna um item da lista através do parâmetro número
	 * @param contexto
	 * @param indicePergunta
	 * @return PerguntaParcelable
	 */
	public static PerguntasParcelable obterPerguntaPorNumero(Context contexto, String indicePergunta) {

		// The value is bound as an argument to SQLite's MATCH operator on the pergunta column, not
		// compared with equality.
		Cursor cursor = contexto.getContentResolver().query(PerguntasContract.URI_PERGUNTAS,
				projection,
				"pergunta MATCH ?",
				new String[] { indicePergunta },
				null);

		int idIndex = cursor.getColumnIndexOrThrow("_id");
		int ordemTopicoIndex = cursor.getColumnIndexOrThrow("ordemTopico");
		int ordemSubtopicoIndex = cursor.getColumnIndexOrThrow("ordemSubtopico");
		int topicoIndex = cursor.getColumnIndexOrThrow("topico");
		int subTopicoIndex = cursor.getColumnIndexOrThrow("subTopico");
		int perguntaIndex = cursor.getColumnIndexOrThrow("pergunta");
		int respostaIndex = cursor.getColumnIndexOrThrow("resposta");
		int relacoesIndex = cursor.getColumnIndexOrThrow("relacoes");
		int enquadramentoIndex = cursor.getColumnIndexOrThrow("enquadramento");
		int favoritoIndex = cursor.getColumnIndexOrThrow("favorito");


		// As in consultarPerguntaPorId, no match gives null; with several matches only the first is
		// returned.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}

		// Built from the first row only, in the same way as consultarPerguntaPorId.
		PerguntasParcelable perguntaParcelable =  new PerguntasParcelable(cursor.getLong(idIndex),
				cursor.getInt(ordemTopicoIndex),
				cursor.getInt(ordemSubtopicoIndex),
				cursor.getString(topicoIndex),
				cursor.getString(subTopicoIndex),
				cursor.getString(perguntaIndex),
				cursor.getString(respostaIndex),
				cursor.getString(relacoesIndex),
				cursor.getString(enquadramentoIndex),
				cursor.getInt(favoritoIndex));

		cursor.close();

		return perguntaParcelable;

	}


	/**
	 * Insere uma pergunta e retorna o id gerado
	 * @param contexto
	 * @param pergunta
	 * @return id da pergunta inserida
	 */
	public static long insertPergunta(Context contexto, PerguntasParcelable pergunta) {
		// The same columns as salvar, but this method always inserts, even when pergunta.id is
		// nonzero. _id is never put in values, so the database assigns a new one.
		ContentValues values = new ContentValues();

		values.put("ordemTopico", pergunta.ordemTopico);
		values.put("ordemSubtopico", pergunta.ordemSubtopico);
		values.put("topico", pergunta.topico);
		values.put("subTopico", pergunta.subTopico);
		values.put("pergunta", pergunta.pergunta);
		values.put("resposta", pergunta.resposta);
		values.put("relacoes", pergunta.relacoes);
		values.put("enquadramento", pergunta.enquadramento);
		values.put("favorito", pergunta.favorito);


		// The provider answers with the collection URI plus the new row id, for example
		// URI_PERGUNTAS/12.
		Uri idUri = contexto.getContentResolver().insert(PerguntasContract.URI_PERGUNTAS, values);

		// parseId reads the last path segment as a number. SQLiteDatabase.insert returns -1 on
		// failure, which the provider appends, so -1 is returned then.
		long valor = ContentUris.parseId(idUri);

		return valor;
	}

}
