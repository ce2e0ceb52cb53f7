/*
 * Exercises the request-lookup flow from the dashboard. On the history screen a receipt and an
 * identification are typed and searched. A found request opens a detail screen with tabs, sharing,
 * following, a proof page and cancellation, and otherwise a message dialog appears. Servidor plays
 * the remote side, and its followed list and unavailability flag are asserted on. esperar runs the
 * main looper while delivering pushes, and mensagem skips ProgressDialog, so a loading spinner
 * never counts as the answer.
 */
package br.gov.miterio.receita.pessoajuridica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import br.gov.miterio.receita.pessoajuridica.model.ConsultaSolicitacao;
import br.gov.miterio.receita.pessoajuridica.ui.activity.ConsultaSolicitacaoActivity;
import br.gov.miterio.receita.pessoajuridica.ui.activity.HistoricoConsultaSolicitacaoActivity;
import br.gov.miterio.receita.pessoajuridica.util.FCM;
import stubs.StartApp;
import stubs.server.Servidor;

@RunWith(RobolectricTestRunner.class)
public class SolicitacaoTest {

    /**
     * The dashboard is kept so that abrirDeNovo can reopen the history screen from the same
     * dashboard later in the same test.
     */
    private Activity dashboard;

    /**
     * Runs after every test, including failing ones, so the server is stopped before the next test
     * starts.
     */
    @After
    public void parar() {
        Servidor.stop();
    }

    /**
     * The MOTIVOS tab appears only for the request whose answer has reasons. The second request
     * shows just two tabs.
     */
    @Test
    public void consultaMostraAsAbasComMotivosSoQuandoHaPPA() throws Exception {
        HistoricoConsultaSolicitacaoActivity tela = abrir();
        ConsultaSolicitacaoActivity detalhe = consultar(tela, "DF90001234", "DFN2400012345");

        assertTrue(textos(detalhe, R.id.layout_cabecalho).containsAll(List.of("DFN2400012345", "DF90001234")));
        assertEquals(List.of("SITUAÇÃO", "HISTÓRICO", "MOTIVOS"), abas(detalhe));
        assertTrue(textos(detalhe, R.id._rootViewSolicitacao).containsAll(List.of("04/03/2024 09:15", "Solicitação indeferida")));
        // Sharing is done from tab 1, and it must still produce the image chooser.
        aba(detalhe, 1);
        assertTrue(textos(detalhe, R.id._rootViewSolicitacaoHistorico).contains("Prefeitura de Brasília"));
        compartilhar(detalhe);
        aba(detalhe, 2);
        assertTrue(textos(detalhe, R.id.listview_solicitacao_ppa).containsAll(List.of("O endereço informado não confere com o cadastro do município.", "Como resolver")));
        // The reasons list holds two rows.
        assertEquals(2, ((ListView) detalhe.findViewById(R.id.listview_solicitacao_ppa)).getCount());

        detalhe = consultar(tela, "SP90006543", "SPN2400054321");
        assertEquals(List.of("SITUAÇÃO", "HISTÓRICO"), abas(detalhe));
        assertTrue(textos(detalhe, R.id._rootViewSolicitacao).contains("Solicitação em análise"));
        compartilhar(detalhe);
    }

    @Test
    public void acompanhaEmiteComprovanteEDeixaDeAcompanharPeloHistorico() throws Exception {
        ConsultaSolicitacaoActivity detalhe = consultar(abrir(), "MG90006789", "MGN2400067890");
        detalhe.findViewById(R.id.image_star).performClick();
        // The mark replaces the star only after the following request completes, so the check
        // waits for it before asking the server and the local record.
        esperar(detalhe, () -> detalhe.findViewById(R.id.image_star_mark).getVisibility() == View.VISIBLE);
        assertTrue(Servidor.acompanhados(FCM.getRegistrationId()).contains("MGN2400067890"));
        assertNotNull(ConsultaSolicitacao.obterAcompanhado("MG90006789", "MGN2400067890"));

        // "Emitir comprovante" looks up the request's CNPJ and fills the proof page with the answer.
        detalhe.findViewById(R.id.emitirComprovante).performClick();
        WebView pagina = detalhe.findViewById(R.id.wvImprimir);
        esperar(detalhe, () -> shadowOf(pagina).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(pagina).getLastLoadDataWithBaseURL().data.contains("MARIA APARECIDA DE SOUZA"));

        // Reopening the history from the dashboard shows the followed request as its only row.
        // Tapping that row refills both fields.
        HistoricoConsultaSolicitacaoActivity tela = abrirDeNovo();
        ListView lista = tela.findViewById(R.id.listview_historico_solicitacao);
        esperar(tela, () -> lista.getChildCount() == 1);
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        assertEquals("MG90006789", ((EditText) tela.findViewById(R.id.edittext_recibo)).getText().toString());
        assertEquals("MGN2400067890", ((EditText) tela.findViewById(R.id.edittext_identificacao)).getText().toString());

        // Deleting through the swipe menu and its confirmation removes the row, drops the
        // following on the server and deletes the local record.
        deslizar(lista, lista.getChildAt(0));
        confirmar("Deseja excluir este item do histórico?");
        esperar(tela, () -> lista.getChildCount() == 0);
        assertFalse(Servidor.acompanhados(FCM.getRegistrationId()).contains("MGN2400067890"));
        assertNull(ConsultaSolicitacao.obterAcompanhado("MG90006789", "MGN2400067890"));
    }

