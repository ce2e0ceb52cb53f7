/*
 * Starts the app under Robolectric through StartApp.iniciar and checks the resulting state in one
 * test: the shown activity is DashboardActivity, its view tree holds the four menu labels, a
 * database file named DB_NAME exists, and the Cnae and Perguntas lookups return data.
 */
package br.gov.miterio.receita.pessoajuridica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.pessoajuridica.model.Cnae;
import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;
import br.gov.miterio.receita.pessoajuridica.ui.activity.DashboardActivity;
import stubs.StartApp;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLandsOnDashboardWithTheCopiedDatabase() throws Exception {
        Activity activity = StartApp.iniciar();

        assertTrue(activity instanceof DashboardActivity);
        List<String> textos = StartApp.textos(activity.getWindow().getDecorView());
        // The collected texts are the failure message, so a missing label shows which texts were
        // found instead.
        assertTrue(textos.toString(), textos.containsAll(List.of(
                "Consulta CNPJ", "Consulta Solicitação", "Consulta CNAE", "Orientações")));
        assertTrue(activity.getDatabasePath(PessoaJuridicaApplication.DB_NAME).exists());
        assertFalse(Cnae.obterCnae("padaria").isEmpty());
        assertEquals(4, Perguntas.obterTopicos(new Locale("pt")).size());
    }
}
