/*
 * Serves as the launch screen and routes the user according to the extras it is started with.
 * After blocking problematic emulators, recording the analytics hint and refreshing the push token
 * when an FCM id exists, it takes one of three paths. A non-empty cnpj extra runs the CNPJ status
 * lookup and then the Simples Nacional lookup before opening CNPJActivity. A non-empty recibo plus
 * identificacao runs the request lookup and opens ConsultaSolicitacaoActivity. Otherwise it
 * obtains storage permissions where needed and calls PessoaJuridicaApplication.initDatabase with
 * this activity. The Simples result passes between the chained tasks in flagSimplesNacional and
 * mensagemSimples, and run() opens DashboardActivity.
 */
package br.gov.miterio.receita.pessoajuridica.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.model.ConsultaSolicitacao;
import br.gov.miterio.receita.pessoajuridica.model.SimplesNacional;
import br.gov.miterio.receita.pessoajuridica.model.SituacaoCadastralCNPJ;
import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;
import br.gov.miterio.receita.pessoajuridica.ui.task.AtualizarTokenTask;
import br.gov.miterio.receita.pessoajuridica.ui.task.ConsultaSimplesNacionalTask;
import br.gov.miterio.receita.pessoajuridica.ui.task.ConsultaSituacaoCNPJTask;
import br.gov.miterio.receita.pessoajuridica.ui.task.ConsultaSolicitacaoTask;
import br.gov.miterio.receita.pessoajuridica.ui.task.ObterTokenTask;
import br.gov.miterio.receita.pessoajuridica.util.Analytics;
import br.gov.miterio.receita.pessoajuridica.util.FCM;
import br.gov.miterio.receita.pessoajuridica.util.GCM;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.CNPJInvalidoException;
import br.gov.miterio.receita.rfb.exception.CNPJNaoInformadoException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.util.PermissionUtil;
import br.gov.miterio.receita.rfb.util.RFBSecurity;
import br.gov.miterio.receita.rfb.util.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link AppCompatActivity} com Splash do aplicativo.
 *
 */
public class SplashActivity extends AppCompatActivity implements Runnable {

    /**
     * Extras read in onCreate; they stay null when the activity starts without extras.
     */
    private String cnpj, recibo, identificacao;
    /**
     * Message sent with the Simples Nacional result: either the not-optant text or the text chosen
     * by tratarExcecaoSimples; it is not assigned when a result object arrives.
     */
    private String mensagemSimples;
    /**
     * Simples Nacional outcome passed to CNPJActivity: 0 when the lookup failed, 1 when it
     * returned null (not optant), 2 when it returned an object. For example, a NoNetworkException
     * gives flag 0 with the no-connection message.
     */
    private int flagSimplesNacional = 0;

    private final static String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        RFBSecurity.bloquearEmuladorProblematico(this);

        Analytics analytics = new Analytics(this);
        analytics.setScreenHint("Splash");

        // The token refresh is started only when an FCM registration id is present, before routing
        // on the extras.
        if (Strings.isNotEmpty(FCM.getRegistrationId())) {
            atualizarToken();
        }

        if (getIntent().getExtras() != null) {
            cnpj = getIntent().getExtras().getString("cnpj");
            recibo = getIntent().getExtras().getString("recibo");
            identificacao = getIntent().getExtras().getString("identificacao");
        }

