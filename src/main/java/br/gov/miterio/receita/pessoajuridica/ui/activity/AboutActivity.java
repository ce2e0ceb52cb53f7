/*
 * About screen built on RFBAboutActivity: onCreate fills the inherited icon, name and version
 * fields before calling preencherTela, and openLink shows links in a Custom Tab styled with the
 * app colours, with WebviewFallback as the fallback.
 */
package br.gov.miterio.receita.pessoajuridica.ui.activity;

import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import br.gov.miterio.receita.pessoajuridica.BuildConfig;
import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.util.Constantes;
import br.gov.miterio.receita.rfb.ui.activity.RFBAboutActivity;

import org.chromium.customtabsclient.CustomTabActivityHelper;
import org.chromium.customtabsclient.WebviewFallback;

public class AboutActivity extends RFBAboutActivity {

    @Override
    public void openLink(String link) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // Toolbar and secondary toolbar take the primary and dark primary colours; setShowTitle
        // shows the page title.
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimary));
        builder.setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimaryDark));
        builder.setShowTitle(true);
        CustomTabActivityHelper.openCustomTab(this, builder.build(), link, new WebviewFallback());
    }

    @Override
    public void setContext() {
        // Points the inherited context field at this activity.
        this.context = this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        icon = R.drawable.ic_launcher;
        name = getString(R.string.app_name);
        version = BuildConfig.VERSION_NAME;
        versionSO = Constantes.VERSAO;

        preencherTela();
    }

}
