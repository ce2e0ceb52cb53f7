/*
 * Manages the Firebase push token. getRegistrationId returns a token cached in private preferences
 * for the current version code and otherwise asks FirebaseInstanceId. storeRegistrationId caches a
 * token together with that version code. sendRegistrationToServer posts the old GCM id, the new
 * token and the followed CNPJs and requests. A successful reply sets PROPERTY_UPDATE_TOKEN, after
 * which further calls send nothing.
 */
package br.gov.miterio.receita.pessoajuridica.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import br.gov.miterio.receita.pessoajuridica.model.ConsultaSolicitacao;
import br.gov.miterio.receita.pessoajuridica.model.SituacaoCadastralCNPJ;
import br.gov.miterio.receita.pessoajuridica.model.parametros.AlterarTokenParam;
import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;

import com.google.firebase.iid.FirebaseInstanceId;

public class FCM {
    /**
     * Preference flag set after the server accepts the token change; while it is true,
     * sendRegistrationToServer skips updateToken.
     */
    public static final String PROPERTY_UPDATE_TOKEN = "fcm_update_token";
    /**
     * Name of the preference file that getPreferences opens for every key in this class.
     */
    private static final String TAG = PessoaJuridicaApplication.class.getSimpleName();

    private static final String PROPERTY_REG_ID = "fcm_registration_id";
    private static final String PROPERTY_APP_VERSION = "fcm_appVersion";


    public static String getRegistrationId() {
        return getRegistrationId(PessoaJuridicaApplication.getContext());
    }

    public static String getRegistrationId(final Context context) {
        final SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // An empty stored id means nothing is cached, so the live Firebase token is returned
        // without being stored.
        if ((registrationId != null) && (registrationId.isEmpty())) {
            return FirebaseInstanceId.getInstance().getToken();
        }
        final int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        final int currentVersion = getAppVersion(context);
        // A cache written under another versionCode is not reused: an id stored under 31 while the
        // app runs as 32 yields the live token. A missing version reads as Integer.MIN_VALUE.
        if (registeredVersion != currentVersion) {
            return FirebaseInstanceId.getInstance().getToken();
        }
        return registrationId;
    }

    public static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    /**
     * Returns the installed versionCode; the looked-up package is this app's own, so
     * NameNotFoundException is rethrown unchecked.
     */
    private static int getAppVersion(final Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static void storeRegistrationId(final String regId) {
        storeRegistrationId(PessoaJuridicaApplication.getContext(), regId);
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    public static void storeRegistrationId(final Context context, final String regId) {
        final SharedPreferences prefs = getPreferences(context);
        final int appVersion = getAppVersion(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }


    public static void sendRegistrationToServer() {
        sendRegistrationToServer(getRegistrationId());
    }

    /**
     * The old id sent to the server is the one GCM keeps under its own key, and register is the
     * new one.
     */
    public static void sendRegistrationToServer(String register) {
        SharedPreferences prefs = getPreferences(PessoaJuridicaApplication.getContext());
        if (!prefs.getBoolean(PROPERTY_UPDATE_TOKEN, false)) {
            updateToken(GCM.getRegistrationId(), register);
        }
    }

    private static void updateToken(String idnuvemAntigo, String idnuvemNovo) {
        RetornoPadrao retorno = null;
        try {
            AlterarTokenParam param = new AlterarTokenParam();
            param.idNuvemAntigo = idnuvemAntigo;
            param.idNuvemNovo = idnuvemNovo;
            // Both lists come from local queries of followed items, so the server receives the
            // followed CNPJs and requests together with the old and new ids.
            param.listaPushCnpj = SituacaoCadastralCNPJ.consultarAcompanhadosParaMigracao();
            param.listaPushSolicita = ConsultaSolicitacao.consultarAcompanhadosParaMigracao();
            HeaderPadrao header = new HeaderPadrao(Constantes.NOME_APP, Constantes.VERSAO, Constantes.DISPOSITIVO, Constantes.VERSAO_APP);
            retorno = URLConnectionUtil.doPost(Constantes.SERVICOS_RFB_REST_BASE_URL + Constantes.SERVICO_ALTERAR_TOKEN_JSON_REST, header, param, RetornoPadrao.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (retorno != null) {
            String cdRetorno = retorno.codigoRetorno;
            // Only a reply whose codigoRetorno matches CodigoRetorno.OK marks the change as done;
            // any other code leaves it to be retried.
            if (CodigoRetorno.OK.getValue().equals(cdRetorno)) {
                SharedPreferences prefs = getPreferences(PessoaJuridicaApplication.getContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(PROPERTY_UPDATE_TOKEN, true);
                editor.apply();
            }
        }
    }
}