        // A non-empty cnpj takes precedence over recibo and identificacao; the request lookup
        // needs both of those to be non-empty, and when neither path applies the app falls through
        // to database setup.
        if (cnpj != null && !cnpj.equals("")) {
            ConsultaSituacaoCNPJTask task = consultaSituacaoCNPJTask();
            task.setCnpj(cnpj);
            task.execute();
        } else if (recibo != null && !recibo.equals("") && identificacao != null && !identificacao.equals("")) {
            ConsultaSolicitacaoTask task = consultaSolicitacaoTask();
            task.setIdentificacao(identificacao);
            task.setRecibo(recibo);
            task.execute();
        } else {
            // Runtime permission requests exist only from Android 6.0 (API 23); on older versions
            // the permissions come with installation, so setup proceeds at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissions();
            } else {
                PessoaJuridicaApplication.initDatabase(true, this);
            }
        }
    }

    private void checkPermissions() {
        List<String> permissions = new ArrayList<>();

        String[] permissionArray = PessoaJuridicaApplication.getStoragePermissions();
        for (String s: permissionArray) {
            PermissionUtil.addPermission(this, permissions, s);
        }

        // Request code 195 must match the check in onRequestPermissionsResult, which is where
        // setup resumes after the user answers.
        if (permissions.size() > 0) {
            // Solicita as permissões de armazenamento em tempo de execução.
            requestPermissions(permissions.toArray(new String[permissions.size()]), 195);
        } else {
            // Já tem permissões.
            PessoaJuridicaApplication.initDatabase(true, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull @SuppressWarnings("unused") int[] grantResults) {

        // initDatabase runs for request 195 whatever the user granted, so setup continues even
        // when storage access is refused.
        if (requestCode == 195) {
            if (PermissionUtil.hasPermissions(this, PessoaJuridicaApplication.getStoragePermissions())) {
                // Permissões concedidas.
            }

            PessoaJuridicaApplication.initDatabase(true, this);
        }

    }

    private void atualizarToken() {
        // ObterTokenTask always runs; AtualizarTokenTask also runs only when the GCM registration
        // id is non-empty.
        new ObterTokenTask(this).execute();

        if (!GCM.getRegistrationId().equals("")) {
            new AtualizarTokenTask(this).execute();
        }
    }

    private ConsultaSituacaoCNPJTask consultaSituacaoCNPJTask() {
        return new ConsultaSituacaoCNPJTask(this) {

            @Override
            protected void onPostExecute(final SituacaoCadastralCNPJ situacaoCadastralCNPJ) {
                // A null status result ends the chain here, so no further screen is opened from
                // this path.
                if (situacaoCadastralCNPJ == null)
                    return;

                ConsultaSimplesNacionalTask task = consultaSimplesNacionalTask(situacaoCadastralCNPJ);
                // The Simples query reuses the cnpj extra, and the status result is kept in the
                // closure, so both results reach CNPJActivity together.
                task.setCnpj(SplashActivity.this.cnpj);
                task.execute();
            }
        };
    }

    private ConsultaSimplesNacionalTask consultaSimplesNacionalTask(final SituacaoCadastralCNPJ situacaoCadastralCNPJ) {
        return new ConsultaSimplesNacionalTask(this) {
            @Override
            protected void onPostExecute(final SimplesNacional simplesNacional) {
                // exception is the failure recorded by the task; detalharConsultaCNPJ is called on
                // every branch, so CNPJActivity opens even when the Simples lookup failed.
                if (exception != null) {
                    flagSimplesNacional = 0;
                    tratarExcecaoSimples(exception);
                } else {
                    if(simplesNacional == null){
                        flagSimplesNacional = 1;
                        mensagemSimples = getString(R.string.cnpjNaoOptante);
                    }else{
                        flagSimplesNacional = 2;
                    }
                }
                detalharConsultaCNPJ(situacaoCadastralCNPJ, simplesNacional);
            }
        };
    }

    private ConsultaSolicitacaoTask consultaSolicitacaoTask() {
        return new ConsultaSolicitacaoTask(this) {

            @Override
            protected void onPostExecute(ConsultaSolicitacao consultaSolicitacao) {
                // A null request result stops here without opening a screen.
                if (consultaSolicitacao == null)
                    return;
                detalharConsultaSolicitacao(consultaSolicitacao);
            }
        };
    }

    private void detalharConsultaCNPJ(SituacaoCadastralCNPJ situacaoCNPJ, SimplesNacional simplesNacional) {
        Intent intent = new Intent(getApplicationContext(), CNPJActivity.class);
        intent.putExtra("cnpj", situacaoCNPJ);
        intent.putExtra("flagSimplesNacional", flagSimplesNacional);
        intent.putExtra("mensagemSimples", mensagemSimples);
        intent.putExtra("objSimples", simplesNacional);
        // The extras carry the status, the Simples flag, message and object, and notification set
        // to true; finish then drops the splash from the back stack.
        intent.putExtra("notification", true);
        startActivity(intent);
        finish();
    }

    private void detalharConsultaSolicitacao(ConsultaSolicitacao item) {
        Intent intent = new Intent(getApplicationContext(), ConsultaSolicitacaoActivity.class);
        intent.putExtra("solicitacao", item);
        intent.putExtra("notification", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void run() {
        // Opens the dashboard and finishes the splash so it is not kept in the back stack.
        Intent intent = new Intent(this, DashboardActivity.class);
        startActivity(intent);
        finish();
    }

    public void tratarExcecaoSimples(Exception exception) {
        // Maps the Simples lookup failure to the message stored in mensagemSimples; a generic
        // server error keeps the server's own message, and any unlisted exception gets the
        // unexpected-error text.
        if (exception instanceof AmbienteIndisponivelException)
            mensagemSimples = getString(R.string.Erro99);
        else if (exception instanceof NenhumRegistroEncontradoException)
            mensagemSimples = getString(R.string.cnpjNaoConsta);
        else if (exception instanceof ParametrosInformadosNaoInformadosException)
            mensagemSimples = getString(R.string.Erro01);
        else if (exception instanceof UsuarioSemPermissaoDeAcessoException)
            mensagemSimples = getString(R.string.Erro02);
        else if (exception instanceof NoNetworkException)
            mensagemSimples = getString(R.string.erroSemConexao);
        else if (exception instanceof TimeoutException)
            mensagemSimples = getString(R.string.erroTimeout);
        else if (exception instanceof CNPJInvalidoException)
            mensagemSimples = getString(R.string.cnpjInvalido);
        else if (exception instanceof CNPJNaoInformadoException)
            mensagemSimples = getString(R.string.cnpjNaoInformado);
        else if (exception instanceof ErroGenericoServidorException)
            mensagemSimples = exception.getMessage();
        else
            mensagemSimples = getString(R.string.erroNaoPrevisto);
    }

}
