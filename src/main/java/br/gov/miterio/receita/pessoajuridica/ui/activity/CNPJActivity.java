/*
 * Shows the details of one CNPJ lookup passed in through the launching Intent: a header with the
 * company name and formatted CNPJ, a tabbed pager of detail pages, and action-bar items that share
 * a screenshot, render the registration proof, open the address in a maps app, and follow or
 * unfollow the company. Follow state lives in resultadoCNPJ.acompanhamento (1 followed, 0 not). It
 * drives the star icons and the follow/unfollow menu items, and the register and unregister tasks
 * update it in their onPostExecute. One ProgressDialog, created in onCreate, is shown and hidden
 * by the proof action and the tasks, and dismissed in onDestroy. Task errors are turned into
 * localized alert messages by tratarExcecao.
 */
package br.gov.miterio.receita.pessoajuridica.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.model.SimplesNacional;
import br.gov.miterio.receita.pessoajuridica.model.SituacaoCadastralCNPJ;
import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;
import br.gov.miterio.receita.pessoajuridica.ui.adapter.CNPJTabsPagerAdapter;
import br.gov.miterio.receita.pessoajuridica.ui.task.DesregistrarAcompanharCNPJTask;
import br.gov.miterio.receita.pessoajuridica.ui.task.RegistrarAcompanharCNPJTask;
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
import br.gov.miterio.receita.rfb.util.CEP;
import br.gov.miterio.receita.rfb.util.CNPJ;
import br.gov.miterio.receita.rfb.util.ImageUtil;
import br.gov.miterio.receita.rfb.util.Utils;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.lang.ref.WeakReference;

public class CNPJActivity extends AppCompatActivity {

    /**
     * These three values are copied from the launching Intent's extras and exposed publicly; this
     * class only stores them.
     */
    public int flagSimplesNacional;
    public String mensagemSimples;
    public SimplesNacional objSimples;
    public ViewPager viewPager;

    private TabLayout tabLayout;
    private CNPJTabsPagerAdapter tabsPagerAdapter;
    private ImageButton imageviewStar;
    private ImageButton imageviewStarMark;
    private TextView textviewCNPJ;
    private TextView textviewNomeEmpresarial;
    public String alertDialogTitle;
    public String alertDialogButtonPositive;
    public String limiteExcedido;
    private String cnpjNaoConsta;
    private String erroSemConexao;
    private String erroTimeout;
    private String cnpjInvalido;
    private String cnpjNaoInformado;
    private String erro01;
    private String erro02;
    private String simplesErro99;
    private String erroNaoPrevisto;

    /**
     * Created once in initLayout and then only shown and hidden, so imprimir and both tasks reuse
     * the same instance; it must exist before any of them runs.
     */
    public ProgressDialog dialog;

    /**
     * The lookup result from the "cnpj" extra; the header, the stars, the menu and the follow
     * actions all read it, and the tasks flip its acompanhamento field.
     */
    public SituacaoCadastralCNPJ resultadoCNPJ;
    /**
     * Taken from the "registros" extra, defaulting to 0; setFavorito compares it with the follow
     * limit.
     */
    public int totalItensHistorico;
    public Toolbar toolBar;
    public int lastTabPosition = CNPJTabsPagerAdapter.PAGE_CNPJ;
    private Analytics analytics;
    /**
     * Captured in onPrepareOptionsMenu so the task callbacks can refresh the follow items; it
     * stays null until the menu is first prepared.
     */
    private Menu menu;

    @Override
    protected void attachBaseContext(final Context baseContext) {
        // Wraps the base context with the locale chosen in the application, so every getString in
        // this screen resolves in that language.
        super.attachBaseContext(PessoaJuridicaApplication.localeManager.setLocale(baseContext));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cnpj);

        analytics = new Analytics(this);

