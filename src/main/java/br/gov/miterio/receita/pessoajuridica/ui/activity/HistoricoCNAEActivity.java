/*
 * Shows the stored CNAE list and lets the user search CNAEs by a description typed into a text
 * field. A search of at least four characters runs a ConsultaCNAETask, whose result either opens
 * CNAEActivity with the description and the list it found, or leads to an error dialog from
 * tratarExcecao, which maps each exception type to a message loaded earlier. The stored list is
 * read off the UI thread with Cnae.consultarFavoritos into a HistoricoCNAEAdapter. A long press
 * starts an action mode in which taps toggle selection, and a confirmed discard removes the
 * selected entries and reloads the list.
 */
package br.gov.miterio.receita.pessoajuridica.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.model.Cnae;
import br.gov.miterio.receita.pessoajuridica.model.transporte.TransporteCnae;
import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;
import br.gov.miterio.receita.pessoajuridica.ui.adapter.HistoricoCNAEAdapter;
import br.gov.miterio.receita.pessoajuridica.ui.task.ConsultaCNAETask;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.CNAEMaxRegistrosException;
import br.gov.miterio.receita.rfb.exception.CNAEMinimoCaracteresException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.ui.activity.RFBListActivity;

import com.alienlabz.activerecord.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity que exibe o historico de CNAEs e permite consultar CNAEs pela descricao
 */
public class HistoricoCNAEActivity extends RFBListActivity<Cnae> {

    /**
     * These texts are read once from resources in loadScreenObjects, so every later dialog reuses
     * the strings resolved for this activity's context.
     */
    private String erro01;
    private String erro02;
    private String erroTimeout;
    private String erroSemConexao;
    private String erroNaoPrevisto;
    private String cnaeErroMinimoCaracteres;
    private String cnaeErroMaxRegistros;
    private String cnaeErroNaoEncontrado;
    private String cnpjErro99;
    private String alertDialogInfoCNAETitle;
    private String alertDialogInfoCNAEMessage;
    private String alertDialogHistoricoMessage;
    private String alertDialogNaoButton;
    private String alertDialogSimButton;
    private ImageButton buttonPesquisar;
    private EditText edittextCnae;
    ProgressBar progressBar;
    ListView listaHistorico;

    private String alertDialogTitle;
    private String alertDialogButtonPositive;

