/*
 * Shows one request received as a serializable intent extra: a header with its identification and
 * receipt, a tab pager, and a star plus menu items to follow or unfollow it. onCreate runs the
 * setup in a fixed order. initLayout must read the extras before the tab adapter is built from
 * temPPA and before the star state is drawn. Each background task (cancel, reload, follow,
 * unfollow, CNPJ lookup) shows the one shared ProgressDialog in onPreExecute, and server errors
 * are turned into localized alert messages. A successful cancel chains a reload that replaces only
 * the history list and redraws the history tab.
 */
package br.gov.miterio.receita.pessoajuridica.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.model.ConsultaSolicitacao;
import br.gov.miterio.receita.pessoajuridica.model.SituacaoCadastralCNPJ;
import br.gov.miterio.receita.pessoajuridica.ui.adapter.SolicitacaoTabsPagerAdapter;
import br.gov.miterio.receita.pessoajuridica.ui.fragment.ConsultaSolicitacaoFragment;
import br.gov.miterio.receita.pessoajuridica.ui.fragment.ConsultaSolicitacaoHistoricoFragment;
import br.gov.miterio.receita.pessoajuridica.ui.task.CancelarSolicitacaoTask;
import br.gov.miterio.receita.pessoajuridica.ui.task.ConsultaSituacaoCNPJTask;
import br.gov.miterio.receita.pessoajuridica.ui.task.ConsultaSolicitacaoTask;
import br.gov.miterio.receita.pessoajuridica.ui.task.DesregistrarAcompanharSolicitacaoTask;
import br.gov.miterio.receita.pessoajuridica.ui.task.RegistrarAcompanharSolicitacaoTask;
import br.gov.miterio.receita.pessoajuridica.util.Analytics;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.util.Utils;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;