        // Order matters: loadScreenObjects must run before initLayout, which uses alertDialogTitle
        // for the dialog, and before initListeners, which needs the star buttons it finds.
        initToolBar();
        initTabBar();
        loadScreenObjects();
        initLayout();
        initListeners();

        if (this.getIntent().getExtras() != null) {
            resultadoCNPJ = (SituacaoCadastralCNPJ) this.getIntent().getSerializableExtra("cnpj");
            // getIntExtra returns 0 when "cnpj_id" is absent, and 0 is treated as "no stored id",
            // so _id becomes null rather than 0.
            resultadoCNPJ._id = this.getIntent().getIntExtra("cnpj_id", 0);
            if (resultadoCNPJ._id == 0) {
                resultadoCNPJ._id = null;
            }
            totalItensHistorico = this.getIntent().getIntExtra("registros", 0);
            flagSimplesNacional = this.getIntent().getIntExtra("flagSimplesNacional", 0);
            mensagemSimples = this.getIntent().getStringExtra("mensagemSimples");
            objSimples = (SimplesNacional) this.getIntent().getSerializableExtra("objSimples");
        }

        // A followed CNPJ makes the badge counter reload.
        if (resultadoCNPJ.acompanhamento == 1) {
            SituacaoCadastralCNPJ.recarregarContadorBadge();
        }

        // Both calls read resultadoCNPJ, so they must come after it is loaded from the extras.
        setCabecalho();
        marcarFavorito();