    private String strSelected;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the locale set by the application's locale manager, so the
        // getString calls in loadScreenObjects return text in that locale.
        super.attachBaseContext(PessoaJuridicaApplication.localeManager.setLocale(base));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historico_cnae);

        initToolBar();
        // loadScreenObjects must run before initLayout, initListView, initListeners and
        // initSwipeListView, because they dereference the view fields it assigns; called later,
        // edittextCnae and listaHistorico would still be null.
        loadScreenObjects();
        initLayout();
        initListView();
        initListeners();

        initSwipeListView(listaHistorico, false);

    }

    @Override
    protected void initToolBar() {
        toolBar = (Toolbar) findViewById(R.id.myToolBar);
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // The navigation icon calls onBackPressed, so it behaves the same as the system back key.
        toolBar.setNavigationOnClickListener(v -> {
            HistoricoCNAEActivity.this.onBackPressed();
        });
    }

    private void loadScreenObjects() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        listaHistorico = (ListView) findViewById(R.id.listview_historico_cnae);
        edittextCnae = (EditText) findViewById(R.id.edittext_cnae);
        buttonPesquisar = (ImageButton) findViewById(R.id.button_pesquisar_cnae);

        alertDialogTitle = getString(R.string.alertDialogTitle);
        alertDialogHistoricoMessage = getString(R.string.alertDialogHistoricoMessage);
        alertDialogButtonPositive = getString(R.string.alertDialogButtonPositive);
        alertDialogNaoButton = getString(R.string.alertDialogNaoButton);
        alertDialogSimButton = getString(R.string.alertDialogSimButton);

        alertDialogInfoCNAETitle = getString(R.string.ajuda_consulta_cnae_titulo);
        alertDialogInfoCNAEMessage = getString(R.string.ajuda_consulta_cnae_texto);

        cnpjErro99 = getString(R.string.Erro99);
        erro01 = getString(R.string.Erro01);
        erro02 = getString(R.string.Erro02);
        cnaeErroMinimoCaracteres = getString(R.string.cnaeErroMinimoChar);
        cnaeErroMaxRegistros = getString(R.string.cnaeErroMaxRegistros);
        cnaeErroNaoEncontrado = getString(R.string.cnaeErroNaoEncontrado);
        erroNaoPrevisto = getString(R.string.erroNaoPrevisto);
        erroSemConexao = getString(R.string.erroSemConexao);
        erroTimeout = getString(R.string.erroTimeout);

        strSelected = getString(R.string.library_selected);

    }

    private void initLayout() {
        // The progress dialog is created once here and hidden at once; the search task later only
        // calls show and hide on this same instance.
        dialog = ProgressDialog.show(this, "Informação",
                "Processando...", true);
        dialog.hide();
        edittextCnae.setTextColor(Color.BLACK);
        edittextCnae.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_extended_edittext));
    }

    /**
     * @return task de consulta de CNAE
     */
    private ConsultaCNAETask cnaeTask() {
        // Each call builds a new anonymous task, because an AsyncTask instance can be executed
        // only once; consultaCnae therefore asks for a new one on every search.
        return new ConsultaCNAETask(this) {
            protected void onPreExecute() {
                dialog.show();
                // The button is made unclickable while the request runs, so a second tap cannot
                // start a parallel search; onPostExecute makes it clickable again.
                buttonPesquisar.setClickable(false);
                inputMethodManager.hideSoftInputFromWindow(edittextCnae.getWindowToken(), 0);
                buttonPesquisar.setBackgroundResource(R.drawable.background_border_light_transparent);
            }

            @Override
            protected void onPostExecute(List<Cnae> cnaes) {
                // A task exception is checked first, then an empty list becomes
                // NenhumRegistroEncontradoException, and more than 40 results becomes
                // CNAEMaxRegistrosException. For example, 41 results show the maximum-records
                // message, while 40 results open CNAEActivity.
                if (this.exception != null) {
                    tratarExcecao(this.exception);
                } else if (cnaes.size() == 0) {
                    tratarExcecao(new NenhumRegistroEncontradoException());
                } else if (cnaes.size() > 40) {
                    tratarExcecao(new CNAEMaxRegistrosException());
                } else {
                    Intent intent = new Intent(activity, CNAEActivity.class);
                    // The description sent on is read from the field again when the result
                    // arrives, not taken from the task.
                    intent.putExtra("descricao", edittextCnae.getText().toString());
                    intent.putExtra("transporteCnae", new TransporteCnae(cnaes));
                    startActivity(intent);
                }
                // This runs after every branch, so the dialog and the button are restored after
                // success and after errors alike.
                dialog.hide();
                buttonPesquisar.setClickable(true);
                buttonPesquisar.setBackgroundResource(android.R.color.transparent);
            }
        };
    }

    private void initListeners() {
        edittextCnae.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            // Fires on the keyboard search action or on a hardware Enter key-down; returning true
            // marks the event as consumed.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                consultaCnae();
                handled = true;
            }
            return handled;
        });

        buttonPesquisar.setOnClickListener(view -> consultaCnae());
    }

    /**
     * Consulta os CNAEs pela descricao informada (minimo de 4 caracteres)
     */
    private void consultaCnae() {
        // The length counts raw characters, spaces included: "agro" (4) starts a search, while
        // "agr" (3) shows the minimum-characters message and starts no task.
        if (edittextCnae.getText().toString().length() >= 4) {
            ConsultaCNAETask task = cnaeTask();
            task.setDescricao(edittextCnae.getText().toString());
            task.execute();
        } else {
            tratarExcecao(new CNAEMinimoCaracteresException());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rfb_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass handles the item first; only the info item then opens the help dialog,
        // and true is returned for every item.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.action_info) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(alertDialogInfoCNAETitle);
            builder.setPositiveButton(alertDialogButtonPositive, null);
            // The help text is passed through Html.fromHtml, so markup in the string resource is
            // shown as formatting.
            builder.setMessage(Html.fromHtml(alertDialogInfoCNAEMessage));
            builder.create().show();
        }
        return true;
    }

    /**
     * Exibe a mensagem de erro correspondente a excecao
     */
    private void tratarExcecao(final Exception e) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(alertDialogTitle);
        builder.setPositiveButton(alertDialogButtonPositive, null);
        // The checks run in this order and the first matching type decides the message. Only
        // ErroGenericoServidorException shows the exception's own message; any type not listed
        // falls to the unforeseen-error text.
        if (e instanceof AmbienteIndisponivelException) {
            builder.setMessage(cnpjErro99);
        } else if (e instanceof NenhumRegistroEncontradoException) {
            builder.setMessage(cnaeErroNaoEncontrado);
        } else if (e instanceof CNAEMaxRegistrosException) {
            builder.setMessage(cnaeErroMaxRegistros);
        } else if (e instanceof CNAEMinimoCaracteresException) {
            builder.setMessage(cnaeErroMinimoCaracteres);
        } else if (e instanceof ParametrosInformadosNaoInformadosException) {
            builder.setMessage(erro01);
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

    private void initListView() {
        listaHistorico.setOnItemClickListener((adapterView, view, i, l) -> {
            // While action mode is active, a tap toggles that row's check state, and invalidate
            // reruns onPrepareActionMode to refresh the count. Outside action mode, the tap copies
            // the entry's description into the search field without starting a search.
            if (mActionMode != null) {
                listAdapter.toggleChecked(i);
                mActionMode.invalidate();
            } else {
                //preenche a pesquisa com a descricao do item
                Cnae item = (Cnae) listaHistorico.getAdapter().getItem(i);
                edittextCnae.setText(item.descricao);
            }
        });

        listaHistorico.setOnItemLongClickListener((parent, view, position, id) -> {
            // When action mode is already active, false is returned and the long press is not
            // consumed. Otherwise the pressed row is checked and action mode starts with this
            // activity as its callback.
            if (mActionMode != null) {
                return false;
            }

            listAdapter.setChecked(position, true);
            mActionMode = startSupportActionMode(this);
            mActionMode.invalidate();
            return true;
        });
    }

    /**
     * Atualiza a lista do listView
     */
    @Override
    protected void updateData() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The query runs in doInBackground, off the UI thread, and the adapter is attached
                // only in onPostExecute. If consultarFavoritos returns null, the adapter field
                // keeps its previous value and that is set again.
                listData = Cnae.consultarFavoritos();

                if (listData != null) {
                    listAdapter = new HistoricoCNAEAdapter(HistoricoCNAEActivity.this, listData);
                    listAdapter.notifyDataSetChanged();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                listaHistorico.setAdapter(listAdapter);
                progressBar.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * Exibe o numero de itens selecionados no list view e a opcao de descarte
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu is rebuilt on every invalidate, and the title shows the count followed by the
        // selected label, e.g. 3 and the label. When the count drops to zero the mode finishes, so
        // unchecking the last row ends selection.
        menu.clear();

        int checkedItems = listAdapter.getCheckedItemCount();
        mode.setTitle(checkedItems + " " + strSelected);

        if (checkedItems != 0) {
            mode.getMenuInflater().inflate(R.menu.rfb_discard, menu);
        } else {
            mode.finish();
        }

        return true;
    }

    /**
     * Pede confirmacao e remove os itens selecionados do historico
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Only the discard item is handled here; any other item returns false.
        if (item.getItemId() != R.id.action_discard) {
            return false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alertDialogHistoricoMessage);
        builder.setTitle(alertDialogTitle);

        // Entries are removed only if the user confirms. The No button has no listener, so it just
        // closes the dialog and keeps the selection.
        builder.setPositiveButton(alertDialogSimButton, (dialog, which) -> {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Checked positions are turned into database ids before removal, because
                    // positions no longer match the rows once the list is reloaded.
                    ArrayList<Integer> listIds = new ArrayList<>();
                    for (Integer position : listAdapter.getCheckedItems()) {
                        listIds.add(listAdapter.getItem(position)._id);
                    }

                    Cnae.removerFavoritos(listIds);

                    // Both the data list and the adapter are cleared, then consultarFavoritos
                    // rebuilds the list and a new adapter from what is stored after removal.
                    listData.clear();
                    listAdapter.clear();

                    listData = Cnae.consultarFavoritos();

                    if (listData != null) {
                        listAdapter = new HistoricoCNAEAdapter(HistoricoCNAEActivity.this, listData);
                        listAdapter.notifyDataSetChanged();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Ends action mode, takes the adapter out of multi-select mode, attaches the
                    // new adapter and hides the progress bar, all on the UI thread.
                    mActionMode.finish();
                    listAdapter.exitMultiMode();
                    listaHistorico.setAdapter(listAdapter);
                    progressBar.setVisibility(View.GONE);
                }
            }.execute();
        });

        builder.setNegativeButton(alertDialogNaoButton, null);
        builder.create().show();

        return true;
    }

    @Override
    public void discardActions(Model item) {
        // Removes one stored entry, passing the _id of the given item directly.
        Cnae.removerFavoritos(item._id);
    }
}
