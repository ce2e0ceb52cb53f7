/*
 * Creates and rebuilds the one SQLite table of questions, with its columns named by
 * PerguntasContract. SQLiteOpenHelper calls onCreate when the database is first opened and
 * onUpgrade when the version passed in is higher than the stored one.
 */
package br.gov.miterio.receita.perguntas.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import br.gov.miterio.receita.perguntas.persistence.PerguntasContract.PerguntasColumns;

/**
 * Opens the database behind PerguntasContentProvider and creates its "perguntas" table.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * ID is AUTOINCREMENT, so the ids of deleted rows are not handed out again; FAVORITO is an
     * INTEGER because SQLite has no boolean type.
     */
    private static final String CREATE_PERGUNTAS = "CREATE TABLE " + PerguntasContract.TABLE_PERGUNTAS + " ("
            + PerguntasColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + PerguntasColumns.ORDEMTOPICO + " INTEGER, "
            + PerguntasColumns.ORDEMSUBTOPICO + " INTEGER, "
            + PerguntasColumns.TOPICO + " TEXT, "
            + PerguntasColumns.SUBTOPICO + " TEXT, "
            + PerguntasColumns.PERGUNTA + " TEXT, "
            + PerguntasColumns.RESPOSTA + " TEXT, "
            + PerguntasColumns.RELACOES + " TEXT, "
            + PerguntasColumns.ENQUADRAMENTO + " TEXT, "
            + PerguntasColumns.FAVORITO + " INTEGER)";

    public DBHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_PERGUNTAS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table with all its rows, FAVORITO marks included, and rebuilds it
        // empty through onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + PerguntasContract.TABLE_PERGUNTAS);
        onCreate(db);
    }
}