    @Test
    public void cancelaComConfirmacao() throws Exception {
        ConsultaSolicitacaoActivity detalhe = consultar(abrir(), "SP90006543", "SPN2400054321");
        // Cancels the same request twice. The first attempt succeeds, and the second is refused
        // because the request is no longer under analysis.
        for (String resposta : new String[]{"Solicitação cancelada com Sucesso.", "Somente uma solicitação em análise pode ser cancelada."}) {
            detalhe.toolBar.getMenu().performIdentifierAction(R.id.menu_item_cancelar_action_bar, 0);
            confirmar("Deseja realmente cancelar esta solicitação?");
            esperar(detalhe, () -> mensagem() != null);
            assertEquals(resposta, mensagem());
            fechar();
        }
        // The first history entry becomes CANCELADA only after the screen reloads, so this waits
        // rather than reading once.
        esperar(detalhe, () -> "CANCELADA".equals(detalhe.consultaSolicitacao.solicitacao.listHistorico.get(0).statusWeb));
        aba(detalhe, 1);
        assertTrue(textos(detalhe, R.id._rootViewSolicitacaoHistorico).contains("Situação: Solicitação cancelada a pedido do solicitante"));
    }

    @Test
    public void recusas() throws Exception {
        HistoricoConsultaSolicitacaoActivity tela = abrir();
        // A blank identification is refused with a prompt to fill both fields.
        recusa(tela, "SP90006543", " ", "Informe o recibo e a identificação da solicitação.");
        recusa(tela, "XX00000000", "XXN0000000000", "Solicitação não encontrada. Verifique os dados informados.");
        // ERRO_0101: the server's message, its <a> made a link to the Redesim portal, its plain address a mail link.
        Spanned aviso = (Spanned) recusa(tela, "RJ90001111", "RJN2400011111", "Esta solicitação foi transmitida pelo "
                + "Portal da Redesim.\nConsulte-a no Portal Redesim ou escreva para atendimento@redesim.example.");
        Map<String, String> links = new HashMap<>();
        for (URLSpan link : aviso.getSpans(0, aviso.length(), URLSpan.class))
            links.put(aviso.subSequence(aviso.getSpanStart(link), aviso.getSpanEnd(link)).toString(), link.getURL());
        assertEquals(Map.of("Portal Redesim", "https://redesim.portal.example/",
                "atendimento@redesim.example", "mailto:atendimento@redesim.example"), links);
        // With the flag set, the server fails the lookup and the screen shows the unavailability
        // message.
        Servidor.indisponivel = true;
        recusa(tela, "SP90006543", "SPN2400054321", "Consulta de solicitações temporariamente indisponível. Tente novamente mais tarde.");
    }

    private static CharSequence recusa(HistoricoConsultaSolicitacaoActivity tela, String recibo, String identificacao, String esperada) throws Exception {
        // A refusal must start no screen, so pesquisar returns null.
        assertNull(pesquisar(tela, recibo, identificacao));
        assertEquals(esperada, mensagem());
        // Returns the dialog's own CharSequence rather than a String, so its link spans can be
        // examined.
        CharSequence texto = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText();
        fechar();
        return texto;
    }

    // --- helpers ---

    private HistoricoConsultaSolicitacaoActivity abrir() throws Exception {
        dashboard = StartApp.iniciar();
        return abrirDeNovo();
    }

    private HistoricoConsultaSolicitacaoActivity abrirDeNovo() throws Exception {
        // Each click on the dashboard button starts a fresh history screen.
        dashboard.findViewById(R.id.dashboard_consulta_solitacao).performClick();
        return (HistoricoConsultaSolicitacaoActivity) StartApp.seguir(dashboard);
    }

