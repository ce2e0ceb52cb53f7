/*
 * Reads the id stored under registration_id in the application's preferences and returns an empty
 * string when none is stored; FCM sends it as the old id when it changes tokens.
 */
package br.gov.miterio.receita.pessoajuridica.util;

import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;

public class GCM {

    private static final String TAG = PessoaJuridicaApplication.class.getSimpleName();
    private static final String PROPERTY_REG_ID = "registration_id";

    public static String getRegistrationId() {
        String registrationId = PessoaJuridicaApplication.getPreferences().getString(PROPERTY_REG_ID, "");
        if ((registrationId != null) && (registrationId.isEmpty())) {
            return "";
        }
        return registrationId;
    }
}
