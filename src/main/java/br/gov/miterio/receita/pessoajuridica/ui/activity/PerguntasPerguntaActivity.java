/*
 * Single-question screen built on a shared FAQ base activity. It gives the base class this app's
 * context and the Intent targets for the list, topic, question and related-link screens. It opens
 * external links in a custom tab styled with the app's primary colours, falling back to a WebView.
 * After a successful search it collapses the search field. Unlike the list screen, it records no
 * analytics.
 */
package br.gov.miterio.receita.pessoajuridica.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.perguntas.model.PerguntasParcelable;
import br.gov.miterio.receita.perguntas.ui.activity.PerguntasPerguntaBaseActivity;
import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;

import org.chromium.customtabsclient.CustomTabActivityHelper;
import org.chromium.customtabsclient.WebviewFallback;

public class PerguntasPerguntaActivity extends PerguntasPerguntaBaseActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the app's chosen locale to the base context before attaching it.
        super.attachBaseContext(PessoaJuridicaApplication.localeManager.setLocale(newBase));
    }


    @Override
    public void setContext() {
        // Stores this activity as the context used by the Intent builders below.
        this.context = PerguntasPerguntaActivity.this;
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
    public Intent getPerguntasRelacionadasIntent(String link) {
        // Uses the application context rather than the stored activity context; the link rides as
        // ACTION_VIEW data to this app's related-question screen.
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse(link), getApplicationContext(),
                PerguntasPerguntaRelacionadaActivity.class);
    }

    @Override
    public void openLink(String url) {
        // The toolbar and secondary toolbar take the app's primary and dark primary colours, and
        // the page title is shown in the tab.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimary));
        builder.setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimaryDark));
        builder.setShowTitle(true);

        // Create a Chrome custom tab if available or switch to a WebView as a fallback.
        CustomTabActivityHelper.openCustomTab(this, builder.build(), url, new WebviewFallback());
    }

    @Override
    public void setActionsBeforeShow(Perguntas pergunta) {

    }

    @Override
    public void setActionsBeforeShow(PerguntasParcelable pergunta) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds nothing beyond the base class's setup.
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The search view collapses only when pesquisar reports success; returning false leaves
        // the submit event unconsumed.
        if (pesquisar(query)) {
            MenuItem menuItem = mainMenu.findItem(R.id.menuitem_pesquisar);
            if (menuItem != null) {
                MenuItemCompat.collapseActionView(menuItem);
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything or calling super.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
