/*
 * Drives the FAQ screens under Robolectric, starting from the dashboard's Orientações button, and
 * separately exercises DbUtil's reads and writes. The screens covered are the topic, subtopic and
 * question lists, the paged question view with its counter and favourite checkbox, toolbar search
 * with highlighted terms, related-question links and the toolbar dialogs. Each helper waits until
 * a list or counter has been filled before reading it, taps a row or menu item, and then takes the
 * started screen through StartApp.seguir. Dialog text is read from the latest AlertDialog and then
 * dismissed, so each check sees the dialog that the preceding action opened. The data are the
 * questions present at start-up plus rows added through Model.executeSQL or DbUtil.
 */
package br.gov.miterio.receita.pessoajuridica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.perguntas.model.PerguntasParcelable;
import br.gov.miterio.receita.perguntas.persistence.DbUtil;
import br.gov.miterio.receita.perguntas.ui.fragment.PerguntasPerguntaFragment;
import br.gov.miterio.receita.pessoajuridica.ui.activity.PerguntasPerguntaRelacionadaActivity;
import br.gov.miterio.receita.pessoajuridica.ui.activity.PerguntasTopicoActivity;
import com.alienlabz.activerecord.Model;
import stubs.StartApp;

/** The FAQ screens from the Dashboard's Orientações option, and DbUtil through the provider. */
@RunWith(RobolectricTestRunner.class)
public class PerguntasTest {
    /**
     * TOPICOS is the list on topic and subtopic screens. LISTA is the question list reached from a
     * subtopic, from favourites or from a search.
     */
    private static final int TOPICOS = R.id.perguntas_listview_topico, LISTA = R.id.perguntas_listview_lista;

    /**
     * Goes from topic 0 to subtopic 0, then to a three-question list, then to row 1. Row 1 is page
     * index 1, so the counter reads "2/3", and moving the pager to index 2 makes it read "3/3".
     */
    @Test
    public void navegaAtePerguntaEMarcaFavorita() throws Exception {
        Activity topicos = abrirOrientacoes();
        assertEquals(List.of("Inscrição no CNPJ", "Situação cadastral", "Comprovante de inscrição",
                "Acompanhamento pelo aplicativo"), linhas(topicos, TOPICOS));
        // Before any question is marked, the favourites item shows the PR003 message instead of
        // opening a list.
        menu(topicos, R.id.menuitem_favoritos);
        assertEquals(texto(R.string.PR003), dialogo());

        Activity subtopicos = tocar(topicos, TOPICOS, 0);
        assertEquals(List.of("Quem deve se inscrever", "Documentos e prazos", "Inscrição de filial"),
                linhas(subtopicos, TOPICOS));
        Activity lista = tocar(subtopicos, TOPICOS, 0);
        assertEquals(3, linhas(lista, LISTA).size());
        Activity pagina = tocar(lista, LISTA, 1);
        assertEquals("2/3", contador(pagina));
        assertTrue(textos(pagina).contains("002 - Condomínios edilícios precisam de CNPJ?"));
        ViewPager pager = pagina.findViewById(R.id.perguntas_pager);
        pager.setCurrentItem(2);
        assertEquals("3/3", contador(pagina));
        // Returns the pager to question 002 so that the checkbox click marks that question rather
        // than 003.
        pager.setCurrentItem(1);
        CheckBox favorita = pagina.findViewById(R.id.perguntas_checkbox_favorito);
        assertTrue(favorita.isShown() && !favorita.isChecked());
        favorita.performClick();
        List<Perguntas> favoritas = Perguntas.obterPerguntasFavoritosFTS(new Locale("pt"));
        assertEquals(1, favoritas.size());
        assertTrue(favoritas.get(0).pergunta.startsWith("002"));

        // With only 002 marked, the favourites list holds exactly that one row.
        menu(topicos, R.id.menuitem_favoritos);
        assertEquals(List.of("002 - Condomínios edilícios precisam de CNPJ?"), linhas(StartApp.seguir(topicos), LISTA));

        // a topic, or a subtopic, with a single question opens that question
        assertEquals("1/1", contador(tocar(topicos, TOPICOS, 2)));
        // Subtopic index 2 is "Inscrição de filial", and the counter shows it holds a single
        // question.
        Activity unica = tocar(subtopicos, TOPICOS, 2);
        assertEquals("1/1", contador(unica));
        assertTrue(textos(unica).contains("006 - A filial tem inscrição própria?"));

        // the last favourite is unmarked; back on its page, the reloaded list is one shorter
        Model.executeSQL("UPDATE Perguntas SET favorito = 1 WHERE pergunta LIKE '003%'");
        // With 003 set directly in the table, favourites lists 002 and 003. Row 1 is 003, which
        // opens as page "2/2".
        menu(topicos, R.id.menuitem_favoritos);
        Activity ultima = tocar(StartApp.seguir(topicos), LISTA, 1);
        assertEquals("2/2", contador(ultima));
        ((CheckBox) ultima.findViewById(R.id.perguntas_checkbox_favorito)).performClick();
        // The pause and resume pair is needed for the page to show the shorter list. The counter
        // is polled rather than read once, because it changes only after the resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(ultima);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(ultima);
        esperar(() -> "1/1".equals(((TextView) ultima.findViewById(R.id.perguntas_textview_pagina)).getText().toString()));
        assertTrue(textos(ultima).contains("002 - Condomínios edilícios precisam de CNPJ?"));
    }

