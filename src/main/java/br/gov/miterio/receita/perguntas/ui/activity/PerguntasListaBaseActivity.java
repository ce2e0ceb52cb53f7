/*
 * List screen for the perguntas module that shows the questions of a topic or subtopic, the
 * favorites, or the hits of a search, depending on the tela extra. The list is reloaded in the
 * background on every resume. A tapped row opens the question screen for a result, carrying the
 * mode, row position, topic, subtopic and, in search mode, the search term.
 */
package br.gov.miterio.receita.perguntas.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.perguntas.R;
import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.perguntas.model.PerguntasParcelable;
import br.gov.miterio.receita.perguntas.ui.adapter.PerguntasListaAdapter;

import java.util.List;

public abstract class PerguntasListaBaseActivity extends
		PerguntasDefaultActivity {
	private ListView listviewPerguntas;
	private PerguntasListaAdapter adapter;
	private ProgressBar progressBar;
	private List<Perguntas> listaPerguntas;
	private List<PerguntasParcelable> listaPerguntasParcelable;
	private List<PerguntasParcelable> listaSubTopicos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initToolBar and loadScreenObjects look up views; tela is
		// already filled by super.onCreate, and the toolbar subtitle needs it.
		setContentView(R.layout.activity_perguntas_lista);
		initToolBar();
		loadScreenObjects();
		listviewPerguntas
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							AdapterView<?> parent, final View view,
							final int position, long id) {
						Intent intent = getPerguntasPerguntaIntent();
						intent.putExtra("tela", tela);
						intent.putExtra("pos", position);
						final Perguntas pergunta = (Perguntas) adapter
								.getItem(position);
						intent.putExtra("topico", pergunta.topico);
						intent.putExtra("subTopico", pergunta.subTopico);
						// Subclass hook that runs with the tapped item before the question screen
						// starts.
						setActionsBeforeShow(pergunta);
						if (tela.equals("busca")) {
							intent.putExtra("search", getIntent().getExtras()
									.getString("search"));
						}
						// Request code 0 is the one onActivityResult checks to refresh the
						// favorites.
						PerguntasListaBaseActivity.this.startActivityForResult(intent,
								0);
					}
				});
	}

	public abstract void setActionsBeforeShow(Perguntas pergunta);

	public abstract void setActionsBeforeShow(PerguntasParcelable perguntaParcelable);

	protected void initToolBar() {
		toolBar = (Toolbar) findViewById(R.id.myToolBar);
		setSupportActionBar(toolBar);
		toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		toolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		if (tela != null && tela.equals("favoritos")) {
			toolBar.setSubtitle(getString(R.string.menuitem_favoritos));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume picks up changes made on the question screen, such as a removed
		// favorite. The list fields are written in doInBackground and read in onPostExecute on the
		// UI thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
			};

			@Override
			protected Void doInBackground(Void... arg0) {

				// Carregar lista de Perguntas de acordo com o tópico ou
				// favoritos
				if (tela.equals("favoritos")) {
					listaPerguntas = Perguntas.obterPerguntasFavoritosFTS(locale);
				} else if (tela.equals("busca")) {
					listaPerguntas = Perguntas.obterPerguntasPorPalavraFTS(locale, getIntent()
							.getExtras().getString("search"));
				} else {
					// A subTopico equal to the text subTopico in any case counts as no subtopic,
					// so a subTopico of "SUBTOPICO" or null falls back to the topic query.
					if (  subTopico!=null && !subTopico.equalsIgnoreCase("subTopico")) {
						listaPerguntas = Perguntas.obterPerguntasFTS(locale,
								subTopico);
					} else {
						listaPerguntas = Perguntas.obterPerguntasTopicoFTS(
								locale, topico);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Only a non-empty result builds a new adapter, and in search mode it also gets
				// the search term. Otherwise the adapter field keeps its previous value, which is
				// null on the first load.
				if (listaPerguntas != null && listaPerguntas.size() > 0) {
					if (tela.equals("busca")) {
						adapter = new PerguntasListaAdapter(context, getIntent()
								.getExtras().getString("search"));
						adapter.setListaPerguntas(listaPerguntas);
					} else {
						adapter = new PerguntasListaAdapter(context);
						adapter.setListaPerguntas(listaPerguntas);
					}
					adapter.notifyDataSetChanged();

				}
				listviewPerguntas.setAdapter(adapter);
				progressBar.setVisibility(View.GONE);
			}

		}.execute();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			// Runs on the UI thread; when the last favorite has been removed, the screen closes
			// instead of showing an empty list.
			if (tela.equals("favoritos")) {
				listaPerguntas = Perguntas.obterPerguntasFavoritosFTS(locale);
				if (listaPerguntas.size() == 0) {
					finish();
				}
			}
		}
	}

	private void loadScreenObjects() {
		progressBar = (ProgressBar) findViewById(R.id.progress);
		listviewPerguntas = (ListView) findViewById(R.id.perguntas_listview_lista);
	}

}
