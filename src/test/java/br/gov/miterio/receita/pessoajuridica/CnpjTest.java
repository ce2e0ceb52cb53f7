/*
 * Robolectric tests for CNPJ lookup against the local stub server Servidor. They cover the
 * captcha, the result tabs, following a CNPJ under this device's FCM registration id, the share
 * image, the proof of registration, the map intent, the history list and the error messages. A
 * lookup goes like this: pesquisar fills the field and taps search; the history screen opens
 * CaptchaActivity; responder taps the letters the server holds as that token's answer; clicar
 * hands the captcha's result back to the history screen with receiveResult. The history screen
 * then opens CNPJActivity or shows a message dialog. NATIVE graphics draws real pixels, which the
 * share image and the proof image need.
 */
package br.gov.miterio.receita.pessoajuridica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import br.gov.miterio.receita.pessoajuridica.model.SituacaoCadastralCNPJ;
import br.gov.miterio.receita.pessoajuridica.ui.activity.CNPJActivity;
import br.gov.miterio.receita.pessoajuridica.ui.activity.CaptchaActivity;
import br.gov.miterio.receita.pessoajuridica.ui.activity.HistoricoCNPJActivity;
import br.gov.miterio.receita.pessoajuridica.ui.activity.ImageViewActivity;
import br.gov.miterio.receita.pessoajuridica.util.FCM;
import stubs.StartApp;
import stubs.server.Servidor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CnpjTest {

    /**
     * Two CNPJs the stub server answers for. Both have valid check digits by Validador's rule.
     */
    private static final String PADARIA = "12345678000195", MARIA = "45612389000164";
    /**
     * Set by abrirConsulta, so a test can later open the history list again from the same
     * dashboard.
     */
    private Activity dashboard;

    @After
    public void parar() {
        // Stops the stub server after each test, so every test starts its own.
        Servidor.stop();
    }

    @Test
    public void lookupThroughCaptchaOpensTheThreeTabs() throws Exception {
        Activity historico = abrirConsulta();
        pesquisar(historico, PADARIA);
        // The first search of PADARIA gets a captcha rather than the result.
        Activity captcha = StartApp.seguir(historico);
        // Atualizar closes the captcha, and the history screen opens a new one. Its token must
        // differ from the first.
        clicar(historico, captcha, R.id.btAtualizar);
        Activity outro = StartApp.seguir(historico);
        assertNotEquals(token(captcha), token(outro));
        // Delivers the pending token push before answering, so the answer arrives with it in
        // place.
        StartApp.entregarPush();
        responder(historico, outro);
        CNPJActivity cnpj = (CNPJActivity) StartApp.seguir(historico);

        assertTrue(textos(cnpj).containsAll(List.of("PADARIA E CONFEITARIA BOM PAO LTDA",
                "12.345.678/0001-95  -  MATRIZ", "ATIVA", "BOM PAO", "ANTONIO CARLOS PEREIRA", "49-Sócio-Administrador")));
        // The third tab holds the Simples Nacional history.
        cnpj.viewPager.setCurrentItem(2);
        idle();
        assertTrue(textos(cnpj).containsAll(List.of("Optante pelo Simples Nacional desde 01/01/2015",
                "01/07/2007 à 31/12/2012", "01/01/2027 - Excluída por excesso de receita bruta")));
    }

    @Test
    public void detailFollowsSharesMakesTheProofAndOpensTheMap() throws Exception {
        CNPJActivity cnpj = consultar(abrirConsulta(), MARIA);
        cnpj.viewPager.setCurrentItem(2);
        idle();
        assertTrue(textos(cnpj).containsAll(List.of("A natureza jurídica não permite o preenchimento do QSA.",
                "NÃO optante pelo Simples Nacional")));

        cnpj.findViewById(R.id.image_star).performClick();
        // Waits for the filled star to show. The follow reaches the server under this device's
        // registration id and is stored locally with acompanhamento 1.
        esperar(() -> cnpj.findViewById(R.id.image_star_mark).getVisibility() == View.VISIBLE);
        assertTrue(Servidor.acompanhados(FCM.getRegistrationId()).contains(MARIA));
        assertEquals(1, (int) SituacaoCadastralCNPJ.obterAcompanhado(MARIA).acompanhamento);
        // Unfollowing from the menu removes the CNPJ on the server and deletes the local record.
        shadowOf(cnpj).clickMenuItem(R.id.menu_item_desacompanhar_action_bar);
        esperar(() -> cnpj.findViewById(R.id.image_star).getVisibility() == View.VISIBLE);
        assertFalse(Servidor.acompanhados(FCM.getRegistrationId()).contains(MARIA));
        assertNull(SituacaoCadastralCNPJ.obterAcompanhado(MARIA));

        cnpj.viewPager.setCurrentItem(0);
        shadowOf(cnpj).clickMenuItem(R.id.menu_item_share_action_bar);
        Intent share = shadowOf(cnpj).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri imagem = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("br.gov.miterio.receita.pessoajuridica.provider", imagem.getAuthority());
        // The provider path starts with /cache. Removing that prefix leaves the part relative to
        // getCacheDir, where the shared file must be non-empty.
        assertTrue(new File(cnpj.getCacheDir(), imagem.getPath().replaceFirst("^/cache", "")).length() > 0);

        // Runs the WebView's page-load callbacks, which Robolectric does not fire by itself,
        // before asking for the proof.
        shadowOf((WebView) cnpj.findViewById(R.id.wvImprimir)).performSuccessfulPageLoadClientCallbacks();
        shadowOf(cnpj).clickMenuItem(R.id.menu_item_comprovante_inscricao_action_bar);
        ImageViewActivity visor = (ImageViewActivity) StartApp.seguir(cnpj);
        // The image viewer receives the proof as a file path in the filePath extra, and its bitmap
        // must have a height.
        assertTrue(new File(visor.getIntent().getStringExtra("filePath")).length() > 0);
        ImageView comprovante = visor.findViewById(R.id.imageview_comprovante);
        assertTrue(((BitmapDrawable) comprovante.getDrawable()).getBitmap().getHeight() > 0);

        shadowOf(cnpj).clickMenuItem(R.id.menu_item_maps_action_bar);
        // With no map app installed, the not-installed dialog appears; its positive button leads
        // to the store page of the maps package.
        assertEquals(cnpj.getString(R.string.aplicativoNaoInstalado), mensagem(AlertDialog.BUTTON_POSITIVE));
        assertEquals("market://details?id=com.google.android.apps.maps",
                shadowOf(cnpj).getNextStartedActivity().getDataString());
        ComponentName mapas = new ComponentName("com.example.mapas", "com.example.mapas.Mapa");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(cnpj.getPackageManager()).addActivityIfNotPresent(mapas);
        // After this, the geo intent resolves and the same menu item opens the map app directly.
        shadowOf(cnpj.getPackageManager()).addIntentFilterForActivity(mapas, geo); // a map app is installed
        shadowOf(cnpj).clickMenuItem(R.id.menu_item_maps_action_bar);
        String mapa = shadowOf(cnpj).getNextStartedActivity().getDataString();
        // The address goes into the q parameter, URL-encoded with %20 for spaces and %2C for
        // commas, after zero coordinates.
        assertTrue(mapa, mapa.startsWith("geo:0.0,0.0?q=RUA%20DAS%20FLORES%2C%20450%2C%20CENTRO%2C%20BELO%20HORIZONTE"));
    }

    @Test
    public void historyListsFollowedNewestFirstAndSwipeUnfollows() throws Exception {
        Activity historico = abrirConsulta();
        // PADARIA is followed through the star and MARIA through the menu, so both routes are
        // covered.
        consultar(historico, PADARIA).findViewById(R.id.image_star).performClick();
        esperar(() -> SituacaoCadastralCNPJ.obterAcompanhado(PADARIA) != null);
        CNPJActivity cnpj = consultar(historico, MARIA);
        shadowOf(cnpj).clickMenuItem(R.id.menu_item_acompanhar_action_bar);
        esperar(() -> SituacaoCadastralCNPJ.obterAcompanhado(MARIA) != null);

        dashboard.findViewById(R.id.dashboard_consulta_cnpj).performClick();
        Activity lista = StartApp.seguir(dashboard);
        ListView linhas = lista.findViewById(R.id.listview_historico_cnpj);
        esperar(() -> linhas.getAdapter() != null && linhas.getChildCount() == 2);
        // Newest first: MARIA, followed second, is on top.
        assertEquals(MARIA, ((SituacaoCadastralCNPJ) linhas.getAdapter().getItem(0)).cnpj);
        assertEquals(PADARIA, ((SituacaoCadastralCNPJ) linhas.getAdapter().getItem(1)).cnpj);
        linhas.performItemClick(linhas.getChildAt(1), 1, 1);
        // Clicking a history row copies its CNPJ into the search field.
        assertEquals(PADARIA, ((EditText) lista.findViewById(R.id.rfb_cnpj_campo)).getText().toString());

        View linha = linhas.getChildAt(0);
        float y = linha.getTop() + linha.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A swipe: touch down 20 px from the right edge, then up 400 px from it, 100 ms later,
        // which opens the row's popup menu.
        linhas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, linhas.getWidth() - 20, y, 0));
        linhas.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, linhas.getWidth() - 400, y, 0));
        PopupWindow menu = shadowOf(lista.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        assertEquals(lista.getString(R.string.alertActionModeDeleteMessage), mensagem(AlertDialog.BUTTON_POSITIVE));
        esperar(() -> linhas.getAdapter().getCount() == 1);
        assertEquals(PADARIA, ((SituacaoCadastralCNPJ) linhas.getAdapter().getItem(0)).cnpj);
        assertEquals(Set.of(PADARIA), Servidor.acompanhados(FCM.getRegistrationId()));
        assertNull(SituacaoCadastralCNPJ.obterAcompanhado(MARIA));
    }

    @Test
    public void refusalsAndServerErrorsShowTheirMessages() throws Exception {
        Activity historico = abrirConsulta();
        pesquisar(historico, "");
        // An empty field gives the not-informed message; mensagem(0) dismisses it.
        assertEquals(historico.getString(R.string.cnpjNaoInformado), mensagem(0));
        pesquisar(historico, "11222333000182");
        // Differs from the valid 11222333000181 only in the last digit. Over the first 13 digits,
        // weights 2 to 9 from the right sum to 120, and 120 mod 11 is 10, so the last digit must
        // be 1.
        assertEquals(historico.getString(R.string.cnpjInvalido), mensagem(0));
        // a keyboard action other than search comes with no key event and starts nothing
        ((EditText) historico.findViewById(R.id.rfb_cnpj_campo)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Nothing started shows that DONE did not trigger a search.
        assertNull(shadowOf(historico).getNextStartedActivity());

        // Valid digits but unknown to the server: the captcha runs, and the answer is "not found".
        pesquisar(historico, "11222333000181");
        Activity captcha = StartApp.seguir(historico);
        // Cancelar closes the captcha, and the history screen starts nothing.
        clicar(historico, captcha, R.id.btCancelar);
        idle();
        assertNull(shadowOf(historico).getNextStartedActivity());
        pesquisar(historico, "11222333000181");
        responder(historico, StartApp.seguir(historico));
        assertEquals(historico.getString(R.string.cnpjNaoConsta), mensagem(0));

        // The stub server is switched to unavailable, so the lookup ends in the Erro99 message.
        Servidor.indisponivel = true;
        pesquisar(historico, PADARIA);
        assertEquals(historico.getString(R.string.Erro99), mensagem(0));

        // a captcha of five letters: Limpar frees the letter tapped
        Activity curto = Robolectric.buildActivity(CaptchaActivity.class, new Intent().putExtra("result",
                "{\"token\": \"t\", \"captcha\": \"\", \"letras\": \"abcde\"}")).setup().get();
        // botao finds the "a" button. Tapping it makes it unclickable, and Limpar makes it
        // clickable again.
        Button letra = botao(curto.getWindow().getDecorView(), "a");
        letra.performClick();
        curto.findViewById(R.id.btLimpar).performClick();
        assertTrue(letra.isClickable());
    }

    private Activity abrirConsulta() throws Exception {
        dashboard = StartApp.iniciar();
        dashboard.findViewById(R.id.dashboard_consulta_cnpj).performClick();
        Activity historico = StartApp.seguir(dashboard);
        assertTrue(historico instanceof HistoricoCNPJActivity);
        return historico;
    }

    private static void pesquisar(Activity historico, String cnpj) {
        ((EditText) historico.findViewById(R.id.rfb_cnpj_campo)).setText(cnpj);
        historico.findViewById(R.id.button_pesquisar).performClick();
    }

    /** Searches and, when the server asks a captcha, answers it (the token push arrives meanwhile). */
    private static CNPJActivity consultar(Activity historico, String cnpj) throws Exception {
        pesquisar(historico, cnpj);
        // seguir returns the next screen: a captcha if the server asks one, otherwise the result
        // itself.
        Activity proxima = StartApp.seguir(historico);
        if (proxima instanceof CaptchaActivity) {
            StartApp.entregarPush();
            responder(historico, proxima);
            proxima = StartApp.seguir(historico);
        }
        return (CNPJActivity) proxima;
    }

    private static String token(Activity captcha) throws Exception {
        assertTrue(captcha instanceof CaptchaActivity);
        // The captcha screen gets the server's reply as JSON in the result extra; the token
        // identifies this captcha on the server.
        return new JSONObject(captcha.getIntent().getStringExtra("result")).getString("token");
    }

    /** Taps the letters the captcha image shows. */
    private static void responder(Activity historico, Activity captcha) throws Exception {
        // The stub server knows each token's answer, and each letter is tapped on its button.
        for (char letra : Servidor.respostaCaptcha(token(captcha)).toCharArray()) {
            botao(captcha.getWindow().getDecorView(), String.valueOf(letra)).performClick();
        }
        // 0 means no extra button. Tapping the last letter closes the captcha by itself, and
        // clicar asserts that it did.
        clicar(historico, captcha, 0);
    }

    /** Taps the captcha screen's button (0: none); the screen closes and its result reaches the lookup. */
    private static void clicar(Activity historico, Activity captcha, int botao) {
        if (botao != 0) captcha.findViewById(botao).performClick();
        assertTrue(captcha.isFinishing());
        // Passes the captcha's result code and data to the history screen as the result of the
        // intent that started the captcha.
        shadowOf(historico).receiveResult(captcha.getIntent(), shadowOf(captcha).getResultCode(),
                shadowOf(captcha).getResultIntent());
    }

    private static Button botao(View view, String texto) {
        // A depth-first search: the first button with this exact text wins, and null means none
        // was found.
        if (view instanceof Button && texto.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = botao(((ViewGroup) view).getChildAt(i), texto);
                if (b != null) return b;
            }
        return null;
    }

    private static List<String> textos(Activity activity) {
        return StartApp.textos(activity.getWindow().getDecorView());
    }

    private static void idle() {
        // Advances the main looper 100 ms of virtual time, running posted work without a real
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void esperar(BooleanSupplier condicao) throws InterruptedException {
        StartApp.esperar(condicao, "not reached");
    }

    private static AlertDialog dialogo() {
        AlertDialog achado = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) achado = (AlertDialog) d;
        return achado;
    }

    /** Waits for a message dialog, taps its button (0: the dialog is dismissed) and returns its text. */
    private static String mensagem(int botao) throws InterruptedException {
        // Messages come after background work, so the helper waits, reads the text, and then taps
        // or dismisses. The idle runs the tap's handler.
        esperar(() -> dialogo() != null);
        AlertDialog dialogo = dialogo();
        String texto = shadowOf(dialogo).getMessage().toString();
        if (botao == 0) dialogo.dismiss();
        else dialogo.getButton(botao).performClick();
        idle();
        return texto;
    }
}
