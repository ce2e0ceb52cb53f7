/*
 * Application subclass that keeps a process-wide static Context and LocaleManager, prepares the
 * local SQLite database, and applies Bundle payloads to stored records. initDatabase opens the
 * database through DBHelper on a background thread. Then, on the main thread, it may overwrite the
 * database file with a bundled asset copy and, if asked, run a splash callback no sooner than one
 * second after setup began. updateAcompanhado reads keys from a Bundle and, through
 * SituacaoCadastralCNPJ or ConsultaSolicitacao, marks a matching record unread and saves its new
 * consultation time.
 */
package br.gov.miterio.receita.pessoajuridica.ui;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import br.gov.miterio.receita.pessoajuridica.model.ConsultaSolicitacao;
import br.gov.miterio.receita.pessoajuridica.model.SituacaoCadastralCNPJ;
import br.gov.miterio.receita.pessoajuridica.util.DBHelper;
import br.gov.miterio.receita.rfb.util.LocaleManager;

import com.alienlabz.AlienDroid;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PessoaJuridicaApplication extends Application {
    public static final String DB_NAME = "database.sqlite";
    public static final String DB_NAME_ASSETS = "ready";
    private static final String TAG = PessoaJuridicaApplication.class.getSimpleName();
    /**
     * Set in onCreate; until then getContext returns null and getPreferences cannot run.
     */
    private static Context context;
    /**
     * Created in attachBaseContext, which the platform calls before onCreate, and reused by
     * onConfigurationChanged.
     */
    public static LocaleManager localeManager;

    public void onCreate() {
        super.onCreate();

        AlienDroid.init(this);
        context = this;

        // Crash report collection is switched on at each process start.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        localeManager = new LocaleManager(base);
        // The context returned by setLocale, not the raw base, is what gets attached.
        super.attachBaseContext(localeManager.setLocale(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale through LocaleManager each time the configuration changes.
        localeManager.setLocale(this);
    }

    public static SharedPreferences getPreferences() {
        // Private preferences file named after this class's simple name, TAG.
        return context.getSharedPreferences(TAG, MODE_PRIVATE);
    }

    public static Context getContext() {
        return context;
    }

    public static void initDatabase() {
        // Runs the database setup with no splash callback.
        initDatabase(false, null);
    }

    /**
     * Opening the database happens in doInBackground; the optional asset copy, the close and the
     * splash callback follow in onPostExecute on the main thread. runnableShowSplash is used only
     * when showSplash is true.
     */
    public static void initDatabase(boolean showSplash, Runnable runnableShowSplash) {

        new AsyncTask<Void, Void, Void>() {
            private long inicio;
            private long fim;

            @Override
            protected Void doInBackground(Void... voids) {
                // Start time of the background work, used in onPostExecute to pad the wait to one
                // second.
                Calendar calendario = Calendar.getInstance();

                //cria o BD.
                inicio = calendario.getTimeInMillis();
                // Reset here, so the fim == 0 branch in onPostExecute is taken on each run.
                fim = 0;
                DBHelper db = DBHelper.getInstance();
                // Opened only for its effect inside DBHelper and closed right away; no data is
                // read here.
                SQLiteDatabase readableDatabase = db.getReadableDatabase();
                readableDatabase.close();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Remaining splash delay in ms. Example: setup took 300 ms, so duracao = 1000 -
                // 300 = 700; if it took 1500 ms, duracao is 0 and the callback is posted with no
                // extra wait.
                long duracao = 1000L;

                if (fim == 0L) {
                    fim = Calendar.getInstance().getTimeInMillis();
                    duracao = fim - inicio;

                    if (duracao < 1000L) {
                        duracao = 1000L - duracao;
                    } else {
                        duracao = 0L;
                    }
                }

                DBHelper db = DBHelper.getInstance();
                // A second readable handle is held across the copy and closed afterwards.
                SQLiteDatabase readableDatabase = db.getReadableDatabase();

                // When set, the asset named by DB_NAME_ASSETS replaces the file at the database
                // path for DB_NAME.
                if (db.copyDatabase) {
                    Context context = PessoaJuridicaApplication.getContext();

                    File file = context.getDatabasePath(DB_NAME);

                    try {
                        InputStream inputStream = context.getAssets().open(DB_NAME_ASSETS);
                        OutputStream outputStream = new FileOutputStream(file);

                        byte[] dados = new byte[1024];
                        int lidos;

                        // Copies in chunks of up to 1024 bytes until read returns -1 at end of
                        // stream; lidos is the count actually read, so the last partial chunk is
                        // written exactly.
                        while ((lidos = inputStream.read(dados)) > 0) {
                            outputStream.write(dados, 0, lidos);
                        }

                        // Cleared only after the full copy; an IOException earlier leaves it true
                        // and the error is only printed.
                        db.copyDatabase = false;

                        outputStream.flush();
                        outputStream.close();
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                readableDatabase.close();

                if (showSplash) {
                    // Handler() binds to the looper of the current thread, the main thread in
                    // onPostExecute, so runnableShowSplash runs there after duracao ms.
                    new Handler().postDelayed(runnableShowSplash, duracao);
                }
            }
        }.execute();
    }

    /**
     * Marks a tracked record unread and updates its consultation time from a Bundle.
     * funcionalidade selects the record type, and data and hora are required for both; a null
     * bundle, a missing key or an unknown funcionalidade changes nothing.
     */
    public static void updateAcompanhado(Bundle bundle) {
        if (bundle != null) {
            String funcionalidade = bundle.getString("funcionalidade");
            String data = bundle.getString("data");
            String hora = bundle.getString("hora");

            if (funcionalidade != null) {
                // Match ignores case. A null result from obterAcompanhado leaves nothing to
                // update.
                if (funcionalidade.equalsIgnoreCase("pushCNPJ")) {
                    String cnpj = bundle.getString("cnpj");
                    if (cnpj != null && data != null && hora != null) {
                        try {
                            SituacaoCadastralCNPJ situacaoCadastralCNPJ = SituacaoCadastralCNPJ.obterAcompanhado(cnpj);
                            if (situacaoCadastralCNPJ != null) {
                                situacaoCadastralCNPJ.naoLido = 1;
                                // data and hora are joined with a space and parsed as
                                // day/month/year hours:minutes:seconds; a string in another shape
                                // makes parse throw, the catch below prints it and save is
                                // skipped.
                                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                                situacaoCadastralCNPJ.dataConsulta = dateFormat.parse(data + " " + hora);
                                situacaoCadastralCNPJ.save();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (funcionalidade.equalsIgnoreCase("pushSolicitacao")) {
                    String recibo = bundle.getString("recibo");
                    String identificacao = bundle.getString("identificacao");

                    if (recibo != null && identificacao != null && data != null && hora != null) {
                        try {
                            ConsultaSolicitacao consultaSolicitacao = ConsultaSolicitacao.obterAcompanhado(recibo, identificacao);
                            if (consultaSolicitacao != null) {
                                consultaSolicitacao.naoLido = 1;
                                // Here data and hora are stored as plain strings without parsing,
                                // so no format check happens.
                                consultaSolicitacao.dataConsulta = data;
                                consultaSolicitacao.horaConsulta = hora;
                                consultaSolicitacao.save();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public static String[] getStoragePermissions() {
        // Returns a new array on each call with the read and write external storage permissions.
        return new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }
}
