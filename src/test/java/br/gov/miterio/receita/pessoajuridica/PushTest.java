package br.gov.miterio.receita.pessoajuridica;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.*;

import br.gov.miterio.receita.pessoajuridica.fcm.ProcessoMessagingService;
import br.gov.miterio.receita.pessoajuridica.model.ConsultaSolicitacao;
import br.gov.miterio.receita.pessoajuridica.model.SituacaoCadastralCNPJ;
import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;
import br.gov.miterio.receita.pessoajuridica.ui.activity.*;
import br.gov.miterio.receita.pessoajuridica.ui.fragment.DashboardFragment;
import br.gov.miterio.receita.pessoajuridica.util.DBHelper;
import br.gov.miterio.receita.pessoajuridica.util.FCM;
import br.gov.miterio.receita.pessoajuridica.util.TokenStore;
import br.gov.miterio.receita.rfb.ui.widget.CNPJEditText;
import stubs.StartApp;
import stubs.server.Servidor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    /**
     * OUTRO is never followed, so pushes about it must mark nothing.
     */
    private static final String CNPJ = "12345678000195", OUTRO = "45612389000164";
    private static final String RECIBO = "SP90006543", ID = "SPN2400054321", NOME = "PADARIA E CONFEITARIA BOM PAO LTDA";

    /** Starts the app to the Dashboard and delivers the cloud token that ObterTokenTask asked for. */
    private static Activity dashboardComToken() throws Exception {
        Activity dashboard = StartApp.iniciar();
        // Exactly one push is pending at start: the token.
        assertEquals(1, StartApp.entregarPush());
        assertFalse(TokenStore.getTokenId().isEmpty());
        return dashboard;
    }

    private static ProcessoMessagingService servico() {
        return Robolectric.buildService(ProcessoMessagingService.class).create().get();
    }

    private static void push(String... chavesValores) {
        Map<String, String> dados = new HashMap<>();
        // Arguments alternate key and value; an odd count throws on the missing value.
        for (int i = 0; i < chavesValores.length; i += 2) {
            dados.put(chavesValores[i], chavesValores[i + 1]);
        }
        servico().onMessageReceived(new RemoteMessage(dados));
        // Notifications are posted on the main looper, so it is run before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the AsyncTasks started so far have run (they share one serial executor). */
    private static void esperarTarefas() throws Exception {
        // This no-op task runs only after the tasks queued before it, so its completion marks them
        // done; it fails after 30 seconds.
        FutureTask<Void> marca = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marca);
        marca.get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The unread counts kept in preferences and shown by the Dashboard badges ("" for none); a shown
     * badge changes the screen's pixels, all within its own button.
     */
    private static void badges(Activity dashboard, String cnpj, String solicitacao) throws Exception {
        Object fragmento = ((AppCompatActivity) dashboard).getSupportFragmentManager().findFragmentByTag("dashboard");
        String[][] badges = {{"badgeCnpj", "badge_cnpj_count", cnpj}, {"badgeSolicitacao", "badge_solicitacao_count", solicitacao}};
        int[] botoes = {R.id.dashboard_consulta_cnpj, R.id.dashboard_consulta_solitacao};
        for (int i = 0; i < badges.length; i++) {
            String[] b = badges[i];
            // The badges are private fields of DashboardFragment, so they are read through
            // reflection.
            Field campo = DashboardFragment.class.getDeclaredField(b[0]);
            campo.setAccessible(true);
            BadgeView badge = (BadgeView) campo.get(fragmento);
            assertEquals(b[2], PessoaJuridicaApplication.getPreferences().getString(b[1], ""));
            assertEquals(b[2], badge.isShown() ? badge.getText().toString() : "");
            if (badge.isShown()) {
                // Screenshots with and without the badge; toggling twice restores it.
                Bitmap com = StartApp.tela(dashboard);
                badge.toggle(true);
                Bitmap sem = StartApp.tela(dashboard);
                badge.toggle(true);
                Rect botao = new Rect();
                dashboard.findViewById(botoes[i]).getGlobalVisibleRect(botao);
                int mudados = 0;
                // Every pixel that changed must lie inside the badge's button, and at least one
                // must change.
                for (int y = 0; y < com.getHeight(); y++) {
                    for (int x = 0; x < com.getWidth(); x++) {
                        if (com.getPixel(x, y) != sem.getPixel(x, y)) {
                            assertTrue(b[0] + " at " + x + "," + y + " outside " + botao, botao.contains(x, y));
                            mudados++;
                        }
                    }
                }
                assertTrue(b[0] + " draws nothing", mudados > 0);
            }
        }
    }

    private static NotificationManager notificacoes() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    /** Taps the posted notification with this text (channel "default", this title) and follows the app. */
    private static Activity tocarNotificacao(String titulo, String texto) throws Exception {
        assertNotNull(notificacoes().getNotificationChannel("default"));
        for (Notification n : shadowOf(notificacoes()).getAllNotifications()) {
            if (texto.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                assertEquals("default", n.getChannelId());
                assertEquals(titulo, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
                // The notification always opens SplashActivity, which forwards the intent to the
                // right screen.
                Intent intent = shadowOf(n.contentIntent).getSavedIntent();
                assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
                return StartApp.seguir(Robolectric.buildActivity(SplashActivity.class, intent).setup().get());
            }
        }
        throw new AssertionError("no notification " + texto);
    }

    /** Presses Back on a screen opened from a notification: it finishes and opens its history screen. */
    private static String voltar(Activity tela) {
        tela.onBackPressed();
        assertTrue(tela.isFinishing());
        Intent proxima = shadowOf(tela).getNextStartedActivity();
        // The history screen is told it comes from a notification and clears whatever sits above
        // it.
        assertTrue(proxima.getBooleanExtra("notification", false));
        assertTrue((proxima.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return proxima.getComponent().getClassName();
    }

    private static String nome(Activity cnpj) {
        return ((TextView) cnpj.findViewById(R.id.textview_nome)).getText().toString();
    }

    /** Follows a CNPJ or the request as the app does (lookup, then the model's follow call). */
    private static void seguir(String cnpj, String idNuvem) {
        // A null cnpj stands for the request RECIBO/ID.
        if (cnpj != null) {
            SituacaoCadastralCNPJ.registrarAcompanhar(SituacaoCadastralCNPJ.obterSituacaoCadastral(cnpj, TokenStore.getTokenId(), null, null), idNuvem);
        } else {
            ConsultaSolicitacao.registrarAcompanhar(ConsultaSolicitacao.consultarSolicitacao(RECIBO, ID, TokenStore.getTokenId()), idNuvem);
        }
    }

    private static boolean migrado() {
        // Set once the follows of the old GCM id have been moved to the new token.
        return FCM.getPreferences(PessoaJuridicaApplication.getContext()).getBoolean(FCM.PROPERTY_UPDATE_TOKEN, false);
    }

    @Test
    public void tokenPorPushDispensaOCaptcha() throws Exception {
        Activity dashboard = dashboardComToken();
        dashboard.findViewById(R.id.dashboard_consulta_cnpj).performClick();
        Activity historico = StartApp.seguir(dashboard);
        ((CNPJEditText) historico.findViewById(R.id.edittext_cnpj)).getEditText().setText(CNPJ);
        // With a token already stored, the search goes straight to the detail screen.
        historico.findViewById(R.id.button_pesquisar).performClick();
        Activity detalhe = StartApp.seguir(historico);
        assertTrue(detalhe.getClass().getName(), detalhe instanceof CNPJActivity);
        assertEquals(NOME, nome(detalhe));
    }

    @Test
    public void pushCNPJMarcaNaoLidoMostraBadgeEAbreODetalhe() throws Exception {
        Activity dashboard = dashboardComToken();
        seguir(CNPJ, FCM.getRegistrationId());
        // The server now follows the CNPJ under the current registration id.
        assertEquals(Set.of(CNPJ), Servidor.acompanhados(FCM.getRegistrationId()));
        badges(dashboard, "", "");

        push("funcionalidade", "pushCNPJ", "cnpj", CNPJ, "data", "10/12/2026", "hora", "09:30:00", "mensagem", "Situação alterada");
        // A push for a followed CNPJ sets its unread count, which the badge then shows.
        assertEquals(Integer.valueOf(1), SituacaoCadastralCNPJ.obterAcompanhado(CNPJ).naoLido);
        badges(dashboard, "1", "");

        // A push for a CNPJ not followed, and one without funcionalidade: notified, nothing marked.
        push("funcionalidade", "pushCNPJ", "cnpj", OUTRO, "data", "10/12/2026", "hora", "09:31:00", "mensagem", "Outra");
        push("mensagem", "Aviso geral");
        assertNull(SituacaoCadastralCNPJ.obterAcompanhado(OUTRO));
        badges(dashboard, "1", "");
        // Every push is notified, one notification each, whether it marks anything or not.
        assertEquals(3, shadowOf(notificacoes()).size());
        // A push without funcionalidade has an empty title and opens the Dashboard.
        assertTrue(tocarNotificacao("", "Aviso geral") instanceof DashboardActivity);

        Activity detalhe = tocarNotificacao("Consulta CNPJ", "Situação alterada");
        assertTrue(detalhe.getClass().getName(), detalhe instanceof CNPJActivity);
        assertEquals(NOME, nome(detalhe));
        assertEquals(HistoricoCNPJActivity.class.getName(), voltar(detalhe));
    }

    @Test
    public void pushSolicitacaoDoServidorMarcaNaoLidoEAbreODetalhe() throws Exception {
        Activity dashboard = dashboardComToken();
        seguir(null, FCM.getRegistrationId());
        // The request changes on the server, which pushes the change to its followers.
        ConsultaSolicitacao.cancelarSolicitacao(RECIBO, ID, TokenStore.getTokenId());
        // Exactly one push is delivered: the cancellation notice.
        assertEquals(1, StartApp.entregarPush());

        assertEquals(1, ConsultaSolicitacao.obterAcompanhado(RECIBO, ID).naoLido);
        badges(dashboard, "", "1");

        Activity detalhe = tocarNotificacao("Consulta Solicitação", "A solicitação " + ID + " foi cancelada.");
        assertTrue(detalhe.getClass().getName(), detalhe instanceof ConsultaSolicitacaoActivity);
        assertTrue(StartApp.textos(detalhe.getWindow().getDecorView()).contains(ID));
        assertEquals(HistoricoConsultaSolicitacaoActivity.class.getName(), voltar(detalhe));
    }

    @Test
    public void onNewTokenMudaOsAcompanhamentosDoIdGCMUmaVez() throws Exception {
        dashboardComToken();
        // Without an old GCM id the new id is only stored.
        servico().onNewToken("fcm-sem-gcm");
        esperarTarefas();
        assertEquals("fcm-sem-gcm", FCM.getRegistrationId());
        // No old id was stored, so the migration flag stays unset.
        assertFalse(migrado());

        // An older version followed a CNPJ and a request under its GCM id.
        seguir(CNPJ, "gcm-antigo");
        seguir(null, "gcm-antigo");
        // The old GCM id under "registration_id" is what makes onNewToken move the follows.
        PessoaJuridicaApplication.getPreferences().edit().putString("registration_id", "gcm-antigo").commit();

        servico().onNewToken("fcm-novo");
        esperarTarefas();
        assertEquals("fcm-novo", FCM.getRegistrationId());
        assertEquals(Set.of(CNPJ, ID), Servidor.acompanhados("fcm-novo"));
        assertTrue(Servidor.acompanhados("gcm-antigo").isEmpty());
        assertTrue(migrado());

        // A second new id sends nothing: what the old id follows now stays there.
        seguir(OUTRO, "gcm-antigo");
        // The flag is already set, so this token sends nothing and the old id keeps OUTRO.
        servico().onNewToken("fcm-outro");
        esperarTarefas();
        assertEquals("fcm-outro", FCM.getRegistrationId());
        assertTrue(Servidor.acompanhados("fcm-outro").isEmpty());
        assertEquals(Set.of(OUTRO), Servidor.acompanhados("gcm-antigo"));
    }

    /**
     * These schemas have no closing parenthesis, so each version appends its columns and ")".
     */
    private static final String CNPJ_V1 = "CREATE TABLE SituacaoCadastralCNPJ (_id INTEGER PRIMARY KEY, cnpj, nomeEmpresarial, dataConsulta, situacaoCadastral";
    private static final String SOLICITACAO_V1 = "CREATE TABLE ConsultaSolicitacao (_id INTEGER PRIMARY KEY, recibo, identificacao, acompanhamento INTEGER NOT NULL DEFAULT 0";
    /**
     * The unread column that later versions added to both tables.
     */
    private static final String NOVAS = ", naoLido INTEGER NOT NULL DEFAULT 0";

    /** A database file of an older app version: a CNPJ, a followed request, an old FAQ table and row, the quiz tables. */
    private static SQLiteDatabase bancoAntigo(File arquivo, int versao, String... tabelas) {
        arquivo.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(arquivo, null);
        for (String sql : tabelas) {
            db.execSQL(sql);
        }
        for (String quiz : new String[]{"Avaliacao", "AvaliacaoServico", "Quiz"}) {
            db.execSQL("CREATE TABLE " + quiz + " (_id)");
        }
        // The old FAQ table has no ordemTopico or favorito column, so an upgrade has to rebuild
        // it.
        db.execSQL("CREATE VIRTUAL TABLE Perguntas USING FTS3 (topico, pergunta, idioma)");
        db.execSQL("INSERT INTO Perguntas VALUES ('Antigo', '001 - Antiga?', 'pt')");
        db.execSQL("INSERT INTO SituacaoCadastralCNPJ (cnpj, nomeEmpresarial) VALUES ('" + CNPJ + "', 'BOM PAO')");
        db.execSQL("INSERT INTO ConsultaSolicitacao (recibo, identificacao, acompanhamento) VALUES ('" + RECIBO + "', '" + ID + "', 1)");
        // The stored version tells the helper which upgrade steps remain.
        db.setVersion(versao);
        return db;
    }

    private static long contar(SQLiteDatabase db, String sql) {
        return DatabaseUtils.longForQuery(db, "SELECT count(*) FROM " + sql, null);
    }

    @Test
    public void atualizacaoDoBancoPassoAPasso() throws Exception {
        // From 1 as the app does at start: its helper calls onUpgrade(1, 6) once.
        File arquivo = RuntimeEnvironment.getApplication().getDatabasePath(PessoaJuridicaApplication.DB_NAME);
        // Closed so that the app's helper opens this file itself and upgrades it at start.
        bancoAntigo(arquivo, 1, CNPJ_V1 + ")", SOLICITACAO_V1 + ")").close();
        StartApp.iniciar();
        SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
        assertEquals(6, db.getVersion());
        // 1->2: the histories read the new columns; 2->3: nothing stays followed.
        SituacaoCadastralCNPJ cnpj = SituacaoCadastralCNPJ.consultarAcompanhados().get(0);
        assertEquals("BOM PAO", cnpj.nomeEmpresarial);
        assertEquals(0, cnpj.naoLido + cnpj.acompanhamento);
        // The column added by the upgrade is null for an existing row.
        assertNull(cnpj.comprovante);
        assertEquals(0, contar(db, "ConsultaSolicitacao WHERE acompanhamento = 1 OR naoLido = 1"));
        // 4->5: the FAQ is rebuilt from the asset; 5->6: the quiz tables are gone.
        long linhas = Arrays.stream(new String(RuntimeEnvironment.getApplication().getAssets().open("perguntas.txt").readAllBytes(), "UTF-8")
                .split("\n")).filter(l -> !l.trim().isEmpty()).count();
        // Guards against an empty asset making the counts below pass trivially.
        assertTrue(linhas > 1);
        assertEquals(linhas, contar(db, "Perguntas WHERE idioma = 'pt' AND favorito = 0 AND ordemTopico IS NOT NULL"));
        // The old FAQ row is gone, not kept beside the rebuilt ones.
        assertEquals(0, contar(db, "Perguntas WHERE topico = 'Antigo'"));
        assertEquals(0, contar(db, "sqlite_master WHERE name IN ('Avaliacao', 'AvaliacaoServico', 'Quiz')"));

        // From 4 with the older FAQ: the steps up to 4 do not run again, so the request stays followed.
        SQLiteDatabase antigo = bancoAntigo(new File(arquivo.getParentFile(), "v4.sqlite"), 4,
                CNPJ_V1 + NOVAS + ", acompanhamento INTEGER NOT NULL DEFAULT 0, comprovante)", SOLICITACAO_V1 + NOVAS + ")");
        // Called directly on a separate file, so the helper's own database stays untouched.
        DBHelper.getInstance().onUpgrade(antigo, 4, 6);
        assertEquals(1, contar(antigo, "ConsultaSolicitacao WHERE acompanhamento = 1"));
        assertEquals(linhas, contar(antigo, "Perguntas WHERE ordemTopico IS NOT NULL"));
        antigo.close();
    }
}
