/*
 * Robolectric tests for three things: the About screen, opened from the dashboard toolbar;
 * PlayStoreUtil's store dialog; and the app's fixed pt-BR locale. The helpers register fake apps
 * with chosen intent filters in the shadow package manager. Each test can then watch which target
 * the code picks as apps appear: a plain view intent, a Custom Tabs browser, the store app, or the
 * store's web address. getNextStartedActivity removes each intent it returns, so every check sees
 * only the intent started since the previous check. The locale test starts on an English device
 * and switches to French during the run. It checks that the application and a recreated FAQ screen
 * both stay in pt-BR.
 */
package br.gov.miterio.receita.pessoajuridica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import br.gov.miterio.receita.pessoajuridica.ui.activity.AboutActivity;
import br.gov.miterio.receita.pessoajuridica.ui.activity.PerguntasTopicoActivity;
import br.gov.miterio.receita.rfb.util.Constantes;
import br.gov.miterio.receita.rfb.util.PlayStoreUtil;
import stubs.StartApp;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Expected value for every locale assertion. It matches LocaleManager.PORTUGUES by equals.
     */
    private static final Locale PT_BR = new Locale("pt", "BR");
    /**
     * No app with this package is ever installed, so the store helper always takes its "not
     * installed" path for it.
     */
    private static final String PACOTE = "br.gov.exemplo.mapas";

    /**
     * StartApp.seguir returns the screen that the toolbar click started; the test checks that it
     * is AboutActivity.
     */
    private Activity sobre() throws Exception {
        Activity dashboard = StartApp.iniciar();
        dashboard.findViewById(R.id.myToolBar).performClick();
        return StartApp.seguir(dashboard);
    }

    /** Installs an app whose activity (or service) answers the filter. */
    private static void instalar(String pacote, IntentFilter filtro, boolean servico) {
        // Changes to the shadow package manager are seen by the app's own intent and service
        // queries. That is how the code under test comes to find these fake components.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Only the package and the filter matter for resolution; the class name is just a value
        // that fits the format.
        ComponentName componente = new ComponentName(pacote, pacote + ".Principal");
        if (servico) {
            pm.addServiceIfNotPresent(componente);
            pm.addIntentFilterForService(componente, filtro);
        } else {
            pm.addActivityIfNotPresent(componente);
            pm.addIntentFilterForActivity(componente, filtro);
        }
    }

    private static IntentFilter filtro(String acao, String esquema) {
        IntentFilter filtro = new IntentFilter(acao);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        // With a null scheme the filter matches intents that carry no data, such as the Custom
        // Tabs service binding action.
        if (esquema != null) filtro.addDataScheme(esquema);
        return filtro;
    }

    /** Offers the store through the dialog, taps Instalar and returns the address opened. */
    private static String instalarPelaLoja(Activity activity, String busca) {
        PlayStoreUtil.chamarPlayStore(activity, PACOTE, activity.getString(R.string.aplicativoNaoInstalado), busca);
        // The latest dialog is the one chamarPlayStore has just shown. Its message must be the
        // text passed in and its positive button must read Instalar.
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.aplicativoNaoInstalado), shadowOf(dialogo).getMessage().toString());
        assertEquals("Instalar", dialogo.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted, so the store intent has been
        // started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void aboutShowsItsValuesOpensTheLinkAndRates() throws Exception {
        Activity about = sobre();
        assertTrue(about instanceof AboutActivity);
        assertTrue(StartApp.textos(about.getWindow().getDecorView()).containsAll(List.of(
                "Sobre", "Pessoa Jurídica", "Versão 3.4.1", "Android " + Constantes.VERSAO)));
        assertEquals(R.drawable.ic_launcher, shadowOf(((ImageView) about.findViewById(R.id.rfb_about_icone))
                .getDrawable()).getCreatedFromResId());

        // No browser offers Custom Tabs: WebviewFallback opens the address.
        about.findViewById(R.id.rfb_about_link).performClick();
        // Before any service is registered, the intent lacks EXTRA_SESSION, which shows it is a
        // plain ACTION_VIEW rather than a Custom Tabs launch.
        Intent aberto = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, aberto.getAction());
        assertEquals("https://www.receita.miterio.gov.br", aberto.getDataString());
        assertFalse(aberto.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        // A browser with Custom Tabs: the address opens there in the app colours.
        instalar("br.gov.exemplo.navegador", filtro(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION, null), true);
        about.findViewById(R.id.rfb_about_link).performClick();
        aberto = shadowOf(about).getNextStartedActivity();
        assertEquals("https://www.receita.miterio.gov.br", aberto.getDataString());
        // The package is set to the browser that offers the Custom Tabs service, so the address
        // opens in that app and no chooser appears.
        assertEquals("br.gov.exemplo.navegador", aberto.getPackage());
        assertTrue(aberto.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        // The toolbar colour extra carries the app's primary colour. The default of 0 fails the
        // assertion if the extra is missing.
        assertEquals(ContextCompat.getColor(about, R.color.ColorPrimary),
                aberto.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));

        // Rating: the review request and its launch complete on the About screen, which stays.
        about.findViewById(R.id.rfb_about_avaliar).performClick();
        // The review request completes asynchronously, so idling lets it finish before checking
        // that nothing was started and the screen is still open.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(about).getNextStartedActivity());
        assertFalse(about.isFinishing());
    }

    @Test
    public void storeOpensMarketOrTheWebAddressOrTheSearch() throws Exception {
        Activity about = sobre();
        // With activity checking on, startActivity throws when no activity resolves the intent.
        // That is why an https browser is installed first: the web-address fallback needs
        // something to open it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        instalar("br.gov.exemplo.navegador", filtro(Intent.ACTION_VIEW, "https"), false);

        // Nothing handles market://: the store's web address.
        assertEquals("https://play.google.com/store/apps/details?id=" + PACOTE, instalarPelaLoja(about, null));
        // A search term opens the store search.
        assertEquals("https://play.google.com/store/search?c=apps&q=receita", instalarPelaLoja(about, "receita"));
        // With the store app: market://.
        instalar("br.gov.exemplo.loja", filtro(Intent.ACTION_VIEW, "market"), false);
        // Once an app answers the market scheme, the helper prefers it over the web address.
        assertEquals("market://details?id=" + PACOTE, instalarPelaLoja(about, null));

        // The short form offers the same and Cancelar only closes the dialog.
        PlayStoreUtil.chamarPlayStore(about, PACOTE);
        // The two-argument form shows the same kind of dialog with the title Informação.
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Informação", shadowOf(dialogo).getTitle().toString());
        dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialogo.isShowing());
        // Cancelar only dismisses the dialog; the null shows nothing was started.
        assertNull(shadowOf(about).getNextStartedActivity());
        PlayStoreUtil.openPlayStore(about, PACOTE);
        assertEquals("market://details?id=" + PACOTE, shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "en")
    public void anEnglishDeviceStillGetsPortugueseScreensAndFaq() throws Exception {
        // The JVM default is English too. The pt-BR default asserted below can therefore only come
        // from what the app does at startup.
        Locale.setDefault(Locale.ENGLISH);
        Activity dashboard = StartApp.iniciar();
        // The system resources keep the device language; only the app's own resources are switched
        // to pt-BR.
        assertEquals("en", Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(PT_BR, dashboard.getResources().getConfiguration().getLocales().get(0));
        assertEquals(PT_BR, Locale.getDefault());
        assertTrue(StartApp.textos(dashboard.getWindow().getDecorView()).contains("Orientações"));

        dashboard.findViewById(R.id.dashboard_orientacoes).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        ActivityController<PerguntasTopicoActivity> faq =
                Robolectric.buildActivity(PerguntasTopicoActivity.class, intent).setup();
        // The FAQ screen's locale field shows the locale the screen ended up with after its own
        // setup.
        assertEquals(PT_BR, faq.get().locale);
        // The FAQ loads its topics in the background, so topicos waits for the list before
        // counting 4 of them.
        assertEquals(4, topicos(faq.get()));

        // The device switches to French: the system resets the default locale and tells the
        // application, and the FAQ screen is recreated; both keep Portuguese.
        RuntimeEnvironment.setQualifiers("fr");
        // Mimics the system resetting the default locale on a language change, before the
        // application hears about the change.
        Locale.setDefault(Locale.FRENCH);
        Configuration frances = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals("fr", frances.getLocales().get(0).getLanguage());
        // Delivers the change to the application by hand. It must put pt-BR back both as the JVM
        // default and in its resources, as the next two assertions check.
        RuntimeEnvironment.getApplication().onConfigurationChanged(frances);
        assertEquals(PT_BR, Locale.getDefault());
        assertEquals(PT_BR, RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0));
        // ActivityController applies the new configuration and, unless the activity handles it,
        // recreates the screen, so faq.get() is read fresh afterwards.
        faq.configurationChange(frances);
        assertEquals(PT_BR, faq.get().locale);
        assertEquals(4, topicos(faq.get()));
        // Even with the fr qualifier active, the string resolves to its Portuguese text.
        assertEquals("Orientações", faq.get().getString(R.string.dashboard_orientacoes));
    }

    /** Waits for the topic list that the FAQ screen loads in the background. */
    private static int topicos(Activity faq) throws Exception {
        // The list id comes from the R class of the perguntas module, which owns the FAQ layout.
        ListView lista = faq.findViewById(br.gov.miterio.receita.perguntas.R.id.perguntas_listview_topico);
        // At most 100 rounds of 50 ms main-looper time and 20 ms real sleep, about 2 s of wall
        // time. The sleep gives the background loader real time, and the idle step runs the result
        // it posts.
        for (int i = 0; i < 100 && lista.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Returns 0 when the list never loads, so the caller's assertEquals(4, ...) fails rather
        // than hangs.
        return lista.getAdapter() == null ? 0 : lista.getAdapter().getCount();
    }
}