    /** Types both fields, taps search and waits for the next screen (returned) or a message (null). */
    private static Activity pesquisar(HistoricoConsultaSolicitacaoActivity tela, String recibo, String identificacao) throws Exception {
        ((EditText) tela.findViewById(R.id.edittext_recibo)).setText(recibo);
        ((EditText) tela.findViewById(R.id.edittext_identificacao)).setText(identificacao);
        tela.findViewById(R.id.button_pesquisar_solicitacao).performClick();
        // The wait ends on whichever comes first, a started screen or a message dialog. A message
        // takes precedence when the result is chosen.
        esperar(tela, () -> shadowOf(tela).peekNextStartedActivity() != null || mensagem() != null);
        return mensagem() != null ? null : StartApp.seguir(tela);
    }

    private static ConsultaSolicitacaoActivity consultar(HistoricoConsultaSolicitacaoActivity tela, String recibo, String identificacao) throws Exception {
        Activity detalhe = pesquisar(tela, recibo, identificacao);
        // Uses the dialog text as the failure message, so a failed lookup reports what the screen
        // said.
        assertNotNull(mensagem(), detalhe);
        return (ConsultaSolicitacaoActivity) detalhe;
    }

    /** Runs the main looper, playing the push server, until the condition holds. */
    private static void esperar(Activity tela, BooleanSupplier condicao) throws Exception {
        // Because && short-circuits, each poll delivers pending pushes first, and the condition is
        // consulted only when entregarPush returns zero or more.
        StartApp.esperar(() -> StartApp.entregarPush() >= 0 && condicao.getAsBoolean(),
                tela.getClass().getSimpleName() + ": tempo esgotado");
    }

    /** The text of the message dialog on screen, if any (the progress dialog aside). */
    private static String mensagem() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog or a progress dialog counts as no message, so waiting on mensagem()
        // ignores the spinner shown during a lookup.
        if (d == null || !d.isShowing() || d instanceof ProgressDialog) return null;
        TextView texto = d.findViewById(android.R.id.message);
        return texto != null ? texto.getText().toString() : null;
    }

    private static void fechar() {
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirmar(String pergunta) {
        // Checks the question text before tapping the positive button, so the confirmation is tied
        // to the expected prompt.
        assertEquals(pergunta, mensagem());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> abas(ConsultaSolicitacaoActivity detalhe) {
        TabLayout tabs = detalhe.findViewById(R.id.tabbar);
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titulos.add(tabs.getTabAt(i).getText().toString());
        return titulos;
    }

    private static void aba(ConsultaSolicitacaoActivity detalhe, int posicao) {
        ((TabLayout) detalhe.findViewById(R.id.tabbar)).getTabAt(posicao).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> textos(Activity tela, int id) {
        return StartApp.textos(tela.findViewById(id));
    }

    /** Share from the current tab: a chooser with the PNG through the FileProvider. */
    private static void compartilhar(ConsultaSolicitacaoActivity detalhe) {
        detalhe.toolBar.getMenu().performIdentifierAction(R.id.menu_item_share_action_bar, 0);
        // The share item starts a chooser that wraps an intent carrying the image URI in
        // EXTRA_STREAM.
        Intent escolha = shadowOf(detalhe).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Uri imagem = ((Intent) escolha.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("br.gov.miterio.receita.pessoajuridica.provider", imagem.getAuthority());
        assertTrue(imagem.getPath().endsWith("/imagens/compartilhamento.png"));
        // The image is written under the cache dir, and it must be non-empty when the chooser
        // starts.
        assertTrue(new java.io.File(detalhe.getCacheDir(), "imagens/compartilhamento.png").length() > 0);
    }

    /** Swipes the row to the left and taps the delete button of the menu that shows. */
    private static void deslizar(ListView lista, View linha) {
        // Starts 10 px from the row's right edge at its middle height, moves to half the width,
        // then ends at x = 10, giving a right-to-left swipe.
        float y = linha.getTop() + linha.getHeight() / 2f, x = lista.getWidth() - 10;
        lista.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x / 2, y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        List<View> janelas = WindowManagerGlobal.getInstance().getWindowViews();
        // The menu shown by the swipe is the most recently added window. Following first children
        // down to the first ImageView reaches its delete button.
        View menu = janelas.get(janelas.size() - 1);
        while (!(menu instanceof ImageView)) menu = ((ViewGroup) menu).getChildAt(0);
        menu.performClick();
    }
}
