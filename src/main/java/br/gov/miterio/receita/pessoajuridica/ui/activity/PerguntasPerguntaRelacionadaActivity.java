/*
 * Hosts the related-question screen of the shared FAQ library for the legal-entity app, and
 * supplies the parts the base activity leaves to the app: the locale-wrapped context, the intents
 * for the list, topic, question and related-question screens, search handling and link opening.
 * The intent getters use the context field, which setContext assigns to this activity. Links open
 * in a Chrome Custom Tab coloured with the app's primary colours.
 */
package br.gov.miterio.receita.pessoajuridica.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.perguntas.model.PerguntasParcelable;
import br.gov.miterio.receita.perguntas.ui.activity.PerguntasPerguntaRelacionadaBaseActivity;
import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;

import org.chromium.customtabsclient.CustomTabActivityHelper;
import org.chromium.customtabsclient.WebviewFallback;

/**
 * {@link PerguntasPerguntaRelacionadaBaseActivity} que torna ações disponíveis através das UIs que
 * demandam implementações específicas do aplicativo de pessoa jurídica.
 */
@SuppressWarnings("unused")
public class PerguntasPerguntaRelacionadaActivity extends PerguntasPerguntaRelacionadaBaseActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context goes through the application's locale manager before super sees it, so
        // the activity is built on the context the manager returns.
        super.attachBaseContext(PessoaJuridicaApplication.localeManager.setLocale(newBase));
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
        // The intent explicitly targets this same activity while also carrying ACTION_VIEW and the
        // related question's string, parsed, as its data URI; it is built from the application
        // context rather than the context field.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(pRelacionada), getApplicationContext(),
                PerguntasPerguntaRelacionadaActivity.class);
    }

    public void setActionsBeforeShow(Perguntas pPergunta) {
    }

    public void setActionsBeforeShow(PerguntasParcelable perguntasParcelable) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without calling super or inflating anything, so this screen adds no menu
        // items of its own.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The search field is collapsed only when pesquisar reports success; false is returned
        // either way, which lets the SearchView also run its default submit handling.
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
        return false;
    }

    @Override
    public void openLink(String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimary));
        builder.setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimaryDark));
        builder.setShowTitle(true);
        // WebviewFallback is what the helper falls back to when no Custom Tabs browser can take
        // the URL.
        CustomTabActivityHelper.openCustomTab(this, builder.build(), url, new WebviewFallback());
    }

}
