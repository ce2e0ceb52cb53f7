/*
 * Models one CNPJ registration-status record: a few fields are stored in a local table, and the
 * rest are filled from the REST service's answer for the current lookup only.
 * obterSituacaoCadastral fetches the status, including a captcha round trip, and refreshes the
 * stored row when the CNPJ is already followed. registrarAcompanhar and desregistrarAcompanhar
 * tell the service to start or stop following a CNPJ, then write or delete the local row.
 * gerarImagem renders a filled object through an HTML asset in a WebView, saves the capture as a
 * PNG, records its path in comprovante and opens the viewer. The local table is the shared state:
 * obterAcompanhado finds the stored row by cnpj, and the other methods copy that row's _id onto
 * the object they save.
 */
package br.gov.miterio.receita.pessoajuridica.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.exception.ExibirCaptchaException;
import br.gov.miterio.receita.pessoajuridica.model.parametros.ConsultaCNPJParam;
import br.gov.miterio.receita.pessoajuridica.model.resultado.ConsultaCNPJResult;
import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;
import br.gov.miterio.receita.pessoajuridica.ui.activity.ImageViewActivity;
import br.gov.miterio.receita.pessoajuridica.util.Constantes;
import br.gov.miterio.receita.pessoajuridica.util.FCM;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;
import br.gov.miterio.receita.rfb.util.CEP;
import br.gov.miterio.receita.rfb.util.CNPJ;
import br.gov.miterio.receita.rfb.util.DatabaseUtil;
import br.gov.miterio.receita.rfb.util.ImageUtil;
import br.gov.miterio.receita.rfb.util.Strings;
import br.gov.miterio.receita.rfb.util.Telefone;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;

