/*
 * Captcha screen built on the shared captcha base activity that only applies the app's chosen
 * locale to its context, as CNPJActivity does.
 */
package br.gov.miterio.receita.pessoajuridica.ui.activity;

import android.content.Context;

import br.gov.miterio.receita.captcha.ui.activity.CaptchaBaseActivity;
import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;

public class CaptchaActivity extends CaptchaBaseActivity {

    @Override
    protected void attachBaseContext(final Context baseContext) {
        super.attachBaseContext(PessoaJuridicaApplication.localeManager.setLocale(baseContext));
    }

}
