/*
 * Robolectric tests for the CNAE search reached from the dashboard through the CNAE history
 * screen. Search results show in an ExpandableListView whose views are found by the tags
 * "Layout_n", "Favorito_n" and "Button_n", with n the group index. Favourites are kept through the
 * Cnae model and listed on the history screen, which loads in the background; esperarLista waits
 * until both the adapter and the laid-out rows reach the expected count. The tests cover starring,
 * sharing and the 40-favourite limit. They also cover multi-select discard and the refusal
 * messages, which are read back from the latest dialog.
 */
package br.gov.miterio.receita.pessoajuridica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import br.gov.miterio.receita.pessoajuridica.model.Cnae;
import br.gov.miterio.receita.pessoajuridica.ui.activity.CNAEActivity;
import br.gov.miterio.receita.pessoajuridica.ui.activity.HistoricoCNAEActivity;
import com.alienlabz.activerecord.Model;
import stubs.StartApp;

@RunWith(RobolectricTestRunner.class)
public class CnaeTest {

    @Test
    public void searchShowsResultsThatAreStarredSharedAndListedInHistory() throws Exception {
        // abrirHistorico asserts that the dashboard click targets HistoricoCNAEActivity and then
        // builds that screen from the same intent.
        ActivityController<HistoricoCNAEActivity> historico = abrirHistorico(StartApp.iniciar());
        CNAEActivity cnae = (CNAEActivity) pesquisar(historico.get(), "padaria");
        ExpandableListView lista = cnae.findViewById(R.id.listview_cnae);
        // The padaria search gives 3 groups, one of them the bakery retail description.
        assertEquals(3, lista.getExpandableListAdapter().getGroupCount());
        assertTrue(textos(lista).toString(), textos(lista).contains("COMÉRCIO VAREJISTA DE PRODUTOS DE PADARIA E CONFEITARIA"));

        List<String> detalhe = textos(expandir(lista, 1));
        // The first detail text is a code shaped like 1234-5/67: four digits, a dash, one digit, a
        // slash and two digits.
        assertTrue(detalhe.get(0), detalhe.get(0).matches("\\d{4}-\\d/\\d{2}"));
        String descricao = detalhe.get(1);
        // The star toggles. The first tap adds the favourite and the second removes it. The third
        // adds it back, so the history screen later shows exactly one row.
        estrela(lista, 1);
        assertEquals(descricao, Cnae.consultarFavoritos().get(0).descricao);
        estrela(lista, 1);
        assertTrue(Cnae.consultarFavoritos().isEmpty());
        estrela(lista, 1);

        // The share button inside the expanded detail of group 1.
        lista.findViewWithTag("Layout_1").findViewById(R.id.imagebutton_compartilhar).performClick();
        Intent escolha = shadowOf(cnae).getNextStartedActivity();
        assertNotNull(escolha);
        // The chooser wraps the real share intent in EXTRA_INTENT, and the image URI sits in that
        // inner intent's EXTRA_STREAM.
        Uri imagem = ((Intent) escolha.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("br.gov.miterio.receita.pessoajuridica.provider", imagem.getAuthority());
        // The image is looked up in the imagens folder under the cache directory. Its width equals
        // the detail layout's width, which shows it is a snapshot of that view.
        File png = new File(new File(cnae.getCacheDir(), "imagens"), imagem.getLastPathSegment());
        assertEquals(lista.findViewWithTag("Layout_1").getWidth(), BitmapFactory.decodeFile(png.getPath()).getWidth());
        assertEquals(View.VISIBLE, lista.findViewWithTag("Button_1").getVisibility());

        // Closing the result screen and pausing and resuming the history screen makes the history
        // screen reload the favourites it lists.
        cnae.finish();
        historico.pause().resume();
        ListView favoritos = esperarLista(historico.get(), 1);
        // Clicking a favourite row copies its description into the search field.
        favoritos.performItemClick(favoritos.getChildAt(0), 0, 0);
        assertEquals(descricao, ((EditText) historico.get().findViewById(R.id.edittext_cnae)).getText().toString());
    }

    @Test
    public void starRefusedAtFortyFavourites() throws Exception {
        ActivityController<HistoricoCNAEActivity> historico = abrirHistorico(StartApp.iniciar());
        // The subquery picks 40 rows that the padaria search does not return. The star tapped next
        // therefore belongs to a row that is not yet a favourite.
        Model.executeSQL("UPDATE Cnae SET favorito = 1 WHERE docid IN (SELECT docid FROM Cnae WHERE descricao NOT LIKE '%PADARIA%' LIMIT 40)");
        ExpandableListView lista = ((CNAEActivity) pesquisar(historico.get(), "padaria")).findViewById(R.id.listview_cnae);
        expandir(lista, 0);
        estrela(lista, 0);
        // The refusal message appears and the count stays at 40. The limit refuses the 41st
        // favourite instead of replacing one.
        assertEquals(rotulo(R.string.favoritoLimiteExcedido), mensagem());
        assertEquals(40, Cnae.consultarFavoritos().size());
    }

    @Test
    public void longPressSelectsFavouritesAndDiscardRemovesThem() throws Exception {
        Activity dashboard = StartApp.iniciar();
        // Marks every padaria result as a favourite through the model before the history screen
        // opens, so the screen starts with three rows.
        for (Cnae c : Cnae.obterCnae("padaria")) Cnae.marcarFavorito(c._id);
        HistoricoCNAEActivity historico = abrirHistorico(dashboard).get();
        ListView lista = esperarLista(historico, 3);

        // Calls the long-click listener directly to start selection mode. The idle lets the action
        // bar title show "1 selecionado(s)".
        lista.getOnItemLongClickListener().onItemLongClick(lista, lista.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(textos(historico.getWindow().getDecorView()).contains("1 selecionado(s)"));
        // In selection mode a plain click adds the row to the selection instead of filling the
        // field, as the empty field asserted below shows.
        lista.performItemClick(lista.getChildAt(2), 2, 2);
        assertTrue(textos(historico.getWindow().getDecorView()).contains("2 selecionado(s)"));
        assertEquals("", ((EditText) historico.findViewById(R.id.edittext_cnae)).getText().toString());

        // The discard action sits in the action bar, so it is found from the window's decor view.
        historico.getWindow().getDecorView().findViewById(R.id.action_discard).performClick();
        assertEquals(rotulo(R.string.alertDialogHistoricoMessage), mensagem());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog is confirmed, the two selected rows go and one row is left.
        esperarLista(historico, 1);
        assertFalse(textos(historico.getWindow().getDecorView()).toString().contains("selecionado"));
        assertEquals(1, Cnae.consultarFavoritos().size());
        // The survivor is padaria result 1, the row that was not selected. As asserted, the
        // history rows follow the search's order.
        assertEquals(Cnae.obterCnae("padaria").get(1).descricao, Cnae.consultarFavoritos().get(0).descricao);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void shortUnknownAndTooBroadSearchesAreRefused() throws Exception {
        HistoricoCNAEActivity historico = abrirHistorico(StartApp.iniciar()).get();
        // With the xhdpi qualifier, both values are in pixels at the same density, so the field's
        // text size must equal the dimen within 0.1.
        assertEquals(historico.getResources().getDimension(R.dimen.font_extended_edittext),
                ((EditText) historico.findViewById(R.id.edittext_cnae)).getTextSize(), 0.1f);
        // "pad" has three letters and is refused at once, so the message is asserted without
        // waiting.
        buscar(historico, "pad");
        assertEquals(rotulo(R.string.cnaeErroMinimoChar), mensagem());
        // Four letters pass the length check, but the search runs in the background, so the test
        // waits for the not-found message.
        buscar(historico, "xyzw");
        esperar(() -> rotulo(R.string.cnaeErroNaoEncontrado).equals(mensagem()));
        buscar(historico, "varejista");
        // The broad term gets the too-many-results message instead of a result screen.
        esperar(() -> rotulo(R.string.cnaeErroMaxRegistros).equals(mensagem()));
        // Fixes the count the model returns for another broad term, independently of the screen.
        assertEquals(57, Cnae.obterCnae("comércio").size());
        // None of the three refusals opened a screen.
        assertEquals(null, shadowOf(historico).getNextStartedActivity());
    }

    private static ActivityController<HistoricoCNAEActivity> abrirHistorico(Activity dashboard) {
        dashboard.findViewById(R.id.dashboard_consulta_cnae).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // Confirms the dashboard targets the history screen before that screen is built from the
        // same intent.
        assertEquals(HistoricoCNAEActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HistoricoCNAEActivity.class, intent).setup();
    }

    private static void buscar(Activity historico, String texto) {
        ((EditText) historico.findViewById(R.id.edittext_cnae)).setText(texto);
        historico.findViewById(R.id.button_pesquisar_cnae).performClick();
    }

    private static Activity pesquisar(Activity historico, String texto) throws Exception {
        buscar(historico, texto);
        return StartApp.seguir(historico);
    }

    /** Expands a result and returns its detail view. */
    private static View expandir(ExpandableListView lista, int grupo) {
        lista.expandGroup(grupo);
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter tags each expanded detail "Layout_" plus its group index. A null here means
        // the expansion did not draw it.
        View detalhe = lista.findViewWithTag("Layout_" + grupo);
        assertNotNull(detalhe);
        return detalhe;
    }

    private static void estrela(ExpandableListView lista, int grupo) {
        lista.findViewWithTag("Favorito_" + grupo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView esperarLista(Activity historico, int linhas) throws Exception {
        ListView lista = historico.findViewById(R.id.listview_historico_cnae);
        // Both counts are required. getChildCount confirms the rows are laid out, since later
        // clicks use getChildAt.
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == linhas
                && lista.getChildCount() == linhas);
        return lista;
    }

    private static void esperar(BooleanSupplier condicao) throws Exception {
        StartApp.esperar(condicao, "not reached");
    }

    private static String mensagem() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Returns null when no dialog has been shown. String.valueOf turns the CharSequence
        // message into text comparable with rotulo.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String rotulo(int id) {
        // Reads strings through the application context, which holds the app's fixed locale.
        return br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication.getContext().getString(id);
    }

    private static List<String> textos(View view) {
        return StartApp.textos(view);
    }
}