import com.alienlabz.activerecord.Model;
import com.alienlabz.annotation.Transient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SituacaoCadastralCNPJ extends Model implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * There is no WHERE clause, so running this clears the acompanhamento flag on every row at
     * once.
     */
    @Transient
    public static final String UPDATE_CNPJ_ACOMPANHAMENTO = "UPDATE SituacaoCadastralCNPJ SET acompanhamento = 0";
    /**
     * The single placeholder is bound to the CNPJ by obterAcompanhado; if several rows share a
     * CNPJ, only the first returned is used.
     */
    @Transient
    private static final String SELECT_FAVORITO_CNPJ = "SELECT * FROM SituacaoCadastralCNPJ WHERE cnpj = ? ";
    /**
     * With DESC on naoLido, rows flagged 1 (unread) come before rows flagged 0, and within each
     * group the newest dataConsulta comes first.
     */
    @Transient
    private static final String SELECT_FAVORITOS_CNPJ = "SELECT * FROM SituacaoCadastralCNPJ ORDER BY naoLido DESC, dataConsulta DESC";
    /**
     * Used only to count unread rows for the badge value.
     */
    @Transient
    private static final String SELECT_FAVORITOS_NAO_LIDOS_CNPJ = "SELECT * FROM SituacaoCadastralCNPJ WHERE naoLido = 1";
    /**
     * Unordered and unfiltered, so every stored row is returned; consultarAcompanhadosParaMigracao
     * keeps only their CNPJs.
     */
    @Transient
    private static final String SELECT_FAVORITOS_CNPJ_ALTERAR_TOKEN = "SELECT * FROM SituacaoCadastralCNPJ";
    /**
     * The ALTER statements add one column each; under SQLite, running one on a table that already
     * has that column fails with a duplicate-column error.
     */
    @Transient
    public static final String ALTER_CNPJ_COMPROVANTE = "ALTER TABLE SituacaoCadastralCNPJ ADD COLUMN comprovante TEXT";
    /**
     * NOT NULL DEFAULT (0) gives rows that existed before the column was added the value 0 instead
     * of null.
     */
    @Transient
    public static final String ALTER_CNPJ_NAO_LIDO = "ALTER TABLE SituacaoCadastralCNPJ ADD COLUMN naoLido INTEGER NOT NULL DEFAULT (0)";
    @Transient
    public static final String ALTER_CNPJ_ACOMPANHAMENTO = "ALTER TABLE SituacaoCadastralCNPJ ADD COLUMN acompanhamento INTEGER NOT NULL DEFAULT (0)";
    /**
     * Passed as the second argument to DatabaseUtil.gravarAcompanhamento when a newly followed
     * CNPJ is saved.
     */
    @Transient
    public static final int MAX_HISTORICO_CONSULTA_CNPJ = 40;

    public String cnpj;
    public String nomeEmpresarial;
    /**
     * 1 marks the row as unread and 0 as read; the unread query and the ordering query both test
     * this value.
     */
    public Integer naoLido;
    /**
     * Built by parsing data and hora together; it stays null when that parse fails.
     */
    public Date dataConsulta;
    /**
     * Set to 1 when following succeeds and to 0 for a fresh lookup; a lookup keeps the stored
     * row's value.
     */
    public Integer acompanhamento;
    /**
     * File path of the PNG written by gerarImagem, kept when a later lookup refreshes the row.
     */
    public String comprovante;
    public String situacaoCadastral;

    /**
     * The transient fields below are copied one by one from ConsultaCNPJResult on a successful
     * lookup and read by gerarImagem to fill the template.
     */
    @Transient
    public String codigoSituacao;
    @Transient
    public String nomeFantasia;
    @Transient
    public String matrizFilial;
    @Transient
    public String naturezaJuridica;
    @Transient
    public String cnaeprincipal;
    @Transient
    public List<String> cnaesecundaria;
    @Transient
    public String dataAbertura;
    @Transient
    public String dataSituacaoCadastral;
    @Transient
    public String endereco;
    @Transient
    public String logradouro;
    @Transient
    public String cep;
    @Transient
    public String municipio;
    @Transient
    public String numero;
    @Transient
    public String complemento;
    @Transient
    public String bairro;
    @Transient
    public String uf;
    @Transient
    public List<String> telefones;
    /**
     * data and hora are joined with a space and parsed as "dd/MM/yyyy HH:mm:ss", so they must look
     * like "05/03/2020" and "14:07:09".
     */
    @Transient
    public String data;
    @Transient
    public String hora;
    @Transient
    public String codigoRetorno;
    @Transient
    public String retornoMensagem;
    /**
     * Set to the fixed text "Brasília-DF" on every successful lookup, whatever the service
     * returns.
     */
    @Transient
    public String local;
    @Transient
    public String motivoSituacaoCadastral;
    @Transient
    public String enteFederativo;
    @Transient
    public String correioEletronico;
    @Transient
    public String capitalSocial;
    @Transient
    public String situacaoEspecial;
    @Transient
    public String dataSituacaoEspecial;
    @Transient
    public List<QuadroSocietario> quadroSocietario;
    @Transient
    public String mensagemQuadroSocietario;

    /**
     * Picks between the unread-only query and the full ordered list; the public overload always
     * passes false.
     */
    private static List<SituacaoCadastralCNPJ> consultarAcompanhados(boolean naoLidos) {
        String query;
        if (naoLidos) {
            query = SELECT_FAVORITOS_NAO_LIDOS_CNPJ;
        } else {
            query = SELECT_FAVORITOS_CNPJ;
        }

        return SituacaoCadastralCNPJ.createSQLQuery(SituacaoCadastralCNPJ.class, query);
    }

    /**
     * Collects the cnpj of every stored row in query order; with no rows it returns an empty list,
     * never null.
     */
    public static List<String> consultarAcompanhadosParaMigracao() {
        List<SituacaoCadastralCNPJ> situacaoCadastralCNPJList =
                SituacaoCadastralCNPJ.createSQLQuery(SituacaoCadastralCNPJ.class, SELECT_FAVORITOS_CNPJ_ALTERAR_TOKEN);
        List<String> listaEmpresas = new ArrayList<>();
        if (situacaoCadastralCNPJList.size() > 0) {
            for (SituacaoCadastralCNPJ empresa : situacaoCadastralCNPJList) {
                listaEmpresas.add(empresa.cnpj);
            }
        }
        return listaEmpresas;
    }

    public static List<SituacaoCadastralCNPJ> consultarAcompanhados() {
        return consultarAcompanhados(false);
    }

    /**
     * The badge text is the count of unread rows as a decimal string, with zero written as an
     * empty string: 3 unread rows give "3", none give "". apply() writes the preference
     * asynchronously.
     */
    public static void recarregarContadorBadge() {
        List<SituacaoCadastralCNPJ> cnpjsNaoLidos = consultarAcompanhados(true);
        final Integer naoLidos = cnpjsNaoLidos.size();
        SharedPreferences.Editor editor = PessoaJuridicaApplication.getPreferences().edit();
        editor.putString(Constantes.BADGE_CNPJ_COUNT, naoLidos.equals(0) ? "" : naoLidos.toString());
        editor.apply();
    }

    /**
     * Returns the first stored row whose cnpj matches, or null when there is none.
     */
    public static SituacaoCadastralCNPJ obterAcompanhado(String pCNPJ) {
        List<SituacaoCadastralCNPJ> situacaoCadastralCNPJs =
                SituacaoCadastralCNPJ.createSQLQuery(SituacaoCadastralCNPJ.class, SELECT_FAVORITO_CNPJ, pCNPJ);
        return situacaoCadastralCNPJs.size() > 0 ? situacaoCadastralCNPJs.get(0) : null;
    }

    /**
     * Asks the service to follow the CNPJ for this device and, on code OK, stores the object as
     * followed and read. Any failure of the POST itself, including a null reply, becomes
     * AmbienteIndisponivelException. The listed error codes each map to their own exception. Any
     * other code whose message is non-null and lacks "Sucesso" raises
     * ErroGenericoServidorException with that message. The remaining cases return true without
     * touching the database, so the method either returns true or throws.
     */
    public static Boolean registrarAcompanhar(SituacaoCadastralCNPJ objCnpj, String tokenDispositivo) {

        final String so = "2";
        String codigoRetorno;
        String retornoMensagem;

        // The header token is the CNPJ, the device token and so joined with no separator; CNPJ
        // "11222333000181" with token "abc" gives "11222333000181abc2".
        String AppToken = objCnpj.cnpj + tokenDispositivo + so;

        HeaderPadrao headerPadrao = new HeaderPadrao(Constantes.NOME_APP, Constantes.VERSAO, Constantes.DISPOSITIVO, Constantes.VERSAO_APP, AppToken, "application/x-www-form-urlencoded");

        RetornoPadrao objRetorno;

        try {
            ConsultaCNPJParam param = new ConsultaCNPJParam();
            param.cnpj = objCnpj.cnpj;
            param.idDispositivo = tokenDispositivo;
            param.so = so;

            // The "/acompanhar" suffix selects the follow action; the header declares form-encoded
            // content for the posted parameters.
            objRetorno = URLConnectionUtil.doPost(Constantes.SERVICOS_RFB_REST_BASE_URL + Constantes.SERVICO_CONSULTA_CNPJ_REST + "/acompanhar", headerPadrao, param, RetornoPadrao.class);

        } catch (Exception e) {
            e.printStackTrace();
            throw new AmbienteIndisponivelException();
        }

        if (objRetorno == null) {
            throw new AmbienteIndisponivelException();
        }

        codigoRetorno = objRetorno.codigoRetorno;
        retornoMensagem = objRetorno.mensagemRetorno;

        // codigoRetorno comes first in the null check, so a reply without a code skips this branch
        // and reaches the message test below.
        if ((codigoRetorno != null) && (codigoRetorno.equals(CodigoRetorno.OK.getValue()))) {
            SituacaoCadastralCNPJ situacaoCadastralCNPJ = obterAcompanhado(objCnpj.cnpj);

            // Reusing the stored _id points the save at the existing row; with no stored row, _id
            // is null and a new row is written.
            objCnpj._id = situacaoCadastralCNPJ != null ? situacaoCadastralCNPJ._id : null;
            objCnpj.acompanhamento = 1;
            objCnpj.naoLido = 0;

            DatabaseUtil.gravarAcompanhamento(objCnpj, MAX_HISTORICO_CONSULTA_CNPJ);
        } else if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
            throw new AmbienteIndisponivelException();
        } else if (CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
            throw new ParametrosInformadosNaoInformadosException();
        } else if (CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
            throw new UsuarioSemPermissaoDeAcessoException();
        } else if (CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
            throw new NenhumRegistroEncontradoException();
        } else if (retornoMensagem != null && !retornoMensagem.contains("Sucesso")) {
            throw new ErroGenericoServidorException(retornoMensagem);
        }

        return true;
    }

    /**
     * Same request, header and error mapping as registrarAcompanhar, posted to "/desacompanhar".
     * On OK it deletes the stored row if one exists; a CNPJ with no local row is not an error.
     */
    public static Boolean desregistrarAcompanhar(SituacaoCadastralCNPJ objCnpj, String tokenDispositivo) {

        final String so = "2";

        String codigoRetorno;
        String retornoMensagem;

        String AppToken = objCnpj.cnpj + tokenDispositivo + so;

        HeaderPadrao headerPadrao = new HeaderPadrao(Constantes.NOME_APP, Constantes.VERSAO, Constantes.DISPOSITIVO, Constantes.VERSAO_APP, AppToken, "application/x-www-form-urlencoded");

        RetornoPadrao objRetorno;

        try {

            ConsultaCNPJParam param = new ConsultaCNPJParam();
            param.cnpj = objCnpj.cnpj;
            param.idDispositivo = tokenDispositivo;
            param.so = so;

            objRetorno = URLConnectionUtil.doPost(Constantes.SERVICOS_RFB_REST_BASE_URL + Constantes.SERVICO_CONSULTA_CNPJ_REST + "/desacompanhar", headerPadrao, param, RetornoPadrao.class);

        } catch (Exception e) {
            e.printStackTrace();
            throw new AmbienteIndisponivelException();
        }

        if (objRetorno == null) {
            throw new AmbienteIndisponivelException();
        }

        codigoRetorno = objRetorno.codigoRetorno;
        retornoMensagem = objRetorno.mensagemRetorno;

        if ((codigoRetorno != null) && (codigoRetorno.equals(CodigoRetorno.OK.getValue()))) {
            SituacaoCadastralCNPJ situacaoCadastralCNPJ = obterAcompanhado(objCnpj.cnpj);

            if (situacaoCadastralCNPJ != null) {
                situacaoCadastralCNPJ.delete();
            }
        } else if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
            throw new AmbienteIndisponivelException();
        } else if (CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
            throw new ParametrosInformadosNaoInformadosException();
        } else if (CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
            throw new UsuarioSemPermissaoDeAcessoException();
        } else if (CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
            throw new NenhumRegistroEncontradoException();
        } else if (retornoMensagem != null && !retornoMensagem.contains("Sucesso")) {
            throw new ErroGenericoServidorException(retornoMensagem);
        }

        return true;
    }

    /**
     * Posts the lookup to "/auth" with tokenAuth and the FCM registration id. The captcha token
     * and answer are sent only when non-null, so a first call can pass null for both. On OK it
     * fills a new object from the reply and refreshes the stored row only if the CNPJ is already
     * stored. ERRO_06 throws ExibirCaptchaException carrying the captcha image, token and letras
     * from the reply, so a later call can send the answer through respostaCaptcha.
     */
    public static SituacaoCadastralCNPJ obterSituacaoCadastral(String numeroCNPJ, String tokenAuth, String tokenCaptcha, String respostaCaptcha) {

        ConsultaCNPJResult objRetorno;

        try {
            ConsultaCNPJParam parametro = new ConsultaCNPJParam();
            parametro.cnpj = numeroCNPJ;
            parametro.tokenAuth = tokenAuth;
            parametro.idDispositivo = FCM.getRegistrationId();
            if (tokenCaptcha != null) {
                parametro.token = tokenCaptcha;
            }
            if (respostaCaptcha != null) {
                parametro.resposta = respostaCaptcha;
            }

            // Unlike the follow methods, this header is built without the cnpj+device token and
            // without a content type.
            HeaderPadrao headerPadrao = new HeaderPadrao(Constantes.NOME_APP, Constantes.VERSAO, Constantes.DISPOSITIVO, Constantes.VERSAO_APP);

            // Any exception here, from networking or from reading the reply, is printed and
            // replaced by AmbienteIndisponivelException.
            objRetorno = URLConnectionUtil.doPost(Constantes.SERVICOS_RFB_REST_BASE_URL + Constantes.SERVICO_CONSULTA_CNPJ_REST + "/auth", headerPadrao, parametro, ConsultaCNPJResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AmbienteIndisponivelException();
        }

        // The object is filled only on the OK branch; when the code is unknown and the message is
        // null or contains "Sucesso", it is returned with every field still null.
        SituacaoCadastralCNPJ objSituacaoCadastral = new SituacaoCadastralCNPJ();

        if (objRetorno == null) {
            throw new AmbienteIndisponivelException();
        }

        String codigoRetorno = objRetorno.codigoRetorno;
        String retornoMensagem = objRetorno.mensagemRetorno;

        if ((codigoRetorno != null) && (codigoRetorno.equals(CodigoRetorno.OK.getValue()))) {
            objSituacaoCadastral.cnpj = numeroCNPJ;
            objSituacaoCadastral.nomeEmpresarial = objRetorno.nomeEmpresarial;
            objSituacaoCadastral.situacaoCadastral = objRetorno.situacaoCadastral;
            objSituacaoCadastral.codigoSituacao = objRetorno.codigoSituacao;
            objSituacaoCadastral.nomeFantasia = objRetorno.nomeFantasia;
            objSituacaoCadastral.matrizFilial = objRetorno.matrizFilial;
            objSituacaoCadastral.naturezaJuridica = objRetorno.naturezaJuridica;
            objSituacaoCadastral.cnaeprincipal = objRetorno.cnaeprincipal;
            objSituacaoCadastral.cnaesecundaria = objRetorno.cnaesecundaria;
            objSituacaoCadastral.dataAbertura = objRetorno.dataAbertura;
            objSituacaoCadastral.dataSituacaoCadastral = objRetorno.dataSituacaoCadastral;
            objSituacaoCadastral.endereco = objRetorno.endereco;
            objSituacaoCadastral.logradouro = objRetorno.logradouro;
            objSituacaoCadastral.cep = objRetorno.cep;
            objSituacaoCadastral.municipio = objRetorno.municipio;
            objSituacaoCadastral.numero = objRetorno.numero;
            objSituacaoCadastral.complemento = objRetorno.complemento;
            objSituacaoCadastral.bairro = objRetorno.bairro;
            objSituacaoCadastral.uf = objRetorno.uf;
            objSituacaoCadastral.telefones = objRetorno.telefones;
            objSituacaoCadastral.motivoSituacaoCadastral = objRetorno.motivoSituacaoCadastral;
            objSituacaoCadastral.enteFederativo = objRetorno.enteFederativo;
            objSituacaoCadastral.correioEletronico = objRetorno.correioEletronico;
            objSituacaoCadastral.capitalSocial = objRetorno.capitalSocial;
            objSituacaoCadastral.situacaoEspecial = objRetorno.situacaoEspecial;
            objSituacaoCadastral.dataSituacaoEspecial = objRetorno.dataSituacaoEspecial;
            objSituacaoCadastral.quadroSocietario = objRetorno.quadroSocietario;
            objSituacaoCadastral.mensagemQuadroSocietario = objRetorno.mensagemQuadroSocietario;
            objSituacaoCadastral.data = objRetorno.dataConsulta;
            objSituacaoCadastral.hora = objRetorno.horaConsulta;
            // A fresh lookup starts as read and not followed; the stored row can override
            // acompanhamento below.
            objSituacaoCadastral.naoLido = 0;
            objSituacaoCadastral.acompanhamento = 0;
            objSituacaoCadastral.local = "Brasília-DF";

            try {
                // SimpleDateFormat is built per call; on a malformed date or time the exception is
                // printed and dataConsulta stays null, while the lookup still succeeds.
                objSituacaoCadastral.dataConsulta = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).
                        parse(objSituacaoCadastral.data + " " + objSituacaoCadastral.hora);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only a CNPJ that already has a row is saved; its _id, acompanhamento and comprovante
            // are carried over so the refresh keeps the follow flag and the saved image path.
            SituacaoCadastralCNPJ situacaoCadastralCNPJ = obterAcompanhado(numeroCNPJ);

            if (situacaoCadastralCNPJ != null) {
                objSituacaoCadastral._id = situacaoCadastralCNPJ._id;
                objSituacaoCadastral.acompanhamento = situacaoCadastralCNPJ.acompanhamento;
                objSituacaoCadastral.comprovante = situacaoCadastralCNPJ.comprovante;
                objSituacaoCadastral.save();
            }
        } else if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
            throw new AmbienteIndisponivelException();
        } else if (CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
            throw new ParametrosInformadosNaoInformadosException();
        } else if (CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
            throw new UsuarioSemPermissaoDeAcessoException();
        } else if (CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
            throw new NenhumRegistroEncontradoException();
        } else if (CodigoRetorno.ERRO_06.getValue().equals(codigoRetorno))  {
            // The captcha object passes the reply's image data, token and letras up to whoever
            // handles ExibirCaptchaException.
            Captcha captcha = new Captcha();
            captcha.captcha = objRetorno.captcha;
            captcha.token = objRetorno.token;
            captcha.letras = objRetorno.letras;

            throw new ExibirCaptchaException(captcha);
        } else if (retornoMensagem != null && !retornoMensagem.contains("Sucesso")) {
            throw new ErroGenericoServidorException(retornoMensagem);
        }


        return objSituacaoCadastral;
    }

    // Scale in percent, relative to a 720px-wide layout
    private static int getScale(Context context){

        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Width over 720 times 100: a 1080-pixel display gives 150, and a 480-pixel display gives
        // 66.67, which intValue truncates to 66.
        Double val = ((double)display.getWidth() / (double)720) * 100;


        return val.intValue();

    }

    /**
     * Fills the HTML asset with the object's data, loads it into the given WebView, and once
     * loading reaches 100 percent captures the page as a PNG one second later. It then adds the
     * PNG to the gallery, stores its path on the followed row and opens the viewer. The dialog is
     * hidden in a finally block, after success or failure. The activity supplies the display width
     * used for scaling; the application context is used for assets, toasts and the gallery.
     */
    public static void gerarImagem(final WebView webView, final Dialog dialog, final Activity activity,
                              final SituacaoCadastralCNPJ objSituacaoCadastralCNPJ) {

        final Context context = PessoaJuridicaApplication.getContext();

        webView.setVisibility(View.INVISIBLE);

        webView.setWebChromeClient(new WebChromeClient() {
            // Checked when each delayed task runs, so if progress reports 100 more than once, only
            // the first queued task writes the file and hides the dialog.
            boolean firstRun = true;

            @Override
            public void onProgressChanged(final WebView view, int progress) {
                if (progress == 100) {
                    view.setPadding(0, 0, 0, 0);
                    // Sets the zoom in percent so a page laid out for 720 pixels fits the current
                    // display width.
                    view.setInitialScale(getScale(activity));
                    // postDelayed runs the capture on the view's UI thread 1000 ms after the load
                    // reports completion.
                    view.postDelayed(() -> {
                        if (firstRun) {
                            try {
                                Picture picture = view.capturePicture();
                                // The bitmap matches the captured picture's size at 4 bytes per
                                // pixel, so a 720 by 2000 page takes 5,760,000 bytes.
                                Bitmap imageBitmap = Bitmap.createBitmap(picture.getWidth(),
                                        picture.getHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(imageBitmap);
                                picture.draw(canvas);

                                // The name depends only on the CNPJ, so each new image for the
                                // same CNPJ gets the same file name.
                                File fileImage = ImageUtil.getOutputMediaFile(1, "appCNPJ", "Situacao_Cadastral_" + objSituacaoCadastralCNPJ.cnpj + ".png");

                                FileOutputStream fos = new FileOutputStream(fileImage);
                                imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.close();

                                ImageUtil.adicionarNaGaleria(context, Uri.fromFile(fileImage));

                                Toast.makeText(context, "Imagem gerada com sucesso!", Toast.LENGTH_SHORT).show();

                                // Runs after the PNG is written; comprovante is recorded only for
                                // a CNPJ with a stored row, and that save writes this object's
                                // stored fields over the row.
                                SituacaoCadastralCNPJ situacaoCadastralCNPJ = obterAcompanhado(objSituacaoCadastralCNPJ.cnpj);

                                if (fileImage != null) {
                                    if (situacaoCadastralCNPJ != null) {
                                        objSituacaoCadastralCNPJ._id = situacaoCadastralCNPJ._id;
                                        objSituacaoCadastralCNPJ.comprovante = fileImage.getPath();
                                        objSituacaoCadastralCNPJ.save();
                                    }
                                    // The viewer opens whether or not the CNPJ is stored locally.
                                    SituacaoCadastralCNPJ.visualizarComprovante(activity, fileImage.getPath());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                dialog.hide();
                            }
                            firstRun = false;
                        }
                    }, 1000);

                }
            }
        });

        // readLine strips line endings, so kept lines are joined with no separator, and blank or
        // whitespace-only lines are dropped; an IOException leaves whatever was read so far,
        // possibly an empty string.
        String resultadoHTML = "";

        try {

            InputStream ims = context.getAssets().open("situacao_cadastral.html");

            // No charset is given, so the template is decoded with the platform default.
            BufferedReader br = new BufferedReader(new InputStreamReader(ims));

            String linha = br.readLine();

            while (linha != null) {
                if (!linha.trim().equals("")) {
                    resultadoHTML += linha;
                }
                linha = br.readLine();
            }

            br.close();

            ims.close();

        } catch(IOException e){
            e.printStackTrace();
        }

        // Each placeholder #NAME# is replaced at every occurrence; verificaNulo turns a null field
        // into an empty string so replace never receives null.
        resultadoHTML = resultadoHTML.replace("#CNPJ#", verificaNulo(CNPJ.formatar(objSituacaoCadastralCNPJ.cnpj)));
        resultadoHTML = resultadoHTML.replace("#NOME_EMPRESARIAL#", verificaNulo(objSituacaoCadastralCNPJ.nomeEmpresarial));
        resultadoHTML = resultadoHTML.replace("#NOME_FANTASIA#", verificaNulo(objSituacaoCadastralCNPJ.nomeFantasia));
        resultadoHTML = resultadoHTML.replace("#LOGRADOURO#", verificaNulo(objSituacaoCadastralCNPJ.logradouro));
        resultadoHTML = resultadoHTML.replace("#COMPLEMENTO#", verificaNulo(objSituacaoCadastralCNPJ.complemento));
        resultadoHTML = resultadoHTML.replace("#NUMERO#", verificaNulo(objSituacaoCadastralCNPJ.numero));
        resultadoHTML = resultadoHTML.replace("#CEP#", verificaNulo(CEP.formatar(objSituacaoCadastralCNPJ.cep)));
        resultadoHTML = resultadoHTML.replace("#BAIRRO#", verificaNulo(objSituacaoCadastralCNPJ.bairro));
        resultadoHTML = resultadoHTML.replace("#MUNICIPIO#", verificaNulo(objSituacaoCadastralCNPJ.municipio));
        resultadoHTML = resultadoHTML.replace("#UF#", verificaNulo(objSituacaoCadastralCNPJ.uf));
        resultadoHTML = resultadoHTML.replace("#SITUACAO_CADASTRAL#", verificaNulo(objSituacaoCadastralCNPJ.situacaoCadastral));
        resultadoHTML = resultadoHTML.replace("#DATA_SITUACAO_CADASTRAL#", verificaNulo(objSituacaoCadastralCNPJ.dataSituacaoCadastral));
        resultadoHTML = resultadoHTML.replace("#DESCRICAO_NATUREZA_JURIDICA#", verificaNulo(objSituacaoCadastralCNPJ.naturezaJuridica));
        resultadoHTML = resultadoHTML.replace("#TIPO_ESTABELECIMENTO#", verificaNulo(objSituacaoCadastralCNPJ.matrizFilial));
        resultadoHTML = resultadoHTML.replace("#DATA_ABERTURA#", verificaNulo(objSituacaoCadastralCNPJ.dataAbertura));
        resultadoHTML = resultadoHTML.replace("#DATA_EMISSAO#", verificaNulo(objSituacaoCadastralCNPJ.data));
        resultadoHTML = resultadoHTML.replace("#HORARIO_EMISSAO#", verificaNulo(objSituacaoCadastralCNPJ.hora));
        resultadoHTML = resultadoHTML.replace("#DESCRICAO_ATIVIDADE_PRINCIPAL#", verificaNulo(objSituacaoCadastralCNPJ.cnaeprincipal));

        // Secondary activities are joined with <br/>, so ["A","B"] becomes "A<br/>B"; a null or
        // empty list shows "Não Informada".
        if (objSituacaoCadastralCNPJ.cnaesecundaria != null && objSituacaoCadastralCNPJ.cnaesecundaria.size() > 0) {
            StringBuilder atividades = new StringBuilder();
            for (String atividadeSecundaria : objSituacaoCadastralCNPJ.cnaesecundaria) {
                if (atividades.length() > 0) {
                    atividades.append("<br/>");
                }
                atividades.append(atividadeSecundaria);
            }
            resultadoHTML = resultadoHTML.replace("#DESCRICAO_ATIVIDADE_SECUNDARIA#", atividades.toString());
        } else {
            resultadoHTML = resultadoHTML.replace("#DESCRICAO_ATIVIDADE_SECUNDARIA#", "Não Informada");
        }

        // Each phone is formatted and the results joined with " / "; a null or empty list shows
        // "********".
        if (objSituacaoCadastralCNPJ.telefones != null && objSituacaoCadastralCNPJ.telefones.size() > 0) {
            StringBuilder telefones = new StringBuilder();
            for (String telefone : objSituacaoCadastralCNPJ.telefones) {
                if (telefones.length() > 0) {
                    telefones.append(" / ");
                }
                telefones.append(Telefone.formatar(telefone));
            }
            resultadoHTML = resultadoHTML.replace("#TELEFONE#", telefones.toString());
        } else {
            resultadoHTML = resultadoHTML.replace("#TELEFONE#", "********");
        }

        // An empty or null e-mail and an empty or null ente federativo both show "********".
        resultadoHTML = resultadoHTML.replace("#ENDERECO_ELETRONICO#", verificaNulo(("".equals(objSituacaoCadastralCNPJ.correioEletronico)) ? null : objSituacaoCadastralCNPJ.correioEletronico, "********"));
        resultadoHTML = resultadoHTML.replace("#ENTE_FEDERATIVO#", verificaNulo((!"".equals(objSituacaoCadastralCNPJ.enteFederativo)) ? objSituacaoCadastralCNPJ.enteFederativo : null, "********"));
        resultadoHTML = resultadoHTML.replace("#MOTIVO_SITUACAO_CADASTRAL#", verificaNulo(objSituacaoCadastralCNPJ.motivoSituacaoCadastral));
        // Here only null becomes "********"; an empty string stays empty.
        resultadoHTML = resultadoHTML.replace("#SITUACAO_ESPECIAL#", verificaNulo(objSituacaoCadastralCNPJ.situacaoEspecial, "********"));
        resultadoHTML = resultadoHTML.replace("#DATA_SITUACAO_ESPECIAL#", verificaNulo(objSituacaoCadastralCNPJ.dataSituacaoEspecial, "********"));

        // Conversion runs on the whole page after every substitution, so it also covers the fixed
        // template text.
        resultadoHTML = Strings.converterParaElementosHTMLEspeciais(resultadoHTML);

        // The asset base URL lets relative references in the template resolve against the app's
        // assets; the view is set to GONE right after, and the capture is driven by the progress
        // callback set above.
        webView.loadDataWithBaseURL("file:///android_asset/", resultadoHTML, "text/html", "iso-8859-1", null);
        webView.setVisibility(View.GONE);

    }

    private static String verificaNulo(String valor) {
        return verificaNulo(valor, "");
    }

    /**
     * Only null is replaced by the default; an empty string passes through unchanged.
     */
    private static String verificaNulo(String valor, String valorPadrao) {
        return valor == null ? valorPadrao : valor;
    }

    /**
     * Opens ImageViewActivity with the path in the "filePath" extra; if starting it throws, a
     * toast shows R.string.erroAbrirComprovante and the exception is printed.
     */
    public static void visualizarComprovante(Context context, String fileName) {
        try {
            Intent intent = new Intent(context, ImageViewActivity.class);
            intent.putExtra("filePath", fileName);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context,
                    context.getString(R.string.erroAbrirComprovante),
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }
}
