/*
 * Serves the perguntas table of the "perguntas" SQLite database through the ContentResolver;
 * DbUtil uses this path for every read and write. A UriMatcher built once in the static block
 * sorts each URI into either the whole collection or a single numeric row, and each operation
 * branches on that code. onCreate creates the DBHelper that every other method uses, so it has to
 * run before them. Each write then notifies observers registered on the URI that was changed.
 */
package br.gov.miterio.receita.perguntas.persistence;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import br.gov.miterio.receita.perguntas.BuildConfig;

public class PerguntasContentProvider extends ContentProvider {
	/**
	 * Codes returned by uriMatcher.match. Any URI that fits neither pattern gives
	 * UriMatcher.NO_MATCH.
	 */
	private static final int STATUS_PERGUNTA_DIR = 1;
	private static final int STATUS_PERGUNTA_ITEM = 2;
	private static final UriMatcher uriMatcher;
	private DBHelper dbHelper;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(PerguntasContract.AUTHORITY, PerguntasContract.TABLE_PERGUNTAS,
				STATUS_PERGUNTA_DIR);
		// "#" matches exactly one numeric path segment, for example <table>/12 but not
		// <table>/abc.
		uriMatcher.addURI(PerguntasContract.AUTHORITY, PerguntasContract.TABLE_PERGUNTAS + "/#",
				STATUS_PERGUNTA_ITEM);
	}
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Remove sempre todas as linhas, ignorando a seleção recebida
		int deletedRows = db.delete(PerguntasContract.TABLE_PERGUNTAS, null,null);
		// Observers of the given URI are notified even when no rows were deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return deletedRows;
	}

	@Override
	public String getType(Uri uri) {
		int match = uriMatcher.match(uri);
		String contentType;
		switch (match) {
		case STATUS_PERGUNTA_DIR:
			contentType = PerguntasContract.TODAS_PERGUNTAS;
			break;

		case STATUS_PERGUNTA_ITEM:
			contentType = PerguntasContract.UMA_PERGUNTA;
			break;

		default:
			throw new IllegalArgumentException("URI não suportada: " + uri);
		}
		return contentType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = uriMatcher.match(uri);
		Log.d("PERGUNTAS", "Uri utilizada: "+uri+", matches: "+uriMatcher.match(uri));
		long id = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (match) {
		case STATUS_PERGUNTA_DIR:
			// The null-column hack is "", and both codes insert a new row; an id already present
			// in an item URI is not used.
			id = db.insert(PerguntasContract.TABLE_PERGUNTAS, "", values);
			break;
		case STATUS_PERGUNTA_ITEM:
			id = db.insert(PerguntasContract.TABLE_PERGUNTAS, "", values);
			break;
		default:
			throw new IllegalArgumentException("URI desconhecida: " + uri);
		}
		// The new id is appended to the URI the caller passed. For a collection URI and id 12,
		// this gives .../<table>/12, which DbUtil.insertPergunta parses.
		uri = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}

	@Override
	public boolean onCreate() {
		// The database name "perguntas" and the schema version from the build configuration are
		// fixed here. Returning true reports that the provider loaded.
		dbHelper = new DBHelper(getContext(),
				"perguntas", null, BuildConfig.PERGUNTAS_DATABASE_VERSION);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		int match = uriMatcher.match(uri);
		switch (match) {
		case STATUS_PERGUNTA_DIR:
			builder.setTables(PerguntasContract.TABLE_PERGUNTAS);
			break;
		case STATUS_PERGUNTA_ITEM:
			// For <table>/12 the path segments are [<table>, 12], so index 1 is the id.
			// appendWhere is ANDed with any selection the caller passes.
			String id = uri.getPathSegments().get(1);
			builder.setTables(PerguntasContract.TABLE_PERGUNTAS);
			builder.appendWhere("_id=" + id);
			break;
		default:
			break;
		}
		// groupBy and having are always null here. DbUtil gets grouping by closing the WHERE
		// parenthesis inside its selection.
		Cursor cursor = builder.query(db, projection, selection, selectionArgs,
				null, null, sortOrder);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int match = uriMatcher.match(uri);
		Log.d("PERGUNTAS", "Uri utilizada: "+uri+", matches: "+uriMatcher.match(uri));
		int updatedRows = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (match) {
		case STATUS_PERGUNTA_ITEM:
			// For id 5 and selection "favorito=1", the condition becomes "_id=5 AND (favorito=1)".
			// DbUtil.salvar passes a null selection, giving just "_id=5".
			String id = uri.getLastPathSegment();
			updatedRows = db.update(PerguntasContract.TABLE_PERGUNTAS, values,
					"_id"
					+ "="
					+ id
					+ (!TextUtils.isEmpty(selection) ? " AND ("
							+ selection + ")" : ""), selectionArgs);
			break;
		// Updates through the collection URI are rejected, so callers must address one row by its
		// id.
		default:
			throw new IllegalArgumentException("URI desconhecida: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return updatedRows;
	}
}
