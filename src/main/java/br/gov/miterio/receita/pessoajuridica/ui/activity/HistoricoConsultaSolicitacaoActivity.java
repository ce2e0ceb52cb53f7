/*
 * Screen for looking up a request by receipt number and identification, and for keeping a
 * swipeable list of followed requests. A search first checks that both fields are non-blank. It
 * then runs ObterTokenTask under the shared progress dialog and waits until at least two seconds
 * have passed since the token request began. Next, ConsultaSolicitacaoTask runs, and on success
 * ConsultaSolicitacaoActivity opens with the result. The list is loaded by updateData from
 * ConsultaSolicitacao.consultarAcompanhados, and a swipe-delete unregisters an entry after
 * confirmation and reloads it. Every failure goes through tratarExcecao, which turns the exception
 * type into a dialog message.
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
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.exception.SolicitacaoMensagemException;
import br.gov.miterio.receita.pessoajuridica.model.ConsultaSolicitacao;
import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;
import br.gov.miterio.receita.pessoajuridica.ui.adapter.HistoricoConsultaSolicitacaoAdapter;
import br.gov.miterio.receita.pessoajuridica.ui.task.ConsultaSolicitacaoTask;
import br.gov.miterio.receita.pessoajuridica.ui.task.DesregistrarAcompanharSolicitacaoTask;
import br.gov.miterio.receita.pessoajuridica.ui.task.ObterTokenTask;
import br.gov.miterio.receita.pessoajuridica.util.Analytics;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.ui.activity.RFBListActivity;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class HistoricoConsultaSolicitacaoActivity extends RFBListActivity<ConsultaSolicitacao> {
    /**
     * Simple class name, usable as a log tag.
     */
    private static final String TAG = HistoricoConsultaSolicitacaoActivity.class.getSimpleName();

    private ImageButton buttonPesquisar;
    private EditText editTextRecibo, editTextIdentificacao;
    private SwipeMenuListView listaHistorico;

    /**
     * Dialog texts are resolved once in loadScreenObjects, after the locale has been applied in
     * attachBaseContext.
     */
    private String alertDialogButtonPositive, alertDialogTitle, alertDialogHistoricoMessage,
            alertDialogSimButton, alertDialogNaoButton, alertDialogInfoSolicitacaoTitle,
            alertDialogInfoSolicitacaoMessage;
    private String solicitacaoErro99, erro02, solicitacaoNaoEncontrada, erroNaoPrevisto,
            erroSemConexao, erroTimeout, camposPreenchidos;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen locale before it is attached, so every
        // getString call on this screen resolves in that language.
        super.attachBaseContext(PessoaJuridicaApplication.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: the views and strings must be loaded before initLayout, the listeners
        // and the swipe menu use them.
        setContentView(R.layout.activity_historico_consulta_solicitacao);
        initToolBar();
        loadScreenObjects();
        initLayout();
        initListView();
        initListeners();
        initSwipeActions();

        Analytics analytics = new Analytics(this);
        analytics.setScreenHint("Consulta Solicitação");
    }

    @Override
    protected void initToolBar() {
        // toolBar is an inherited field; the back arrow behaves like the system back, including
        // the notification case in onBackPressed.
        toolBar = (Toolbar) findViewById(R.id.myToolBar);
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolBar.setNavigationOnClickListener(view -> onBackPressed());
    }

    private void loadScreenObjects() {
        buttonPesquisar = (ImageButton) findViewById(R.id.button_pesquisar_solicitacao);
        editTextRecibo = (EditText) findViewById(R.id.edittext_recibo);
        editTextIdentificacao = (EditText) findViewById(R.id.edittext_identificacao);
        listaHistorico = (SwipeMenuListView) findViewById(R.id.listview_historico_solicitacao);

        alertDialogTitle = getString(R.string.alertDialogTitle);
        alertDialogHistoricoMessage = getString(R.string.alertActionModeDeleteMessage);
        alertDialogButtonPositive = getString(R.string.alertDialogButtonPositive);
        alertDialogNaoButton = getString(R.string.alertDialogNaoButton);
        alertDialogSimButton = getString(R.string.alertDialogSimButton);
        alertDialogInfoSolicitacaoTitle = getString(R.string.ajuda_consulta_solicitacao_titulo);
        alertDialogInfoSolicitacaoMessage = getString(R.string.ajuda_consulta_solicitacao_texto);

        solicitacaoErro99 = getString(R.string.solicitacaoErro99);
        erro02 = getString(R.string.Erro02);
        solicitacaoNaoEncontrada = getString(R.string.solicitacaoNaoEncontrada);
        erroNaoPrevisto = getString(R.string.erroNaoPrevisto);
        erroSemConexao = getString(R.string.erroSemConexao);
        erroTimeout = getString(R.string.erroTimeout);
        camposPreenchidos = getString(R.string.solicitacaoErroCampos);

    }

    private void initLayout() {
        // Creates the inherited progress dialog once and hides it at once, so the tasks below can
        // call show and hide on the same instance without building new ones.
        dialog = ProgressDialog.show(this, "Informação", "Processando...", true);
        dialog.hide();
        editTextRecibo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_extended_edittext));
        editTextIdentificacao.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_extended_edittext));
        // Only the receipt field gets filters: input is forced to upper case and capped at 10
        // characters; the identification field is left unfiltered.
        InputFilter[] filterArray = new InputFilter[2];
        filterArray[0] = new InputFilter.AllCaps();
        filterArray[1] = new InputFilter.LengthFilter(10);
        editTextRecibo.setFilters(filterArray);
    }

    /**
     * Builds a fresh query task each time, because an AsyncTask instance can be executed only
     * once; its callbacks close the flow that buttonAction starts.
     */
    private ConsultaSolicitacaoTask consultaSolicitacaoTask() {
        return new ConsultaSolicitacaoTask(this) {
            @Override
            protected void onPreExecute() {
                // Stops taps on the button from starting another query while this one runs, and
                // closes the keyboard opened from the identification field.
                buttonPesquisar.setClickable(false);
                inputMethodManager.hideSoftInputFromWindow(editTextIdentificacao.getWindowToken(), 0);
            }

            @Override
            protected void onPostExecute(ConsultaSolicitacao solicitacao) {
                if (exception != null) {
                    tratarExcecao(exception);
                } else {
                    // Passes the result, its _id and the current number of list rows to the detail
                    // screen.
                    Intent intent = new Intent(activity, ConsultaSolicitacaoActivity.class);
                    intent.putExtra("solicitacao", solicitacao);
                    intent.putExtra("solicitacao_id", solicitacao._id);
                    intent.putExtra("registros", listaHistorico.getCount());
                    startActivity(intent);
                }
                // Runs on both the error and success paths, so the dialog shown during the token
                // step is always dismissed and the button works again.
                dialog.hide();
                buttonPesquisar.setClickable(true);
                buttonPesquisar.setBackgroundResource(android.R.color.transparent);
            }
        };

    }

    private void initListeners() {
        buttonPesquisar.setOnClickListener(v -> buttonAction());
        editTextIdentificacao.setOnEditorActionListener((v, actionId, event) -> {
            // Fires on the keyboard's search action or on a hardware Enter key-down; event is null
            // for plain IME actions, hence the null check; returning true consumes the event.
            if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                buttonAction();
                return true;
            }
            return false;
        });
    }

    private void buttonAction() {
        // A field that is empty or holds only spaces in either input raises
        // ParametrosInformadosNaoInformadosException, which tratarExcecao shows as the "fields
        // required" message, and no network call is made.
        if (editTextIdentificacao.getText().toString().trim().equalsIgnoreCase("") ||
                editTextRecibo.getText().toString().trim().equalsIgnoreCase("")) {
            tratarExcecao(new ParametrosInformadosNaoInformadosException());
        } else {
            new ObterTokenTask(this) {
                // Per-task timestamps in milliseconds, used to work out how much of the two-second
                // minimum is left.
                long inicio;
                long fim;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The dialog stays visible from here until the query task's onPostExecute
                    // hides it, or until the error branch below does.
                    HistoricoConsultaSolicitacaoActivity.this.dialog.show();
                    inicio = Calendar.getInstance().getTimeInMillis();
                    fim = 0;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (exception != null) {
                        // On a token failure the query never runs, so the dialog has to be hidden
                        // here.
                        HistoricoConsultaSolicitacaoActivity.this.dialog.hide();
                        tratarExcecao(exception);
                    } else {
                        long tempoEspera = 2 * 1000; // ms
                        // fim is reset to 0 in onPreExecute, so this measures the token step once.
                        // Example: a 600 ms token call gives diferenca 600 and a wait of 1400 ms;
                        // a 2500 ms call gives a wait of 0.
                        if (fim == 0) {
                            fim = Calendar.getInstance().getTimeInMillis();
                            long diferenca = fim - inicio;
                            if (diferenca < tempoEspera) {
                                tempoEspera = tempoEspera - diferenca;
                            } else {
                                tempoEspera = 0;
                            }
                        }
                        // Garante pelo menos 2 s desde o início antes de consultar.
                        new Handler().postDelayed(HistoricoConsultaSolicitacaoActivity.this::consultaSolicitacao, tempoEspera);
                    }
                }
            }.execute();
        }
    }

    /**
     * Reads both fields when it runs, after the delay, so edits made during the wait are the ones
     * sent.
     */
    private void consultaSolicitacao() {
        ConsultaSolicitacaoTask task = consultaSolicitacaoTask();
        task.setIdentificacao(editTextIdentificacao.getText().toString());
        task.setRecibo(editTextRecibo.getText().toString());
        task.execute();
    }

    @Override
    public void onBackPressed() {
        // When opened with the "notification" extra set to true, back goes to DashboardActivity
        // with CLEAR_TOP and this screen finishes; otherwise the default back behaviour applies.
        if (getIntent().getBooleanExtra("notification", false)) {
            Intent backIntent = new Intent(this, DashboardActivity.class);
            backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(backIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the info menu whose action_info item opens the help dialog below.
        getMenuInflater().inflate(R.menu.rfb_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true whichever item was chosen, so the selection counts as handled here.
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        if (id == R.id.action_info) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(alertDialogInfoSolicitacaoTitle);
            builder.setPositiveButton(alertDialogButtonPositive, null);
            // The help text is a string resource holding HTML markup, so it is parsed before
            // display.
            builder.setMessage(Html.fromHtml(alertDialogInfoSolicitacaoMessage));
            AlertDialog alertDialog = builder.create();
            // getWindow can be null, so the dim settings are applied only when a window exists;
            // the dim flag is set but with a zero amount.
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams windowManagerParams = alertDialog.getWindow().getAttributes();
                windowManagerParams.dimAmount = 0.0f; //WARN: stops dimming background
                alertDialog.getWindow().setAttributes(windowManagerParams);
            }
            alertDialog.show();
        }
        return true;
    }

    private void initListView() {
        // Tapping a row only copies its receipt and identification into the fields; the user still
        // has to start the search.
        listaHistorico.setOnItemClickListener((parent, view, position, id) -> {
            ConsultaSolicitacao solicitacao = (ConsultaSolicitacao) listaHistorico.getAdapter().getItem(position);
            editTextRecibo.setText(solicitacao.recibo);
            editTextIdentificacao.setText(solicitacao.identificacao);
        });
    }

    private void initSwipeActions() {
        // menu de deslizar para 'deletar' uma solicitacao da lista
        SwipeMenuCreator creator = menu -> {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            // set item width
            deleteItem.setWidth(dp2px(60));
            // set a icon
            deleteItem.setIcon(R.drawable.ic_action_discard);
            // add to menu
            menu.addMenuItem(deleteItem);
        };
        listaHistorico.setMenuCreator(creator);
        // The swipe menu holds just the one delete item built above, so index 0 is the only case
        // handled.
        listaHistorico.setOnMenuItemClickListener((position, menu, index) -> {
            switch (index) {
                case 0: // delete
                    delete(position);
                    break;
            }
            return false;
        });
    }

    @Override
    protected void updateData() {
        // The followed requests are read off the main thread into the inherited listData; the
        // adapter is built and attached on the main thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {
                listData = ConsultaSolicitacao.consultarAcompanhados();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // When the read returns null, the existing listAdapter, which may itself be null,
                // is attached again unchanged.
                if (listData != null) {
                    listAdapter = new HistoricoConsultaSolicitacaoAdapter(HistoricoConsultaSolicitacaoActivity.this, listData);
                    listAdapter.notifyDataSetChanged();
                }
                listaHistorico.setAdapter(listAdapter);
            }
        }.execute();
    }

    /**
     * Builds a new unregister task for each delete, since each AsyncTask can run only once.
     */
    private DesregistrarAcompanharSolicitacaoTask desregistrarTask() {
        return new DesregistrarAcompanharSolicitacaoTask(this) {
            @Override
            protected void onPreExecute() {
                dialog.show();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (exception != null) {
                    tratarExcecao(exception);
                } else {
                    // Only a true result re-reads the followed requests; this happens directly in
                    // onPostExecute and replaces the adapter with the fresh list.
                    if (result) {
                        listData = ConsultaSolicitacao.consultarAcompanhados();
                        if (listData != null) {
                            listAdapter = new HistoricoConsultaSolicitacaoAdapter(activity, listData);
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // On an error or a false result, the adapter already in place is attached again,
                // so the list stays as it was.
                listaHistorico.setAdapter(listAdapter);
                dialog.hide();
            }
        };
    }

    /**
     * Asks for confirmation first; only the positive button starts the unregister task.
     */
    private void delete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alertDialogHistoricoMessage);
        builder.setTitle(alertDialogTitle);
        builder.setPositiveButton(alertDialogSimButton, (dialog, id) -> {
            DesregistrarAcompanharSolicitacaoTask task = desregistrarTask();
            // The item is taken from the adapter by the swiped position at the time the user
            // confirms.
            task.setSolicitacao(listAdapter.getItem(position));
            task.execute();
        });
        builder.setNegativeButton(alertDialogNaoButton, null);
        builder.create().show();
    }

    private void tratarExcecao(final Exception e) {
        // The weak reference is dereferenced at once to build the dialogs.
        final WeakReference<Context> contextWeakReference = new WeakReference<>(HistoricoConsultaSolicitacaoActivity.this);
        if (e instanceof SolicitacaoMensagemException) {
            // Server-provided messages are read as HTML and then get links made for URLs, phone
            // numbers, emails and map addresses; Linkify drops the links it did not make, so the
            // message's own are put back.
            final Spanned html = Html.fromHtml(e.getMessage());
            // Linkify works on this copy, while html keeps the original URLSpans so they can be
            // read back afterwards.
            final SpannableString textoFormatado = new SpannableString(html);
            Linkify.addLinks(textoFormatado, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
            for (URLSpan link : html.getSpans(0, html.length(), URLSpan.class)) {
                // Each original link is put back at the same start and end it had in the parsed
                // HTML.
                textoFormatado.setSpan(link, html.getSpanStart(link), html.getSpanEnd(link), 0);
            }
            final AlertDialog alertDialog = new AlertDialog.Builder(contextWeakReference.get())
                    .setPositiveButton(alertDialogButtonPositive, null)
                    .setTitle(getString(R.string.alertDialogAvisoTitle))
                    .setMessage(textoFormatado)
                    .create();
            alertDialog.show();
            ((TextView) alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(contextWeakReference.get());
            builder.setTitle(alertDialogTitle);
            builder.setPositiveButton(alertDialogButtonPositive, null);
            // Checked in order with instanceof: the known failure types get fixed localized texts,
            // ErroGenericoServidorException shows its own message as plain text, and anything else
            // gets the generic unexpected-error text.
            if (e instanceof AmbienteIndisponivelException) {
                builder.setMessage(solicitacaoErro99);
            } else if (e instanceof NenhumRegistroEncontradoException) {
                builder.setMessage(solicitacaoNaoEncontrada);
            } else if (e instanceof ParametrosInformadosNaoInformadosException) {
                builder.setMessage(camposPreenchidos);
            } else if (e instanceof UsuarioSemPermissaoDeAcessoException) {
                builder.setMessage(erro02);
            } else if (e instanceof NoNetworkException) {
                builder.setMessage(erroSemConexao);
            } else if (e instanceof TimeoutException) {
                builder.setMessage(erroTimeout);
            } else if (e instanceof ErroGenericoServidorException) {
                builder.setMessage(e.getMessage());
            } else {
                builder.setMessage(erroNaoPrevisto);
            }
            builder.create().show();
        }
    }
}
