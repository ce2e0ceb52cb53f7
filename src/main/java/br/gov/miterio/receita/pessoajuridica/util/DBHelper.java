/*
 * Singleton SQLite helper whose database name and version come from the manifest meta-data.
 * onUpgrade applies schema changes in version steps. onCreate builds no tables and only sets the
 * public copyDatabase flag for other code to act on.
 */
package br.gov.miterio.receita.pessoajuridica.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.pessoajuridica.model.ConsultaSolicitacao;
import br.gov.miterio.receita.pessoajuridica.model.SituacaoCadastralCNPJ;
import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;

public class DBHelper extends SQLiteOpenHelper {

	private static DBHelper instance;
	/**
	 * Filled from the meta-data by the no-argument getInstance before the constructor hands them
	 * to SQLiteOpenHelper.
	 */
	private static String dbName;
	private static int DATABASE_VERSION;
	public boolean copyDatabase = false;

	private DBHelper(Context context) {
		super(context, dbName, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("Database", "onCreate ==> " + DATABASE_VERSION + " <== ");
		copyDatabase = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("Database", "onUpgrade ==> " + newVersion + " <== ");
		// Each block tests oldVersion < n && newVersion >= n, so it runs once for any upgrade that
		// crosses version n; an upgrade from 2 to 5 skips this block and runs the 3, 4 and 5 steps
		// in that order.
		if(oldVersion < 2 && newVersion >= 2){
			db.execSQL(ConsultaSolicitacao.ALTER_SOLICITACAO);
			db.execSQL(SituacaoCadastralCNPJ.ALTER_CNPJ_ACOMPANHAMENTO);
			db.execSQL(SituacaoCadastralCNPJ.ALTER_CNPJ_COMPROVANTE);
			db.execSQL(SituacaoCadastralCNPJ.ALTER_CNPJ_NAO_LIDO);
		}
        if(oldVersion < 3 && newVersion >= 3) {
			//Limpa a lista de acompanhamento de CNPJs e solicitacoes
            db.execSQL(SituacaoCadastralCNPJ.UPDATE_CNPJ_ACOMPANHAMENTO);
            db.execSQL(ConsultaSolicitacao.UPDATE_SOLICITACAO_ACOMPANHAMENTO);
        }
        if(oldVersion < 4 && newVersion >= 4) {
            // nenhuma alteracao
        }
        if(oldVersion < 5 && newVersion >= 5) {

            // Perguntas is rebuilt as an FTS3 full-text table, so its earlier form is dropped
            // first; Perguntas.insert then refills it using the application context.
            db.execSQL("DROP TABLE IF EXISTS Perguntas");
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE VIRTUAL TABLE Perguntas USING FTS3 (");
            sql.append("ordemTopico, ordemSubtopico, ");
            sql.append("topico, subTopico, pergunta, resposta, relacoes, ");
            sql.append("enquadramento, idioma, favorito);");
            db.execSQL(sql.toString());

            Perguntas.insert(db, PessoaJuridicaApplication.getContext());
        }
        if(oldVersion < 6 && newVersion >= 6) {
            // tabelas do quiz de avaliacao
            db.execSQL("DROP TABLE Avaliacao");
            db.execSQL("DROP TABLE AvaliacaoServico");
            db.execSQL("DROP TABLE Quiz");
        }
	}

	/**
	 * Once an instance exists, later calls ignore the context argument and return the same object.
	 */
	public static DBHelper getInstance(Context context){
		if(instance == null){
			instance = new DBHelper(context);
		}
		return instance;
	}

	public static DBHelper getInstance() {
		if(instance == null){
			try {
				// Reads DATABASE_NAME and DATABASE_VERSION from the application's manifest
				// meta-data; if the package lookup fails, the values fall back to database.sqlite
				// and version 1.
				Bundle metaData = PessoaJuridicaApplication.getContext().getPackageManager().getApplicationInfo(PessoaJuridicaApplication.getContext().getPackageName(), PackageManager.GET_META_DATA).metaData;
				dbName = metaData.getString("DATABASE_NAME");
				DATABASE_VERSION = metaData.getInt("DATABASE_VERSION");
			} catch (PackageManager.NameNotFoundException e) {
				dbName = "database.sqlite";
				DATABASE_VERSION = 1;
			}
			instance = new DBHelper(PessoaJuridicaApplication.getContext());
		}
		return instance;
	}

}