    /**
     * Search results are opened through pesquisar, which returns null when no screen starts.
     */
    @Test
    public void pesquisaDestacaTermosERecusaVazioENadaEncontrado() throws Exception {
        Activity topicos = abrirOrientacoes();
        // a question stored in another language is not listed
        Model.executeSQL(Perguntas.INSERT_PERGUNTAS + " VALUES (1, 'Registration', 1, 'Who', "
                + "'010 - Does a branch need its own number?', 'Each filial has its own CNPJ.', '', '', 'en', 0)");
        // Nine questions match "CNPJ". Row 0 carries one BackgroundColorSpan, and it covers
        // exactly "CNPJ".
        Activity lista = pesquisar(topicos, "CNPJ");
        assertEquals(9, linhas(lista, LISTA).size());
        assertEquals(List.of("CNPJ"), destaques(lista, 0));

        // Joining terms with "+" narrows the result to two questions. Row 0's title contains only
        // "filial", so that is the only highlighted word.
        lista = pesquisar(topicos, "CNPJ+filial");
        assertEquals(List.of("006 - A filial tem inscrição própria?",
                "001 - Quem está obrigado a se inscrever no CNPJ?"), linhas(lista, LISTA));
        assertEquals(List.of("filial"), destaques(lista, 0));
        // Row 1 opens question 001 as page "2/2" of the result. Its answer HTML wraps each term in
        // its own yellow background span.
        Activity pagina = tocar(lista, LISTA, 1);
        assertEquals("2/2", contador(pagina));
        String html = html(pagina);
        assertTrue(html, html.contains("<span style=\"background-color: yellow\">CNPJ</span>")
                && html.contains("<span style=\"background-color: yellow\">filial</span>"));

        // terms inside the answer's tags are left alone, each match keeps its case, an empty term marks nothing
        html = html(tocar(pesquisar(topicos, "receita+sítio"), LISTA, 0));
        assertTrue(html, html.contains("<a href=\"https://www.receita.miterio.gov.br/\">")
                && html.contains("<span style=\"background-color: yellow\">Receita</span>"));
        // "006" is wrapped inside the anchor's text but not inside its href "?006", so the span
        // sits between the anchor tags.
        html = html(tocar(pesquisar(topicos, "006"), LISTA, 0));
        assertTrue(html, html.contains("<a href=\"?006\"><span style=\"background-color: yellow\">006</span></a>"));
        // "CNPJ++filial" has an empty term between the two plus signs, and no empty yellow span
        // may appear for it.
        html = html(tocar(pesquisar(topicos, "CNPJ++filial"), LISTA, 1));
        assertFalse(html, html.contains("yellow\"></span>"));

        // Nothing matches "xyzw", so no screen starts and PR002 is shown.
        pesquisar(topicos, "xyzw");
        assertEquals(texto(R.string.PR002), dialogo());
        // SearchView hands a blank query to nobody; its listener is the screen itself
        ((PerguntasTopicoActivity) topicos).onQueryTextSubmit("   ");
        // A blank query is refused with PR001 rather than PR002.
        assertEquals(texto(R.string.PR001), dialogo());

        // The "sobre" item shows a fixed text in a dialog.
        menu(topicos, R.id.menuitem_sobre);
        assertTrue(dialogo().startsWith("Aqui estão as respostas"));
    }

