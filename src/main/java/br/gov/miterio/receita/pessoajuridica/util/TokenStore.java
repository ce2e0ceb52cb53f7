/*
 * Keeps the JWT token in the application's preferences under tokenJWT and asks the server for one.
 * obterTokenNuvem posts the push registration id with the app name, Android as the platform and an
 * fcm flag, but it stores nothing. getTokenId returns an empty string until storeTokenId has saved
 * a value.
 */
package br.gov.miterio.receita.pessoajuridica.util;

import android.content.SharedPreferences;
import android.util.Log;

import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.model.JsonParam;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;

public class TokenStore {

    private static final String TAG = TokenStore.class.getSimpleName();
    public static final String PROPERTY_TOKEN_ID = "tokenJWT";

    public static String getTokenId() {
        String tokenID = PessoaJuridicaApplication.getPreferences().getString(PROPERTY_TOKEN_ID, "");
        if ((tokenID != null) && (tokenID.isEmpty())) {
            return "";
        }
        return tokenID;
    }

    public static void storeTokenId(String tokenId) {
        SharedPreferences prefs = PessoaJuridicaApplication.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_TOKEN_ID, tokenId);
        editor.apply();
    }

    public static void obterTokenNuvem(String regid) {
        String retorno = null;
        try {
            JsonParam param = new JsonParam();
            param.idNuvem = regid;
            param.aplicativo = Constantes.NOME_APP;
            param.so = "Android";
            param.fcm = true;
            HeaderPadrao header = new HeaderPadrao(Constantes.NOME_APP, Constantes.VERSAO, Constantes.DISPOSITIVO, Constantes.VERSAO_APP);
            // This doPost overload takes no result class and returns the reply as a String.
            retorno = URLConnectionUtil.doPost(Constantes.SERVICOS_RFB_REST_BASE_URL + Constantes.SERVICO_OBTER_TOKEN_JSON_REST, header, param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (retorno != null) {
            // the token itself comes later by push (tokenJWT), so only the reply's arrival is logged
            Log.i(TAG, "Retorno recebido");
        }
    }
}
