/*
 * Question-list screen built on a shared FAQ base activity. It gives the base class this app's
 * context and the Intent targets for the list, topic, question and related-link screens. When
 * opened with a "topico" extra, it records an analytics screen name for that topic. After a
 * successful search it collapses the search field.
 */
package br.gov.miterio.receita.pessoajuridica.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.perguntas.model.PerguntasParcelable;
import br.gov.miterio.receita.perguntas.ui.activity.PerguntasListaBaseActivity;
import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;
import br.gov.miterio.receita.pessoajuridica.util.Analytics;

public class PerguntasListaActivity extends PerguntasListaBaseActivity {
    private Analytics analytics;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the app's chosen locale to the base context before attaching it, as the other
        // screens do.
        super.attachBaseContext(PessoaJuridicaApplication.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = new Analytics(this);
        Bundle bundle = this.getIntent().getExtras();
        // The screen name is set only when extras exist and hold "topico"; a topic "Impostos"
        // gives "Orientações/Impostos".
        if (bundle != null && bundle.getString("topico") != null) {
            String screenName = "Orientações/" + bundle.getString("topico");
            analytics.setScreenHint(screenName);
        }
    }

    @Override
    public void setActionsBeforeShow(Perguntas pergunta) {

    }

    @Override
    public void setActionsBeforeShow(PerguntasParcelable pergunta) {
    }

    @Override
    public void setContext() {
        // Stores this activity as the context the base class and the Intent builders below use.
        this.context = PerguntasListaActivity.this;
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
        // The link is carried as ACTION_VIEW data, but the explicit class sends it to this app's
        // related-question screen.
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse(link), context,
                PerguntasPerguntaRelacionadaActivity.class);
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