    @Test
    public void linkDePerguntaRelacionadaAbreAPergunta() throws Exception {
        // Topic 1 has no subtopics, so tapping it goes straight to a LISTA of questions. Row 2's
        // answer links to ?007.
        Activity pagina = tocar(tocar(abrirOrientacoes(), TOPICOS, 1), LISTA, 2);
        assertTrue(html(pagina).contains("<a href=\"?007\">"));
        // Following ?007 opens the related-question screen, and that screen's own answer links to
        // ?008, so related questions can be chained.
        Activity relacionada = seguirLink(pagina, "?007");
        assertTrue(relacionada instanceof PerguntasPerguntaRelacionadaActivity);
        assertTrue(textos(relacionada).contains("007 - O que é a situação cadastral?"));
        String html = html(relacionada);
        assertTrue(html, html.contains("<a href='?008'>008</a>") && html.contains("art. 38"));
        assertTrue(textos(seguirLink(relacionada, "?008")).contains("008 - Quando a inscrição fica inapta?"));

        // A code with no stored question leaves the screen as it is and shows
        // pergunta_inexistente.
        link(pagina, "?999");
        assertEquals(texto(R.string.pergunta_inexistente), dialogo());
    }

    /**
     * Builds four rows in two topics. Inscrição has subtopics Quem (one question) and Prazos (two
     * questions), and Situação has only the empty subtopic.
     */
    @Test
    public void dbUtilPeloProvedor() {
        Context context = RuntimeEnvironment.getApplication();
        long id1 = DbUtil.insertPergunta(context, pergunta(1, 1, "Inscrição", "Quem", "001 - Quem?"));
        DbUtil.insertPergunta(context, pergunta(1, 2, "Inscrição", "Prazos", "002 - Prazo?"));
        DbUtil.insertPergunta(context, pergunta(1, 2, "Inscrição", "Prazos", "003 - Recibo?"));
        // salvar on a row whose id is 0 adds a new row, as the count of 4 shows. salvar on a row
        // read back with its id updates that row in place, and the count stays 4.
        DbUtil.salvar(context, pergunta(2, 0, "Situação", "", "004 - Situação?"));
        assertEquals(4, DbUtil.consultarPerguntas(context).size());

        PerguntasParcelable lida = DbUtil.consultarPerguntaPorId(context, id1);
        assertEquals("001 - Quem?", lida.pergunta);
        lida.favorito = 1;
        DbUtil.salvar(context, lida);
        assertEquals(1, DbUtil.consultarPerguntaPorId(context, id1).favorito);
        assertEquals(4, DbUtil.consultarPerguntas(context).size());

        // The topic filter matches all three Inscrição rows, and the subtopic filter matches the
        // two Prazos rows.
        assertEquals(3, DbUtil.consultarPerguntasPorTopicos(context, "Inscrição").size());
        assertEquals(2, DbUtil.consultarPerguntasPorSubTopicos(context, "Prazos").size());
        // Gives one entry per distinct topic (the three Inscrição rows give one) and one per
        // distinct subtopic within the topic.
        assertEquals(List.of("Inscrição", "Situação"),
                DbUtil.obterTopicos(context).stream().map(p -> p.topico).collect(Collectors.toList()));
        assertEquals(List.of("Quem", "Prazos"), DbUtil.obterSubtopicos(context, "Inscrição").stream()
                .map(p -> p.subTopico).collect(Collectors.toList()));
        assertTrue(DbUtil.temSubTopico(context, "Inscrição"));
        // Situação's only subtopic is the empty string, which temSubTopico reports as none.
        assertFalse(DbUtil.temSubTopico(context, "Situação"));
        assertTrue(DbUtil.temMaisDeUmaPergunta(context, "Inscrição", "Prazos"));
        assertFalse(DbUtil.temMaisDeUmaPergunta(context, "Inscrição", "Quem"));
        // A subtopic that was never stored also gives false.
        assertFalse(DbUtil.temMaisDeUmaPergunta(context, "Situação", "subTopico"));

        DbUtil.deletaTudoDoBanco(context);
        assertTrue(DbUtil.consultarPerguntas(context).isEmpty());
        // After everything is deleted, looking up an old id returns null rather than throwing.
        assertNull(DbUtil.consultarPerguntaPorId(context, id1));
    }

    private static PerguntasParcelable pergunta(int ordemTopico, int ordemSubtopico, String topico,
            String subTopico, String pergunta) {
        // The id is 0, the answer is fixed, and favorito starts at 0. The arguments follow the
        // constructor's order as used throughout this test.
        return new PerguntasParcelable(0, ordemTopico, ordemSubtopico, topico, subTopico, pergunta,
                "<b>Resposta</b>", "", "", 0);
    }

    private static Activity abrirOrientacoes() throws Exception {
        Activity dashboard = StartApp.iniciar();
        dashboard.findViewById(R.id.dashboard_orientacoes).performClick();
        return StartApp.seguir(dashboard);
    }

    private static void esperar(BooleanSupplier pronto) throws Exception {
        StartApp.esperar(pronto, "not reached");
    }

