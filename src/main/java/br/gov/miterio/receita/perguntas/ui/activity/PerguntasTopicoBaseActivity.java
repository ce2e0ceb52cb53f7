/*
 * Lists topics, or the subtopics of one topic, and sends a tap on to the next screen. At creation
 * the list is loaded in the background: subtopics of the topico extra when a subTopico extra is
 * present, all topics otherwise. An empty result shows an alert. The click handler uses database
 * checks to decide whether the tapped row opens another topic list, a single question or a
 * question list, and passes the row's topico, subTopico and position on as extras.
 */
package br.gov.miterio.receita.perguntas.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.perguntas.R;
import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.perguntas.model.PerguntasParcelable;
import br.gov.miterio.receita.perguntas.ui.adapter.PerguntasTopicoAdapter;
import br.gov.miterio.receita.rfb.util.FragmentUtil;
import br.gov.miterio.receita.rfb.util.Utils;

import java.util.List;

public abstract class PerguntasTopicoBaseActivity extends PerguntasDefaultActivity {

  private ListView listviewTopicos;

  private Button buttonIniciar;

  private RelativeLayout layoutApresentacao;

  private List<Perguntas> listaPerguntas;

  private List<PerguntasParcelable> listaPerguntasParcelable;

  private Perguntas perguntas;

  private PerguntasParcelable perguntasParcelable;

  private PerguntasTopicoAdapter adapter;

  private ProgressBar progressBar;

  protected FragmentUtil managerFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_perguntas_topico);
    this.initToolBar();
    this.loadScreenObjects();
    this.managerFragment = new FragmentUtil(this.getSupportFragmentManager());
    this.managerFragment.show(R.id.perguntas_topico_fragment, true);
    // The presentation layout and start button in this layout stay hidden on this screen.
    this.layoutApresentacao.setVisibility(View.GONE);
    this.buttonIniciar.setVisibility(View.GONE);

    this.listviewTopicos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows are the Perguntas items handed to the adapter, so topico and subTopico come from
        // the tapped row.
        perguntas = (Perguntas) listviewTopicos.getAdapter().getItem(position);
        String topico = perguntas.topico;
        String subTopico = perguntas.subTopico;
        // This local variable shadows the inherited tela, so the extra passed on is always the
        // empty string, never favoritos or busca.
        String tela = "";
        Intent intent;
        // A row whose topico is the literal value topico, compared ignoring case, skips the
        // subtopic check and goes straight to the question count.
        if (!topico.equalsIgnoreCase("topico") && Perguntas.temSubTopico(locale, topico)) {
          intent = getPerguntasTopicoIntent();
        } else {
          if (!Perguntas.temMaisDeUmaPergunta(locale, topico, subTopico)) {
            intent = getPerguntasPerguntaIntent();
            // With no more than one question to show, the question screen starts at page 0, since
            // it has no other page; the list screen instead receives the tapped row's position.
            position = 0;
          } else {
            intent = getPerguntasListaIntent();
          }
        }
        intent.putExtra("topico", topico);
        intent.putExtra("subTopico", subTopico);
        intent.putExtra("tela", tela);
        intent.putExtra("pos", position);
        startActivity(intent);
      }
    });

    new AsyncTask<Void, Void, Void>() {
      @Override protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
      }

      @Override protected Void doInBackground(Void... voids) {
        // The subTopico extra only signals the subtopic level; its value is not used, and the list
        // is built from the topico extra.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("subTopico") != null) {
          listaPerguntas = Perguntas.obterSubtopicos(locale, getIntent().getExtras().getString("topico"));
        } else {
          listaPerguntas = Perguntas.obterTopicos(locale);
        }
        return null;
      }

      @Override protected void onPostExecute(Void aVoid) {
        if (listaPerguntas != null && listaPerguntas.size() > 0) {
          adapter = new PerguntasTopicoAdapter(context);
          adapter.setListaPerguntas(listaPerguntas);
          adapter.notifyDataSetChanged();
        } else {
          // An empty or null result shows the PR002 alert instead of building an adapter.
          msgListaVazia();
        }
        listviewTopicos.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
      }
    }.execute();
  }

  private void msgListaVazia() {
    Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), context, getString(R.string.PR002));
  }

  protected void initToolBar() {
    this.toolBar = (Toolbar) findViewById(R.id.myToolBar);
    this.setSupportActionBar(this.toolBar);
    this.toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
    this.toolBar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });
    if (tela != null && tela.equals("favoritos")) this.toolBar.setSubtitle(this.getString(R.string.menuitem_favoritos));
  }

  private void loadScreenObjects() {
    this.buttonIniciar = (Button) findViewById(R.id.perguntas_button_iniciar);
    this.layoutApresentacao = (RelativeLayout) findViewById(R.id.perguntas_apresentacao_layout);
    this.progressBar = (ProgressBar) findViewById(R.id.progress);
    this.listviewTopicos = (ListView) findViewById(R.id.perguntas_listview_topico);
  }
}
