/*
 * Hosts the topic screen of the shared FAQ library for the legal-entity app and supplies its
 * app-specific parts: the locale-wrapped context, explicit intents to the app's list, topic,
 * question and related-question activities, search handling, and an info menu item. Creation
 * records the "Orientações" analytics screen hint after the base setup has run. The intent getters
 * use the context field, which setContext points at this activity.
 */
package br.gov.miterio.receita.pessoajuridica.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.core.view.MenuItemCompat;

import br.gov.miterio.receita.perguntas.ui.activity.PerguntasTopicoBaseActivity;
import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;
import br.gov.miterio.receita.pessoajuridica.util.Analytics;

/**
 * {@link PerguntasTopicoBaseActivity} que torna ações disponíveis através das UIs que
 * demandam implementações específicas do aplicativo de pessoa jurídica.
 */
@SuppressWarnings("unused")
public class PerguntasTopicoActivity extends PerguntasTopicoBaseActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(PessoaJuridicaApplication.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics analytics = new Analytics(this);
        analytics.setScreenHint("Orientações");
    }

    @Override
    public void setContext() {
        context = this;
    }

    @Override
    public Intent getPerguntasListaIntent() {
        return new Intent(context, PerguntasListaActivity.class);
    }

    @Override
    public Intent getPerguntasTopicoIntent() {
        return new Intent(context, PerguntasTopicoActivity.class);
    }

    @Override
    public Intent getPerguntasPerguntaIntent() {
        return new Intent(context, PerguntasPerguntaActivity.class);
    }

    @Override
    public Intent getPerguntasRelacionadasIntent(String pRelacionada) {
        // Explicitly targets the related-question activity while carrying ACTION_VIEW and the
        // parsed string as data; a null string would make Uri.parse throw.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(pRelacionada), context,
                PerguntasPerguntaRelacionadaActivity.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // super runs first, so the base menu is built before the app's info item is inflated into
        // the same menu.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.rfb_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The info item opens a dialog here and the library's items (favourites, about) go to the
        // base class; the method returns true for every item.
        if (id == R.id.action_info) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The positive button has no listener, so pressing it only closes the dialog.
            builder.setTitle(getString(R.string.ajuda_orientacoes_gerais_titulo))
                    .setPositiveButton(getString(R.string.alertDialogButtonPositive), null);
            // The message resource is parsed as HTML, so any markup in it shows as styled text.
            builder.setMessage(Html.fromHtml(getString(R.string.textview_perguntas_mensagem_inicial)));
            AlertDialog alert = builder.create();

            if (alert.getWindow() != null) {
                // FLAG_DIM_BEHIND is added but dimAmount is then set to 0, so the content behind
                // the dialog is not darkened; setAttributes is needed for the changed parameters
                // to take effect.
                alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
                lp.dimAmount = 0.0f;
                alert.getWindow().setAttributes(lp);
            }
            alert.show();
        } else {
            super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The search item is collapsed only when pesquisar succeeds, and false is returned so the
        // SearchView keeps its default submit behaviour.
        if (pesquisar(query)) {

            // Fecha o campo de pesquisa.
            MenuItem item = mainMenu.findItem(R.id.menuitem_pesquisar);
            if (item != null)
                MenuItemCompat.collapseActionView(item);
        }

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView's default handling, so nothing is
        // filtered as the user types.
        return false;
    }
}