    /** The rows a list shows, once its AsyncTask has filled it. */
    private static List<String> linhas(Activity activity, int idLista) throws Exception {
        ListView lista = activity.findViewById(idLista);
        // The list is filled after the screen opens, so this waits until its adapter reports at
        // least one row.
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        // Lays the list out at 1080 by 5000 px so that the ListView creates child views. Only rows
        // laid out inside that height are read.
        lista.measure(0, 0);
        lista.layout(0, 0, 1080, 5000);
        List<String> linhas = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) linhas.add(((TextView) lista.getChildAt(i)).getText().toString());
        return linhas;
    }

    private static Activity tocar(Activity activity, int idLista, int posicao) throws Exception {
        // Calling linhas first makes sure the list is filled and laid out before the click, so the
        // clicked position has a view.
        linhas(activity, idLista);
        shadowOf((ListView) activity.findViewById(idLista)).performItemClick(posicao);
        return StartApp.seguir(activity);
    }

    private static List<String> destaques(Activity lista, int linha) {
        // Reads the child view at index linha, so it depends on an earlier linhas call having laid
        // the list out. It returns the text under each background span.
        Spanned texto = (Spanned) ((TextView) ((ListView) lista.findViewById(LISTA)).getChildAt(linha)).getText();
        return List.of(texto.getSpans(0, texto.length(), BackgroundColorSpan.class)).stream()
                .map(s -> texto.subSequence(texto.getSpanStart(s), texto.getSpanEnd(s)).toString())
                .collect(Collectors.toList());
    }

    private static String contador(Activity pagina) throws Exception {
        TextView contador = pagina.findViewById(R.id.perguntas_textview_pagina);
        // The counter is empty until the pager's page is set up, so this waits for any text.
        esperar(() -> contador.getText().length() > 0);
        return contador.getText().toString();
    }

    private static Menu menu(Activity activity, int idItem) throws Exception {
        Menu menu = ((Toolbar) activity.findViewById(R.id.myToolBar)).getMenu();
        // Waits until the toolbar's menu holds the item, since the menu can appear after the
        // screen does.
        esperar(() -> menu.findItem(idItem) != null);
        // The search item is not performed here, because pesquisar expands it itself. Other items
        // are performed, and the looper is idled so their dialog or next screen is queued.
        if (idItem != R.id.menuitem_pesquisar) menu.performIdentifierAction(idItem, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    private static Activity pesquisar(Activity activity, String termos) throws Exception {
        MenuItem item = menu(activity, R.id.menuitem_pesquisar).findItem(R.id.menuitem_pesquisar);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(termos, true);
        shadowOf(Looper.getMainLooper()).idle();
        // When no screen was started, as with no match or a refused query, null is returned and
        // the dialog is left for dialogo().
        return shadowOf(activity).peekNextStartedActivity() == null ? null : StartApp.seguir(activity);
    }

    /** The answer's HTML, as loaded into the WebView shown. */
    private static String html(Activity pagina) throws Exception {
        // Returns the data of the last loadDataWithBaseURL call on the visible answer's WebView.
        return shadowOf(web(pagina)).getLastLoadDataWithBaseURL().data;
    }

    private static WebView web(Activity activity) throws Exception {
        if (activity instanceof PerguntasPerguntaRelacionadaActivity)
            return activity.findViewById(R.id.perguntas_webview_resposta_relacionada);
        // Several pager fragments can be alive at once. Waiting on the counter first ensures the
        // current item is set before the fragment whose ARG_POSITION equals it is picked.
        contador(activity);
        int atual = ((ViewPager) activity.findViewById(R.id.perguntas_pager)).getCurrentItem();
        for (Fragment pagina : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (pagina.getArguments().getInt(PerguntasPerguntaFragment.ARG_POSITION) == atual)
                return pagina.getView().findViewById(R.id.perguntas_webview_resposta);
        throw new AssertionError("no page " + atual);
    }

    /** Plays the WebView following a link of the answer: it asks the screen's WebViewClient. */
    private static void link(Activity activity, String href) throws Exception {
        WebView web = web(activity);
        // The href is prefixed with an asset base, so a relative link such as ?007 reaches the
        // client as a full URL, as it would from the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/" + href);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity seguirLink(Activity activity, String href) throws Exception {
        link(activity, href);
        return StartApp.seguir(activity);
    }

    private static String dialogo() {
        // Expects a dialog to have been opened. Dismissing it returns the screen to its normal
        // state for the next action.
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String mensagem = shadowOf(dialogo).getMessage().toString();
        dialogo.dismiss();
        return mensagem;
    }

    private static List<String> textos(Activity activity) {
        return StartApp.textos(activity.getWindow().getDecorView());
    }

    private static String texto(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
