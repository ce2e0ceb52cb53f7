/*
 * Runs a CNPJ lookup screen that also lists the CNPJs being followed. A search first checks the
 * typed number locally. It then runs a token task and holds the progress dialog for at least two
 * seconds before querying the registration status. A captcha challenge sends the user to
 * CaptchaActivity, and the query resumes in onActivityResult. A successful status result is kept
 * in objCnpj and starts the Simples Nacional query, whose outcome sets flagSimplesNacional and
 * mensagemSimples before CNPJActivity opens with all of them as extras. The history list loads in
 * the background through updateData, fills the field when tapped and offers swipe-to-delete behind
 * a confirmation dialog.
 */
package br.gov.miterio.receita.pessoajuridica.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.captcha.ui.task.CaptchaTask;
import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.exception.ExibirCaptchaException;
import br.gov.miterio.receita.pessoajuridica.model.Captcha;
import br.gov.miterio.receita.pessoajuridica.model.SimplesNacional;
import br.gov.miterio.receita.pessoajuridica.model.SituacaoCadastralCNPJ;
import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;
import br.gov.miterio.receita.pessoajuridica.ui.adapter.HistoricoCNPJAdapter;
import br.gov.miterio.receita.pessoajuridica.ui.task.ConsultaSimplesNacionalTask;
import br.gov.miterio.receita.pessoajuridica.ui.task.ConsultaSituacaoCNPJTask;
import br.gov.miterio.receita.pessoajuridica.ui.task.DesregistrarAcompanharCNPJTask;
import br.gov.miterio.receita.pessoajuridica.ui.task.ObterTokenTask;
import br.gov.miterio.receita.pessoajuridica.util.Analytics;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.CNPJInvalidoException;
import br.gov.miterio.receita.rfb.exception.CNPJNaoInformadoException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.ui.activity.RFBListActivity;
import br.gov.miterio.receita.rfb.ui.widget.CNPJEditText;
import br.gov.miterio.receita.rfb.util.RFBSecurity;
import br.gov.miterio.receita.rfb.util.Validador;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class HistoricoCNPJActivity extends RFBListActivity<SituacaoCadastralCNPJ> {

    private static final String TAG = "HistoricoCNPJActivity";
    private CNPJEditText edittextCnpj;
    private ImageButton buttonPesquisar;
    private Captcha captcha;
    private SimplesNacional objSimples;
    /**
     * Outcome code of the last Simples Nacional query, sent to CNPJActivity. It is 0 when the
     * query raised an exception, 1 when it returned null (mensagemSimples then holds the
     * not-opting text) and 2 when it returned data, which is then in objSimples.
     */
    public int flagSimplesNacional = 0;
    /**
     * Result of the last successful status query. consultaSimplesNacional and startCNPJActivity
     * both read it, so it must be set before either of them runs.
     */
    private SituacaoCadastralCNPJ objCnpj;
    /**
     * Text for the Simples Nacional part of the result. tratarExcecaoSimples sets it when the
     * query fails, and it is set to cnpjNaoOptante when the query returns null.
     */
    private String mensagemSimples;
    private String cnpjNaoOptante;
    protected ProgressBar progressBar;
    private String alertDialogTitle;
    private String alertDialogButtonPositive;
    private String alertDialogHistoricoMessage;
    private String alertDialogSimButton;
    private String alertDialogNaoButton;
    private String alertDialogInfoCNPJTitle;
    private String alertDialogInfoCNPJMessage;
    private String cnpjErro99;
    private String erro01;
    private String erro02;
    private String erroNaoPrevisto;
    private String cnpjNaoConsta;
    private String erroSemConexao;
    private String erroTimeout;
    private String cnpjInvalido;
    private String cnpjNaoInformado;
    private String hintCnpj;

    private SwipeMenuListView listaHistorico;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale manager before anything else is attached, so
        // every getString call in loadScreenObjects resolves in the selected locale.
        super.attachBaseContext(PessoaJuridicaApplication.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_historico_cnpj);

        RFBSecurity.verificarAcessoIndevido(this);

        // Order matters here. Views are looked up and strings loaded before initLayout uses
        // hintCnpj, and the list view must exist before the click and swipe listeners are put on
        // it.
        initToolBar();
        loadScreenObjects();
        initLayout();
        initListView();
        initListeners();
        initSwipeActions();

        new Analytics(this).setScreenHint("Consulta CNPJ");
    }

    @Override
    protected void initToolBar() {
        this.toolBar = findViewById(R.id.myToolBar);
        setSupportActionBar(this.toolBar);
        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // The back arrow goes through onBackPressed, so a screen opened from a notification
        // returns to the dashboard either way.
        toolBar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void loadScreenObjects() {
        progressBar = findViewById(R.id.progress);
        listaHistorico = (SwipeMenuListView) findViewById(R.id.listview_historico_cnpj);
        edittextCnpj = (CNPJEditText) findViewById(R.id.edittext_cnpj);
        buttonPesquisar = (ImageButton) findViewById(R.id.button_pesquisar);

        alertDialogTitle = getString(R.string.alertDialogTitle);
        alertDialogHistoricoMessage = getString(R.string.alertActionModeDeleteMessage);
        alertDialogButtonPositive = getString(R.string.alertDialogButtonPositive);
        alertDialogNaoButton = getString(R.string.alertDialogNaoButton);
        alertDialogSimButton = getString(R.string.alertDialogSimButton);
        alertDialogInfoCNPJTitle = getString(R.string.ajuda_consulta_cnpj_titulo);
        alertDialogInfoCNPJMessage = getString(R.string.ajuda_consulta_cnpj_texto);
        cnpjNaoOptante = getString(R.string.cnpjNaoOptante);

        cnpjErro99 = getString(R.string.Erro99);
        erro01 = getString(R.string.Erro01);
        erro02 = getString(R.string.Erro02);
        cnpjNaoConsta = getString(R.string.cnpjNaoConsta);
        erroNaoPrevisto = getString(R.string.erroNaoPrevisto);

        erroSemConexao = getString(R.string.erroSemConexao);
        erroTimeout = getString(R.string.erroTimeout);

        cnpjInvalido = getString(R.string.cnpjInvalido);
        cnpjNaoInformado = getString(R.string.cnpjNaoInformado);

        hintCnpj = getString(R.string.edittext_hint_cnpj);
    }

    private void initLayout() {
        // Builds the shared progress dialog once and hides it straight away. Later steps only call
        // show and hide on this instance rather than creating new dialogs.
        dialog = ProgressDialog.show(this, "Informação", "Processando...", true);
        dialog.hide();

        // Gives the keyboard a search key, which the editor listener in initListeners treats the
        // same as pressing the search button.
        edittextCnpj.getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        edittextCnpj.getEditText().setHint(hintCnpj);
        edittextCnpj.getEditText().setTextColor(Color.BLACK);
    }

    private void consultaSimplesNacional() {

        // Needs objCnpj to be non-null. This method is only reached from the success branch of the
        // status query.
        ConsultaSimplesNacionalTask task = simplesTask();
        task.setCnpj(objCnpj.cnpj);
        task.execute();
    }

    public ConsultaSimplesNacionalTask simplesTask() {
        return new ConsultaSimplesNacionalTask(this) {

            @Override
            protected void onPostExecute(SimplesNacional result) {

                // Flag 0 combined with a message from tratarExcecaoSimples tells CNPJActivity that
                // the Simples part failed, while the status result still goes through.
                if (exception != null) {
                    flagSimplesNacional = 0;
                    tratarExcecaoSimples(exception);

                } else {

                    objSimples = result;

                    if (objSimples == null) {

                        flagSimplesNacional = 1;
                        mensagemSimples = cnpjNaoOptante;

                    } else {
                        flagSimplesNacional = 2;
                    }
                }

                // Every branch ends here, so CNPJActivity opens even when the Simples query
                // failed. The failure only shows through the flag and the message.
                startCNPJActivity();
                HistoricoCNPJActivity.this.dialog.hide();
                buttonPesquisar.setClickable(true);
            }
        };
    }

    private void initListeners() {

        edittextCnpj.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            // Fires on the keyboard's search action or on an Enter key-down from a hardware
            // keyboard. Returning true consumes the event, so the editor does nothing further with
            // it.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                buttonAction();
                return true;
            }
            return false;
        });

        buttonPesquisar.setOnClickListener(v -> buttonAction());
    }

    private void buttonAction() {

        // An empty field and a number that fails Validador are both reported through tratarExcecao
        // without any network call.
        if (edittextCnpj.getEditText().getText().toString().equals("")) {

            tratarExcecao(new CNPJNaoInformadoException());

        } else if (!Validador.isCNPJValido(edittextCnpj.getEditText().getText().toString())) {

            tratarExcecao(new CNPJInvalidoException());

        } else {

            // The token is fetched first. The status query only starts after the token task
            // finishes without an exception.
            new ObterTokenTask(this, false) {
                long inicio;
                long fim;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    inicio = Calendar.getInstance().getTimeInMillis();
                    fim = 0;
                }

                @Override
                protected void onPostExecute(Void aVoid) {

                    if (exception != null) {

                        // The task's own dialog is dismissed before the error dialog is shown, so
                        // the two do not stack.
                        getDialog().dismiss();
                        tratarExcecao(exception);

                    } else {

                        // Keep the progress dialog visible for at least two seconds
                        long delay = 2000;

                        if (fim == 0) {
                            fim = Calendar.getInstance().getTimeInMillis();
                            long decorrido = fim - inicio;
                            // Example: if the token arrived 500 ms after onPreExecute, decorrido
                            // is 500 and delay is 1500. If it took 2300 ms, delay is 0 and the
                            // query starts at once.
                            delay = decorrido < 2000 ? 2000 - decorrido : 0;
                        }

                        // Hands the task's dialog over so that consultaCNPJ can dismiss it when
                        // the status query completes.
                        new Handler().postDelayed(() -> consultaCNPJ(getDialog()), delay);
                    }
                }
            }.execute();
        }
    }

    private void consultaCNPJ(ProgressDialog progressDialog) {
        // Overload for a first attempt, when there is no captcha token or answer yet.
        consultaCNPJ(null, null, progressDialog);
    }

    /**
     * Also called from onActivityResult with the captcha token, the answer and a null dialog. That
     * is why the dialog is checked for null before it is dismissed.
     */
    private void consultaCNPJ(String token, String resposta, final ProgressDialog progressDialog) {

        ConsultaSituacaoCNPJTask task = new ConsultaSituacaoCNPJTask(this) {

            @Override
            protected void onPreExecute() {

                // Disables the search button and hides the keyboard while the query runs, so the
                // button cannot start a second query at the same time.
                buttonPesquisar.setClickable(false);
                inputMethodManager.hideSoftInputFromWindow(edittextCnpj.getWindowToken(), 0);
            }

            @Override
            protected void onPostExecute(SituacaoCadastralCNPJ situacaoCadastralCNPJ) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                buttonPesquisar.setClickable(true);
                buttonPesquisar.setBackgroundResource(android.R.color.transparent);

                if (exception != null) {

                    // A captcha challenge is not shown as an error. The captcha is serialized to
                    // JSON, CaptchaActivity opens with request code 1, and the query continues in
                    // onActivityResult.
                    if (exception instanceof ExibirCaptchaException) {
                        captcha = ((ExibirCaptchaException) exception).captcha;
                        Intent intent = new Intent(activity, CaptchaActivity.class);
                        intent.putExtra("result", new Gson().toJson(captcha));
                        startActivityForResult(intent, 1);
                    } else {
                        tratarExcecao(exception);
                    }

                } else {

                    // Stores the status before the Simples query starts, because that query's
                    // callback opens CNPJActivity with objCnpj.
                    objCnpj = situacaoCadastralCNPJ;
                    consultaSimplesNacional();
                }
            }
        };

        // Reads the CNPJ from the field when the task is built, so a retry after the captcha uses
        // whatever text the field holds at that moment.
        task.setCnpj(edittextCnpj.getEditText().getText().toString());
        task.setTokenCaptcha(token);
        task.setResposta(resposta);
        task.execute();
    }

    private void startCNPJActivity() {

        Intent intent = new Intent(this, CNPJActivity.class);

        // Sends the full status object and its id. "registros" carries the number of history rows
        // the list shows right now.
        intent.putExtra("cnpj", objCnpj);
        intent.putExtra("cnpj_id", objCnpj._id);
        intent.putExtra("registros", listaHistorico.getCount());
        intent.putExtra("flagSimplesNacional", flagSimplesNacional);
        intent.putExtra("mensagemSimples", mensagemSimples);
        intent.putExtra("objSimples", objSimples);
        // Hides the shared dialog and re-enables the button before leaving, so the screen is
        // usable again when the user comes back.
        dialog.hide();
        buttonPesquisar.setClickable(true);
        buttonPesquisar.setBackgroundResource(android.R.color.transparent);
        startActivity(intent);
    }

    private void exibirCaptcha() {
        // Asks for a fresh captcha. It is reached only when CaptchaActivity returns the reload
        // result.
        captchaTask().execute();
    }

    private CaptchaTask captchaTask() {

        return new CaptchaTask(this, false) {
            @Override
            protected void onPostExecute(String result) {

                // A non-null result is passed unchanged under the "result" key, the same key that
                // carries the JSON captcha in consultaCNPJ. A null result with no exception is
                // reported as the environment being unavailable.
                super.onPostExecute(result);

                if (exception != null) {

                    tratarExcecao(exception);

                } else if (result != null) {

                    Intent intent = new Intent(activity, CaptchaActivity.class);
                    intent.putExtra("result", result);
                    startActivityForResult(intent, 1);

                } else {

                    tratarExcecao(new AmbienteIndisponivelException());
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the result code is checked, not the request code. A reload result fetches a new
        // captcha, RESULT_OK retries the status query with the returned token and answer, and any
        // other result leaves the screen unchanged.
        if (resultCode == CaptchaActivity.RESULT_RELOAD_CAPTCHA) {

            exibirCaptcha();

        } else if (resultCode == RESULT_OK) {

            consultaCNPJ(data.getStringExtra("token"), data.getStringExtra("resposta"), null);
        }
    }

    @Override
    public void onBackPressed() {

        // When the screen was opened with the "notification" extra, going back starts
        // DashboardActivity with CLEAR_TOP and finishes this screen instead of popping the normal
        // back stack.
        if (getIntent().getBooleanExtra("notification", false)) {

            Intent intent = new Intent(this, DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        } else {

            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rfb_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.action_info) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(alertDialogInfoCNPJTitle);
            builder.setPositiveButton(alertDialogButtonPositive, null);
            // Html.fromHtml renders the markup inside the help text before it is shown as the
            // dialog message.
            builder.setMessage(Html.fromHtml(alertDialogInfoCNPJMessage));
            AlertDialog alertDialog = builder.create();
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
                // The dim flag is added, but with dimAmount set to zero the window behind the help
                // dialog is not visibly darkened.
                lp.dimAmount = 0;
                alertDialog.getWindow().setAttributes(lp);
            }
            alertDialog.show();
        }

        // Returns true for every item, including items the superclass has already handled.
        return true;
    }

    /**
     * Maps each known exception type to its localized message and shows it in a one-button dialog.
     * Only ErroGenericoServidorException shows the exception's own message text, and any unmatched
     * type gets erroNaoPrevisto.
     */
    private void tratarExcecao(Exception exception) {

        // The weak reference is read at once while the activity is still strongly held, so the
        // builder receives this activity.
        WeakReference<Context> contextWeakReference = new WeakReference<Context>(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(contextWeakReference.get());
        builder.setTitle(alertDialogTitle);

        builder.setPositiveButton(alertDialogButtonPositive, null);

        if (exception instanceof AmbienteIndisponivelException) {

            builder.setMessage(cnpjErro99);

        } else if (exception instanceof NenhumRegistroEncontradoException) {

            builder.setMessage(cnpjNaoConsta);

        } else if (exception instanceof ParametrosInformadosNaoInformadosException) {

            builder.setMessage(erro01);

        } else if (exception instanceof UsuarioSemPermissaoDeAcessoException) {

            builder.setMessage(erro02);

        } else if (exception instanceof NoNetworkException) {

            builder.setMessage(erroSemConexao);

        } else if (exception instanceof TimeoutException) {

            builder.setMessage(erroTimeout);

        } else if (exception instanceof CNPJInvalidoException) {

            builder.setMessage(cnpjInvalido);

        } else if (exception instanceof CNPJNaoInformadoException) {

            builder.setMessage(cnpjNaoInformado);

        } else if (exception instanceof ErroGenericoServidorException) {

            builder.setMessage(exception.getMessage());

        } else {

            builder.setMessage(erroNaoPrevisto);
        }

        // Skipped while the activity is finishing, because showing a dialog on a window that is
        // going away can fail with a bad-token error.
        if (!isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Uses the same type-to-message mapping as tratarExcecao but stores the text in
     * mensagemSimples instead of showing it. This way a Simples failure reaches CNPJActivity
     * without interrupting the flow.
     */
    public void tratarExcecaoSimples(Exception exception) {

        if (exception instanceof AmbienteIndisponivelException) {

            mensagemSimples = cnpjErro99;

        } else if (exception instanceof NenhumRegistroEncontradoException) {

            mensagemSimples = cnpjNaoConsta;

        } else if (exception instanceof ParametrosInformadosNaoInformadosException) {

            mensagemSimples = erro01;

        } else if (exception instanceof UsuarioSemPermissaoDeAcessoException) {

            mensagemSimples = erro02;

        } else if (exception instanceof NoNetworkException) {

            mensagemSimples = erroSemConexao;

        } else if (exception instanceof TimeoutException) {

            mensagemSimples = erroTimeout;

        } else if (exception instanceof CNPJInvalidoException) {

            mensagemSimples = cnpjInvalido;

        } else if (exception instanceof CNPJNaoInformadoException) {

            mensagemSimples = cnpjNaoInformado;

        } else if (exception instanceof ErroGenericoServidorException) {

            mensagemSimples = exception.getMessage();

        } else {

            mensagemSimples = erroNaoPrevisto;
        }
    }

    private void initListView() {
        listaHistorico.setOnItemClickListener((parent, view, position, id) -> {
            // Copies the CNPJ of the tapped row into the field. The user still has to press
            // search, and the clear button is made visible because the field now holds text.
            SituacaoCadastralCNPJ cnpj = (SituacaoCadastralCNPJ) listaHistorico.getAdapter().getItem(position);
            edittextCnpj.getEditText().setText(cnpj.cnpj);
            edittextCnpj.getClearButton().setVisibility(View.VISIBLE);
        });
    }

    private void initSwipeActions() {

        SwipeMenuCreator creator = menu -> {
            SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
            // Adds one red discard item for each row. dp2px converts 60 dp to pixels for the
            // screen density.
            item.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            item.setWidth(dp2px(60));
            item.setIcon(R.drawable.ic_action_discard);
            menu.addMenuItem(item);
        };

        listaHistorico.setMenuCreator(creator);

        listaHistorico.setOnMenuItemClickListener((position, menu, index) -> {
            // Index 0 is the only item the creator adds. Returning false lets the swipe list close
            // the menu after the click.
            if (index == 0) {
                delete(position);
            }
            return false;
        });
    }

    @Override
    protected void updateData() {

        // Loading runs on a background thread. The adapter is built there, but it is attached to
        // the list only in onPostExecute on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    listData = SituacaoCadastralCNPJ.consultarAcompanhados();

                } catch (Exception e) {
                    // If the query throws, the database is initialized again and listData keeps
                    // its earlier value. If that value is null, no new adapter is built, and any
                    // existing listAdapter is attached again in onPostExecute.
                    PessoaJuridicaApplication.initDatabase();
                }

                if (listData != null) {
                    listAdapter = new HistoricoCNPJAdapter(HistoricoCNPJActivity.this, listData);
                    listAdapter.notifyDataSetChanged();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                if (listAdapter != null) {
                    listaHistorico.setAdapter(listAdapter);
                }

                progressBar.setVisibility(View.GONE);
            }
        }.execute();
    }

    private DesregistrarAcompanharCNPJTask desregistrarCnpjTask() {

        return new DesregistrarAcompanharCNPJTask(this) {
            @Override
            protected void onPreExecute() {
                // Shows the shared progress dialog while the removal runs. It is hidden again at
                // the end of onPostExecute whatever the outcome.
                HistoricoCNPJActivity.this.dialog.show();
            }

            @Override
            protected void onPostExecute(Boolean result) {

                if (exception != null) {

                    tratarExcecao(exception);

                } else if (result) {

                    // After a successful removal, the followed list is queried again and a new
                    // adapter is built. This happens in onPostExecute, on the main thread.
                    listData = SituacaoCadastralCNPJ.consultarAcompanhados();

                    if (listData != null) {

                        listAdapter = new HistoricoCNPJAdapter(activity, listData);
                        listAdapter.notifyDataSetChanged();
                    }

                }

                // Runs on every outcome and binds either the new adapter or the existing one. A
                // failure or a false result therefore leaves the list as it was.
                listaHistorico.setAdapter(listAdapter);
                HistoricoCNPJActivity.this.dialog.hide();
            }
        };
    }

    private void delete(final int position) {

        // Asks for confirmation before anything is removed. Answering no just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alertDialogHistoricoMessage);
        builder.setTitle(alertDialogTitle);

        builder.setPositiveButton(alertDialogSimButton, (dialog, which) -> {

            DesregistrarAcompanharCNPJTask task = desregistrarCnpjTask();
            // The position from the swipe menu is resolved against listAdapter only when the user
            // confirms, so the item is looked up in the adapter in use at that moment.
            task.setCnpj(listAdapter.getItem(position));
            task.execute();
        });

        builder.setNegativeButton(alertDialogNaoButton, null);
        builder.create().show();
    }
}
