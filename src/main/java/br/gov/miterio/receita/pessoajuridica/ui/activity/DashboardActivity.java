/*
 * Home screen that hosts the dashboard fragment and receives its option clicks through the
 * listener interface. Each option id opens its matching screen, and tapping the toolbar opens the
 * about screen. The base context is wrapped with the application's locale manager before it is
 * attached.
 */
package br.gov.miterio.receita.pessoajuridica.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;
import br.gov.miterio.receita.pessoajuridica.ui.fragment.DashboardFragment;
import br.gov.miterio.receita.pessoajuridica.util.Analytics;

public class DashboardActivity extends AppCompatActivity implements DashboardFragment.OnDashboardOptionClickedListener {

    protected Toolbar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        initToolBar();

        Analytics analytics = new Analytics(this);
        analytics.setScreenHint("Dashboard");
    }

    private void initToolBar() {
        this.toolBar = (Toolbar) this.findViewById(R.id.myToolBar);

        this.setSupportActionBar(this.toolBar);

        toolBar.setOnClickListener(view -> {
            Intent i = new Intent(DashboardActivity.this, AboutActivity.class);
            startActivity(i);
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is applied before the base context is attached, so this activity's resources
        // load with it.
        super.attachBaseContext(PessoaJuridicaApplication.localeManager.setLocale(base));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_versao_homologacao, menu);
        return true;
    }

    @Override
    public void onDashboardOptionClicked(int optionId) {
        // The button is found by the same id the fragment reports. Its background is reset before
        // the screen it leads to is opened.
        Button botao = identificarBotao(optionId);
        botao.setBackgroundResource(R.drawable.background_border_light_transparent);
        // An id not listed below changes only the button background and opens nothing.
        switch (optionId){
            case R.id.dashboard_consulta_cnpj:
                pesquisarCNPJ();
                break;

            case R.id.dashboard_consulta_solitacao:
                pesquisarSolicitacao();
                break;

            case R.id.dashboard_consulta_cnae:
                pesquisarCNAE();
                break;

            case R.id.dashboard_orientacoes:
                orientacao();
                break;
        }
    }

    private Button identificarBotao(int idCampo) {
        return findViewById(idCampo);
    }

    private void pesquisarCNPJ() {
        Intent i = new Intent(this, HistoricoCNPJActivity.class);
        startActivity(i);
    }

    private void pesquisarSolicitacao() {
        Intent i = new Intent(this, HistoricoConsultaSolicitacaoActivity.class);
        startActivity(i);
    }

    private void pesquisarCNAE() {
        Intent i = new Intent(this, HistoricoCNAEActivity.class);
        startActivity(i);
    }

    private void orientacao() {
        Intent i = new Intent(this, PerguntasTopicoActivity.class);
        startActivity(i);
    }
}
