/*
 * Defines the authority, content URIs, MIME types and column names that the perguntas provider and
 * its callers share, so both sides build the same content URI and use the same column strings.
 */
package br.gov.miterio.receita.perguntas.persistence;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * The contract between the perguntas provider and applications. Contains
 * definitions for the supported URIs and columns.
 * 
 */
public class PerguntasContract {
	public static final String AUTHORITY = "br.gov.miterio.receita.pessoajuridica.perguntas.provider";
	public static final String TABLE_PERGUNTAS = "perguntas";
	private static final Uri URI_BASE = new Uri.Builder().scheme(
			ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).build();
	public static final Uri URI_PERGUNTAS = URI_BASE.buildUpon().appendPath(
			TABLE_PERGUNTAS).build();
	/**
	 * MIME type for a cursor over many rows, giving vnd.android.cursor.dir/vnd.perguntas;
	 * UMA_PERGUNTA below is the single-row counterpart.
	 */
	public static final String TODAS_PERGUNTAS = "vnd.android.cursor.dir/vnd."
			+ TABLE_PERGUNTAS;
	public static final String UMA_PERGUNTA = "vnd.android.cursor.item/vnd."
			+ TABLE_PERGUNTAS;

	private PerguntasContract() {
	}

	/**
	 * Constants for the Perguntas table of the Perguntas provider.
	 */
	public static final class PerguntasColumns {

		public static final String ID = "_id";
		public static final String TOPICO = "topico";
		public static final String SUBTOPICO = "subTopico";
		public static final String PERGUNTA = "pergunta";
		public static final String RESPOSTA = "resposta";
		public static final String RELACOES = "relacoes";
		public static final String FAVORITO = "favorito";
		public static final String ORDEMTOPICO = "ordemTopico";
		public static final String ORDEMSUBTOPICO = "ordemSubtopico";
		public static final String ENQUADRAMENTO = "enquadramento";

		private PerguntasColumns() {
		}
	}
}
