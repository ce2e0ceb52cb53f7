/*
 * Wraps Firebase Analytics for one activity: each setScreenHint call logs an event named after the
 * screen, with the app name, device, service version, build version name and platform as
 * parameters.
 */
package br.gov.miterio.receita.pessoajuridica.util;

import android.app.Activity;
import android.os.Bundle;

import br.gov.miterio.receita.pessoajuridica.BuildConfig;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
    private FirebaseAnalytics mFirebaseAnalytics;
    private Activity context;

    public Analytics(Activity act) {
        this.context = act;
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void setScreenHint(String screenName) {
        Bundle params = new Bundle();
        params.putString("appName", Constantes.NOME_APP);
        params.putString("dispositivo", Constantes.DISPOSITIVO);
        params.putString("versao", Constantes.VERSAO);
        params.putString("versaoApp", BuildConfig.VERSION_NAME);
        params.putString("plataforma", "Android");
        // Spaces become underscores, so a screen named "Consulta CNPJ" is logged as the event
        // "Consulta_CNPJ".
        mFirebaseAnalytics.logEvent(screenName.replace(" ", "_"), params);
    }
}