        // Caso seja uma recriação da tela pelo próprio android apenas reseta a aba selecionada pelo
        // usuário
        if (savedInstanceState != null) {
            viewPager.setCurrentItem(savedInstanceState.getInt("tab", 0), true);
        }
    }

    protected void initTabBar() {
        tabsPagerAdapter = new CNPJTabsPagerAdapter(getSupportFragmentManager());
        tabLayout = findViewById(R.id.tabbar);
        viewPager = findViewById(R.id.viewpager);
        // Keeps the tab indicator in step with swipes on the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        viewPager.setAdapter(tabsPagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so the detail fragments
        // are not torn down when moving between tabs.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
    }

    protected void initToolBar() {
        toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // Routes the toolbar arrow through onBackPressed so the notification case there also
        // applies to it.
        toolBar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void loadScreenObjects() {
        imageviewStar = findViewById(R.id.image_star);
        imageviewStarMark = findViewById(R.id.image_star_mark);
        textviewCNPJ = findViewById(R.id.textview_cnpj);
        textviewNomeEmpresarial = findViewById(R.id.textview_nome);
        alertDialogTitle = getString(R.string.alertDialogTitle);
        alertDialogButtonPositive = getString(R.string.alertDialogButtonPositive);
        limiteExcedido = getString(R.string.favoritoLimiteExcedido);
        simplesErro99 = getString(R.string.Erro99);
        erro01 = getString(R.string.Erro01);
        erro02 = getString(R.string.Erro02);
        cnpjNaoConsta = getString(R.string.cnpjNaoConsta);
        erroNaoPrevisto = getString(R.string.erroNaoPrevisto);
        erroSemConexao = getString(R.string.erroSemConexao);
        erroTimeout = getString(R.string.erroTimeout);
        cnpjInvalido = getString(R.string.cnpjInvalido);
        cnpjNaoInformado = getString(R.string.cnpjNaoInformado);
    }

    private void setCabecalho() {
        textviewNomeEmpresarial.setText(resultadoCNPJ.nomeEmpresarial);
        String cnpjFormatado = CNPJ.formatar(resultadoCNPJ.cnpj);

        String matriz = resultadoCNPJ.matrizFilial;
        // Header text reads as the formatted CNPJ, two spaces, a dash, two spaces, then the
        // matrizFilial value.
        textviewCNPJ.setText(cnpjFormatado + "  -  " + matriz);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the shared dialog so it does not outlive the activity's window.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void initLayout() {
        // Shown and then hidden at once, which builds the indeterminate dialog ahead of time so
        // later code only has to call show and hide.
        dialog = ProgressDialog.show(this, alertDialogTitle,
                getString(R.string.textview_processando), true);
        dialog.hide();
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from a notification, back goes to the history screen with
        // CLEAR_TOP and this activity finishes, instead of returning to whatever stack launched
        // it.
        if (getIntent().getBooleanExtra("notification", false)) {
            Intent intent = new Intent(this, HistoricoCNPJActivity.class);
            intent.putExtra("notification", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.action_menu_cnpj, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        this.menu = menu;
        // Share and registration-proof actions are shown only on the CNPJ tab. This runs each time
        // the menu is prepared, not on every page change.
        int atual = viewPager.getCurrentItem();
        // Elinimar icones de ação quando não necessários em outras abas que não sejam
        // a primeira (Inicial)
        if (atual == CNPJTabsPagerAdapter.PAGE_CNPJ) {
            menu.findItem(R.id.menu_item_share_action_bar).setVisible(true);
            menu.findItem(R.id.menu_item_comprovante_inscricao_action_bar).setVisible(true);
        } else {
            menu.findItem(R.id.menu_item_share_action_bar).setVisible(false);
            menu.findItem(R.id.menu_item_comprovante_inscricao_action_bar).setVisible(false);
        }
        // The Simples Nacional and CNPJ lookup items are hidden on every tab of this screen.
        menu.findItem(R.id.menu_item_simples_nacional_action_bar).setVisible(false);
        menu.findItem(R.id.menu_item_cnpj_action_bar).setVisible(false);
        atualizaMenuAcompanhar();
        return true;
    }

    private void atualizaMenuAcompanhar() {
        // Exactly one of the follow and unfollow items is visible, depending on acompanhamento; it
        // relies on the menu field already being set.
        if (resultadoCNPJ.acompanhamento == 1) {
            menu.findItem(R.id.menu_item_acompanhar_action_bar).setVisible(false);
            menu.findItem(R.id.menu_item_desacompanhar_action_bar).setVisible(true);
        } else {
            menu.findItem(R.id.menu_item_acompanhar_action_bar).setVisible(true);
            menu.findItem(R.id.menu_item_desacompanhar_action_bar).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returns true for every item, including ones not handled in the switch.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_item_share_action_bar:
                compartilhar();
                break;
            case R.id.menu_item_comprovante_inscricao_action_bar:
                imprimir();
                break;
            case R.id.menu_item_maps_action_bar:
                abrirMapa();
                break;
            case R.id.menu_item_acompanhar_action_bar:
            // Both items lead to setFavorito, which chooses follow or unfollow from the current
            // acompanhamento value.
            case R.id.menu_item_desacompanhar_action_bar:
                setFavorito();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The page index saved under "tab" is read back in onCreate when the activity is
        // recreated.
        outState.putInt("tab", viewPager.getCurrentItem());
    }

    private void marcarFavorito() {
        imageviewStar.setBackgroundColor(Color.TRANSPARENT);
        imageviewStarMark.setBackgroundColor(Color.TRANSPARENT);
        // Any acompanhamento other than 1, or a null result, shows the empty star.
        if (resultadoCNPJ != null && resultadoCNPJ.acompanhamento == 1) {
            imageviewStar.setVisibility(View.GONE);
            imageviewStarMark.setVisibility(View.VISIBLE);
        } else {
            imageviewStar.setVisibility(View.VISIBLE);
            imageviewStarMark.setVisibility(View.GONE);
        }
    }

    private void abrirMapa() {
        analytics.setScreenHint("Consulta CNPJ/Ver no Mapa");
        String cep = resultadoCNPJ.cep;
        StringBuilder addrs = new StringBuilder();
        // Concatenating a null field writes the text "null", which the replace calls below strip
        // out in three casings.
        addrs.append(resultadoCNPJ.logradouro + ", ");
        addrs.append(resultadoCNPJ.numero + ", ");
        addrs.append(resultadoCNPJ.bairro + ", ");
        addrs.append(resultadoCNPJ.municipio + " - ");
        addrs.append(resultadoCNPJ.uf + ", ");
        addrs.append(CEP.formatar(cep));
        // A geo URI with zero coordinates plus q= asks the maps app to search for the address
        // text; z=16 sets the zoom, giving e.g. "geo:0.0,0.0?q=<encoded address>&z=16".
        String latitudeLongitude = "geo:0.0,0.0?q=";
        // Encoding runs after the replacements so commas, spaces and the dash in the address are
        // escaped for the query.
        String enderecoFull = Uri.encode(addrs.toString().replace("null", "").replace("Null", "")
                .replace("NULL", ""));
        String finalPath = (latitudeLongitude + enderecoFull) + "&z=16";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalPath));

        // A null resolveActivity means no installed app handles geo URIs, so the user is offered
        // the maps app in the store instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            chamarPlayStore("com.google.android.apps.maps");
        }
    }

    private void chamarPlayStore(final String appNameLink) {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(getString(R.string.alertDialogTitle));
        alertBuilder.setPositiveButton(getString(R.string.alertDialogButtonInstalar), (dialog, which) -> {
            try {
                // Tries the store app's market: scheme first; if nothing handles it, the catch
                // opens the same package page over https in a browser.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appNameLink)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appNameLink)));
            }
        });
        // A null listener makes the negative button just close the dialog.
        alertBuilder.setNegativeButton(getString(R.string.alertDialogButtonNegative), null);
        alertBuilder.setMessage(getString(R.string.aplicativoNaoInstalado));
        alertBuilder.create().show();
    }

    private void initListeners() {
        imageviewStar.setOnClickListener(v -> setFavorito());
        imageviewStarMark.setOnClickListener(v -> setFavorito());
    }

    private void imprimir() {
        analytics.setScreenHint("Consulta CNPJ/Comprovante de Inscrição");
        // The dialog is shown here and handed to gerarImagem along with the WebView and this
        // activity; this method does not hide it.
        dialog.show();
        WebView engine = findViewById(R.id.wvImprimir);
        SituacaoCadastralCNPJ.gerarImagem(engine, dialog, this, resultadoCNPJ);
    }

    private void compartilhar() {
        analytics.setScreenHint("Consulta CNPJ/Compartilhar");
        ScrollView svTela = findViewById(R.id._rootViewCnpj);
        ViewGroup cabecalho = findViewById(R.id.layout_cabecalho);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        // The scroll view and header are rendered to a PNG file, and that file is exposed as a
        // content URI so the receiving app can read it.
        Uri bmpUri = this.getUriFromFile(ImageUtil.gerarImagemParaCompatilhamento(svTela, true,
                cabecalho));
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        startActivity(Intent.createChooser(shareIntent, getText(R.string.actionmenu_share_with)));
    }

    private Uri getUriFromFile(final File file) {
        // The authority string must match the FileProvider declared for the app, or getUriForFile
        // cannot map the file.
        return FileProvider.getUriForFile(this, "br.gov.miterio.receita.pessoajuridica.provider", file);
    }

    public void setFavorito() {
        // Following is blocked only when the count is exactly at the limit. Counts above it still
        // pass this check, and unfollowing has no limit.
        if (resultadoCNPJ.acompanhamento == 0) {
            if (totalItensHistorico == SituacaoCadastralCNPJ.MAX_HISTORICO_CONSULTA_CNPJ) {
                Utils.mensagemDeAlerta(alertDialogTitle, alertDialogButtonPositive, this, limiteExcedido);
            } else {
                analytics.setScreenHint("Consulta CNPJ/Acompanhar");
                RegistrarAcompanharCNPJTask task = registrarTask();
                // The task gets a weak reference to this activity, which its callbacks pass on to
                // tratarExcecao when an error occurs.
                task.cnpjActivityWeakRef = new WeakReference<>(this);
                task.setCnpj(resultadoCNPJ);
                task.execute();
            }
        } else {
            // Unfollowing has no count check and goes straight to the unregister task.
            DesregistrarAcompanharCNPJTask task = desregistrarTask();
            task.cnpjActivityWeakRef = new WeakReference<>(this);
            task.setCnpj(resultadoCNPJ);
            task.execute();
        }
    }

    public RegistrarAcompanharCNPJTask registrarTask() {
        // Anonymous subclass that adds this screen's UI effects to the task: the shared dialog
        // before the work, and state, star and menu updates after it.
        return new RegistrarAcompanharCNPJTask(this) {

            @Override
            protected void onPreExecute() {
                dialog.show();
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                // An exception takes precedence over the result; a false result without an
                // exception leaves the follow state unchanged.
                if (this.exception != null) {
                    tratarExcecao(this.exception, this.cnpjActivityWeakRef);
                } else if (result) {
                    resultadoCNPJ.acompanhamento = 1;
                    imageviewStar.setVisibility(View.GONE);
                    imageviewStarMark.setVisibility(View.VISIBLE);
                }
                // Runs on success, failure and error alike, so the menu and dialog always end up
                // consistent with acompanhamento.
                atualizaMenuAcompanhar();
                dialog.hide();
            }
        };
    }

    public DesregistrarAcompanharCNPJTask desregistrarTask() {
        // Mirrors registrarTask, but a successful result sets acompanhamento back to 0 and
        // restores the empty star.
        return new DesregistrarAcompanharCNPJTask(this) {

            @Override
            protected void onPreExecute() {
                dialog.show();
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                if (this.exception != null) {
                    tratarExcecao(this.exception, this.cnpjActivityWeakRef);
                } else if (result) {
                    resultadoCNPJ.acompanhamento = 0;
                    imageviewStarMark.setVisibility(View.GONE);
                    imageviewStar.setVisibility(View.VISIBLE);
                }
                // As in registrarTask, this runs in every outcome, keeping the menu in line with
                // the state.
                atualizaMenuAcompanhar();
                dialog.hide();
            }
        };
    }

    public void tratarExcecao(final Exception exception, final WeakReference<CNPJActivity> activity) {
        // The alert is built on the activity held by the weak reference the task carried, and has
        // only a positive button that closes it.
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity.get());
        alertBuilder.setTitle(alertDialogTitle);
        alertBuilder.setPositiveButton(alertDialogButtonPositive, (dialog, id) -> dialog.dismiss());
        // Checks run in order and the first matching type sets the message; a server error shows
        // the exception's own message, and any type not listed gets the generic unexpected-error
        // text.
        if (exception instanceof AmbienteIndisponivelException) {
            alertBuilder.setMessage(simplesErro99);
        } else if (exception instanceof NenhumRegistroEncontradoException) {
            alertBuilder.setMessage(cnpjNaoConsta);
        } else if (exception instanceof ParametrosInformadosNaoInformadosException) {
            alertBuilder.setMessage(erro01);
        } else if (exception instanceof UsuarioSemPermissaoDeAcessoException) {
            alertBuilder.setMessage(erro02);
        } else if (exception instanceof NoNetworkException) {
            alertBuilder.setMessage(erroSemConexao);
        } else if (exception instanceof TimeoutException) {
            alertBuilder.setMessage(erroTimeout);
        } else if (exception instanceof CNPJInvalidoException) {
            alertBuilder.setMessage(cnpjInvalido);
        } else if (exception instanceof CNPJNaoInformadoException) {
            alertBuilder.setMessage(cnpjNaoInformado);
        } else if (exception instanceof ErroGenericoServidorException) {
            alertBuilder.setMessage(exception.getMessage());
        } else {
            alertBuilder.setMessage(erroNaoPrevisto);
        }
        alertBuilder.create().show();
    }
}