public class ConsultaSolicitacaoActivity extends AppCompatActivity {
    /**
     * Filled from the "solicitacao" extra in initLayout. Its acompanhamento value drives the star,
     * the menu and setFavorito: 1 is treated as followed and 0 as not followed.
     */
    public ConsultaSolicitacao consultaSolicitacao;
    public Toolbar toolBar;
    public int totalItensHistorico;
    public String alertDialogTitle;
    public String alertDialogButtonPositive;
    /**
     * Must be computed before initTabBar, because the boolean is handed to the adapter by value
     * and a later change does not reach it.
     */
    public boolean temPPA = false;
    /**
     * Recomputed after each successful reload from the new history list.
     */
    public boolean temHistorico = false;
    /**
     * One dialog shared by every task in this screen. It is created and hidden in initLayout,
     * toggled by the tasks, and dismissed in onDestroy.
     */
    public ProgressDialog dialog;
    private ImageView imageviewStar;
    private ImageView imageviewStarMark;
    private TextView textViewIdentificacao;
    private TextView textViewRecibo;
    private String limiteExcedido;
    private String confirmarCancelamento;
    private String solicitacaoErro99;
    private String erro02;
    private String erroNaoPrevisto;
    private String erroTimeout;
    private String erroSemConexao;
    private String solicitacaoNaoEncontrada;
    private String camposPreenchidos;
    private TabLayout tabLayout;
    private SolicitacaoTabsPagerAdapter tabsPagerAdapter;
    private ViewPager viewPager;
    /**
     * Captured in onPrepareOptionsMenu; atualizaMenuAcompanhar dereferences it, so it must be set
     * before that method runs.
     */
    private Menu menu;
    private LinearLayout layoutCodigoAcesso;
    private Analytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_consulta_solicitacao);

        // Order matters: loadScreenObjects finds the text views that initLayout writes to, and
        // initLayout sets consultaSolicitacao and temPPA before initTabBar and marcarFavorito read
        // them.
        initToolBar();
        loadScreenObjects();
        initLayout();
        initTabBar();
        initListeners();
        marcarFavorito();

        this.analytics = new Analytics(this);
        this.analytics.setScreenHint("Consulta Solicitação/Resultado");

        // Only a followed request refreshes the badge counter.
        if (consultaSolicitacao.acompanhamento == 1) {
            consultaSolicitacao.recarregarContadorBagde();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu_solicitacao, menu);

        return true;
    }

    protected void initTabBar() {

        // The adapter receives temPPA as initLayout computed it, so the set of tabs is fixed at
        // creation.
        tabsPagerAdapter = new SolicitacaoTabsPagerAdapter(getSupportFragmentManager(), temPPA);

        this.tabLayout = (TabLayout) this.findViewById(R.id.tabbar);
        this.viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        this.viewPager.setAdapter(this.tabsPagerAdapter);
        // The adapter is attached before setupWithViewPager so the tabs are built from its pages.
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    protected void initToolBar() {
        this.toolBar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolBar);

        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // The arrow goes through onBackPressed, so a screen opened from a notification gets the
        // same redirect as the system back key.
        toolBar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void loadScreenObjects() {
        this.imageviewStar = (ImageView) this.findViewById(R.id.image_star);
        this.imageviewStarMark = (ImageView) this.findViewById(R.id.image_star_mark);
        this.textViewIdentificacao = (TextView) this.findViewById(R.id.textview_solicitacao_identificacao);
        this.textViewRecibo = (TextView) this.findViewById(R.id.textview_solicitacao_recibo);
        this.layoutCodigoAcesso = (LinearLayout) this.findViewById(R.id.box_codigo_acesso);

        // Strings are cached once so the task callbacks and tratarExcecao can pick messages
        // without further resource lookups.
        this.alertDialogTitle = this.getString(R.string.alertDialogTitle);
        this.alertDialogButtonPositive = this.getString(R.string.alertDialogButtonPositive);
        this.limiteExcedido = this.getString(R.string.favoritoLimiteExcedido);
        this.confirmarCancelamento = this.getString(R.string.solicitacaoConfirmarCancelamento);
        this.solicitacaoErro99 = this.getString(R.string.solicitacaoErro99);
        this.erro02 = this.getString(R.string.Erro02);
        this.erroNaoPrevisto = this.getString(R.string.erroNaoPrevisto);
        this.erroSemConexao = this.getString(R.string.erroSemConexao);
        this.erroTimeout = this.getString(R.string.erroTimeout);
        this.solicitacaoNaoEncontrada = this.getString(R.string.solicitacaoNaoEncontrada);
        this.camposPreenchidos = this.getString(R.string.solicitacaoErroCampos);
    }

    private void initLayout() {
        Intent intent = this.getIntent();

        consultaSolicitacao = (ConsultaSolicitacao) intent.getSerializableExtra("solicitacao");

        // A nonzero "solicitacao_id" extra overrides the _id carried by the deserialized object.
        // When the extra is absent, 0 comes back and the existing _id stays.
        if( intent.getIntExtra("solicitacao_id", 0) != 0 ) {
            consultaSolicitacao._id = intent.getIntExtra("solicitacao_id", 0);
        }

        // Taken as the count of followed requests, which setFavorito compares against the limit.
        totalItensHistorico = intent.getIntExtra("registros",0);

        // A null or empty list both count as absent. For example, a history list with 0 entries
        // gives false.
        temHistorico = consultaSolicitacao.solicitacao.listHistorico != null && consultaSolicitacao.solicitacao.listHistorico.size() > 0;
        temPPA = consultaSolicitacao.solicitacao.listPPA != null && consultaSolicitacao.solicitacao.listPPA.size() > 0;

        this.textViewIdentificacao.setText(consultaSolicitacao.identificacao);
        this.textViewRecibo.setText(consultaSolicitacao.recibo);

        // Showing and then hiding builds the indeterminate dialog once, so the tasks only need
        // show() and hide().
        dialog = ProgressDialog.show(ConsultaSolicitacaoActivity.this, "Informação", "Processando...", true);
        dialog.hide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the destroyed activity.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void marcarFavorito() {
        // Exactly one star is visible: the marked star when acompanhamento is 1, the plain star
        // otherwise.
        this.imageviewStar.setBackgroundColor(Color.TRANSPARENT);
        this.imageviewStarMark.setBackgroundColor(Color.TRANSPARENT);

        if (consultaSolicitacao.acompanhamento == 1) {
            this.imageviewStar.setVisibility(View.GONE);
            this.imageviewStarMark.setVisibility(View.VISIBLE);
        } else {
            this.imageviewStar.setVisibility(View.VISIBLE);
            this.imageviewStarMark.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        // Both stars call setFavorito, which picks follow or unfollow from acompanhamento, not
        // from which star was tapped.
        imageviewStar.setOnClickListener(v -> setFavorito());
        imageviewStarMark.setOnClickListener(v -> setFavorito());
    }

    /**
     * Builds a cancel task whose callbacks use this activity's shared dialog and cached strings.
     */
    private CancelarSolicitacaoTask cancelarSolicitacaoTask() {
        return new CancelarSolicitacaoTask(this) {
            @Override
            protected void onPreExecute() {
                ConsultaSolicitacaoActivity.this.dialog.show();
            }

            @Override
            protected void onPostExecute(ConsultaSolicitacao solicitacao) {
                // Hidden first: the reload started below shows the same shared dialog again.
                dialog.hide();
                // The first matching instanceof wins. ErroGenericoServidorException shows the
                // server's own message, and any unlisted type gets erroNaoPrevisto. This mapping
                // covers more types than tratarExcecao does.
                if (this.exception != null) {
                    String msg = "";
                    if (this.exception instanceof AmbienteIndisponivelException) {
                        msg = solicitacaoErro99;
                    } else if (this.exception instanceof NenhumRegistroEncontradoException) {
                        msg = solicitacaoNaoEncontrada;
                    } else if (this.exception instanceof ParametrosInformadosNaoInformadosException) {
                        msg = camposPreenchidos;
                    } else if (this.exception instanceof UsuarioSemPermissaoDeAcessoException) {
                        msg = erro02;
                    } else if (this.exception instanceof NoNetworkException) {
                        msg = erroSemConexao;
                    } else if (this.exception instanceof TimeoutException) {
                        msg = erroTimeout;
                    } else if (this.exception instanceof ErroGenericoServidorException) {
                        msg = this.exception.getMessage();
                    } else {
                        msg = erroNaoPrevisto;
                    }

                    Utils.mensagemDeAlerta(alertDialogTitle, alertDialogButtonPositive, this.activity, msg);
                } else {
                    // Reload the request so its history reflects the cancellation
                    ConsultaSolicitacaoTask task = consultaSolicitacaoTask();
                    task.setIdentificacao(consultaSolicitacao.identificacao);
                    task.setRecibo(consultaSolicitacao.recibo);
                    task.execute();
                    // The server's return message is shown at once, while the reload started above
                    // runs in the background.
                    Utils.mensagemDeAlerta(alertDialogTitle, alertDialogButtonPositive, this.activity, solicitacao.retornoMensagem);
                }
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The method always returns true, so every item counts as handled here.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            // Both items toggle through setFavorito, which decides the direction from the current
            // state.
            case R.id.menu_item_acompanhar_action_bar:
            case R.id.menu_item_desacompanhar_action_bar:
                setFavorito();
                break;

            case R.id.menu_item_cancelar_action_bar:
                // Only the positive button starts the cancel task. The negative button does
                // nothing beyond the dialog closing.
                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            this.analytics.setScreenHint("Consulta Solicitação/Cancelar");
                            CancelarSolicitacaoTask task = cancelarSolicitacaoTask();
                            task.setIdentificacao(consultaSolicitacao.identificacao);
                            task.setRecibo(consultaSolicitacao.recibo);
                            task.execute();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Informação");
                builder.setMessage(confirmarCancelamento);
                builder.setPositiveButton("Sim", dialogClickListener);
                builder.setNegativeButton("Não", dialogClickListener);
                builder.show();
                break;

            case R.id.menu_item_share_action_bar:
                // The header group is passed to the current fragment's compartilhar. The share
                // item itself is set invisible in onPrepareOptionsMenu.
                ViewGroup viewGroup = (ViewGroup) this.findViewById(R.id.layout_cabecalho);

                // Sharing depends on the type of the fragment the adapter returns for the current
                // page. Any other fragment type is ignored.
                Fragment currentFragment = tabsPagerAdapter.getItem(this.viewPager.getCurrentItem());

                if (currentFragment instanceof ConsultaSolicitacaoFragment)
                {
                    ((ConsultaSolicitacaoFragment) currentFragment).compartilhar(viewGroup);
                }
                else if ( currentFragment instanceof  ConsultaSolicitacaoHistoricoFragment) {
                    ((ConsultaSolicitacaoHistoricoFragment)currentFragment).compartilhar(viewGroup);
                }
                break;

            default:
                break;
        }

        return true;
    }

    private void setFavorito() {
        // acompanhamento 0 starts a follow, and any other value starts an unfollow.
        if (consultaSolicitacao.acompanhamento == 0) {
            // Maximum number of followed requests reached
            if (totalItensHistorico == ConsultaSolicitacao.MAX_HISTORICO_CONSULTA_SOLICITACAO) {
                // When the count equals the constant, the limit message is shown and no task
                // starts.
                Utils.mensagemDeAlerta(alertDialogTitle, alertDialogButtonPositive, this, limiteExcedido);
                return;
            }

            this.analytics.setScreenHint("Consulta Solicitação/Acompanhar");

            RegistrarAcompanharSolicitacaoTask task = registrarSolicitacaoTask();
            // The task gets both a weak and a strong reference. Its onPostExecute hands the weak
            // one to tratarExcecao.
            task.solicitacaoActivityWeakRef = new WeakReference<>(this);
            task.activity = this;
            task.setSolicitacao(consultaSolicitacao);
            task.execute();
        } else {
            DesregistrarAcompanharSolicitacaoTask task = desregistrarSolicitacaoTask();
            task.solicitacaoActivityWeakRef = new WeakReference<>(this);
            task.activity = this;
            task.setSolicitacao(consultaSolicitacao);
            task.execute();
        }
    }

    private ConsultaSolicitacaoTask consultaSolicitacaoTask() {
        return new ConsultaSolicitacaoTask(this) {
            @Override
            protected void onPreExecute() {
                ConsultaSolicitacaoActivity.this.dialog.show();
            }

            @Override
            protected void onPostExecute(ConsultaSolicitacao solicitacao) {
                if (this.exception != null) {
                    // Errors are shown through tratarExcecao with a fresh weak reference to this
                    // activity.
                    tratarExcecao(exception, new WeakReference<ConsultaSolicitacaoActivity>(ConsultaSolicitacaoActivity.this));
                } else {
                    // Only listHistorico is replaced, and the Histórico tab lays it out again.
                    consultaSolicitacao.solicitacao.listHistorico = solicitacao.solicitacao.listHistorico;
                    temHistorico = consultaSolicitacao.solicitacao.listHistorico != null && consultaSolicitacao.solicitacao.listHistorico.size() > 0;
                    ((ConsultaSolicitacaoHistoricoFragment) tabsPagerAdapter.getItem(SolicitacaoTabsPagerAdapter.PAGE_HISTORICO)).mostrarHistorico();
                }
                // The dialog is hidden on both the error and success paths.
                dialog.hide();
            }
        };
    }

    private RegistrarAcompanharSolicitacaoTask registrarSolicitacaoTask() {
        return new RegistrarAcompanharSolicitacaoTask(this) {
            @Override
            protected void onPreExecute() {
                ConsultaSolicitacaoActivity.this.dialog.show();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (this.exception != null) {
                    tratarExcecao(exception, solicitacaoActivityWeakRef);
                } else if (result) {
                    // State and stars change only when the result is true. A false result with no
                    // exception leaves them as they were.
                    consultaSolicitacao.acompanhamento = 1;

                    imageviewStar.setVisibility(View.GONE);
                    imageviewStarMark.setVisibility(View.VISIBLE);
                }
                // Runs on every result so the menu matches acompanhamento; menu must already
                // be set by onPrepareOptionsMenu.
                atualizaMenuAcompanhar();
                dialog.hide();
            }
        };
    }

    private DesregistrarAcompanharSolicitacaoTask desregistrarSolicitacaoTask() {
        return new DesregistrarAcompanharSolicitacaoTask(this) {
            @Override
            protected void onPreExecute() {
                ConsultaSolicitacaoActivity.this.dialog.show();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (this.exception != null) {
                    tratarExcecao(exception, solicitacaoActivityWeakRef);
                } else if (result) {
                    // This mirrors the follow callback: acompanhamento drops to 0 and the plain
                    // star returns only when the result is true.
                    consultaSolicitacao.acompanhamento = 0;

                    imageviewStarMark.setVisibility(View.GONE);
                    imageviewStar.setVisibility(View.VISIBLE);
                }
                atualizaMenuAcompanhar();
                // The dialog is hidden on every outcome, after the menu is refreshed.
                dialog.hide();
            }
        };
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from a notification, back opens the request history list with
        // CLEAR_TOP and finishes this screen, instead of returning to whatever was beneath it.
        if (getIntent().getBooleanExtra("notification", false)) {

            Intent i = new Intent(this, HistoricoConsultaSolicitacaoActivity.class);
            i.putExtra("notification", true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(i);
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.menu = menu;
        // The share item is hidden every time the menu is prepared.
        menu.findItem(R.id.menu_item_share_action_bar).setVisible(false);
        atualizaMenuAcompanhar();
        return true;
    }

    private void atualizaMenuAcompanhar() {
        // Exactly one of the follow and unfollow items is visible, matching the star.
        if (consultaSolicitacao.acompanhamento == 1) {
            menu.findItem(R.id.menu_item_acompanhar_action_bar).setVisible(false);
            menu.findItem(R.id.menu_item_desacompanhar_action_bar).setVisible(true);
        } else {
            menu.findItem(R.id.menu_item_acompanhar_action_bar).setVisible(true);
            menu.findItem(R.id.menu_item_desacompanhar_action_bar).setVisible(false);
        }
    }

    private void tratarExcecao(Exception e, WeakReference<ConsultaSolicitacaoActivity> solicitacaoActivityWeakRef) {
        // The builder uses the activity held by the weak reference. Exception types not listed
        // below fall through to erroNaoPrevisto.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(solicitacaoActivityWeakRef.get());
        alertDialog.setTitle(alertDialogTitle);
        alertDialog.setPositiveButton(alertDialogButtonPositive, (dialog, id) -> dialog.dismiss());

        if (e instanceof UsuarioSemPermissaoDeAcessoException) {
            alertDialog.setMessage(erro02);
        } else if (e instanceof NoNetworkException) {
            alertDialog.setMessage(erroSemConexao);
        } else if (e instanceof TimeoutException) {
            alertDialog.setMessage(erroTimeout);
        } else if (e instanceof ErroGenericoServidorException) {
            alertDialog.setMessage(e.getMessage());
        } else {
            alertDialog.setMessage(erroNaoPrevisto);
        }

        alertDialog.create().show();
    }

    /**
     * Convenience overload that wraps this activity in a new weak reference.
     */
    private void tratarExcecao(Exception e) {
        tratarExcecao(e, new WeakReference<ConsultaSolicitacaoActivity>(this));
    }

    /**
     * Builds the CNPJ status lookup task; it shows the shared dialog before running.
     */
    public ConsultaSituacaoCNPJTask consultaCnpjTask() {
        return new ConsultaSituacaoCNPJTask(this) {
            @Override
            protected void onPreExecute() {
                ConsultaSolicitacaoActivity.this.dialog.show();
            }

            @Override
            protected void onPostExecute(SituacaoCadastralCNPJ situacaoCadastralCNPJ) {
                if (this.exception != null) {
                    tratarExcecao(this.exception);
                    // On error the dialog is hidden here. On success the dialog is handed to
                    // gerarImagem along with the WebView and the result, and is not hidden in this
                    // method.
                    ConsultaSolicitacaoActivity.this.dialog.hide();
                } else {
                    SituacaoCadastralCNPJ.gerarImagem((WebView) ConsultaSolicitacaoActivity.this.findViewById(R.id.wvImprimir),
                            ConsultaSolicitacaoActivity.this.dialog,
                            ConsultaSolicitacaoActivity.this,
                            situacaoCadastralCNPJ);
                }
            }
        };
    }
}
