/*
 * Pages through a list of questions in a ViewPager, with a page counter and a favourite checkbox
 * for the page on screen. Each time the screen resumes, the list is reloaded in the background,
 * with the query chosen from the inherited tela, subTopico, topico and locale, and
 * atualizaIndicador and atualizaTela then bind it to the views starting at the inherited pos.
 * atualizaIndicador is what keeps pos and perguntas in step with the visible page, and
 * verificaCheck relies on that pos to know which question to toggle. Subclasses supply
 * setActionsBeforeShow and openLink.
 */
package br.gov.miterio.receita.perguntas.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import br.gov.miterio.receita.perguntas.R;
import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.perguntas.model.PerguntasParcelable;
import br.gov.miterio.receita.perguntas.ui.adapter.PerguntasPerguntaAdapter;

import com.alienlabz.activerecord.Model;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.List;

public abstract class PerguntasPerguntaBaseActivity extends PerguntasDefaultActivity {

  protected CheckBox chkFavorito;

  private ProgressBar progressBar;

  private ViewPager viewPager;

  private UnderlinePageIndicator viewPagerIndicator;

  private TextView paginacao;

  protected Perguntas perguntas;

  protected PerguntasParcelable perguntasParcelable;

  private List<Perguntas> listaPerguntas;

  private List<PerguntasParcelable> listaPerguntasParcelable;

  private PerguntasPerguntaAdapter pagerAdapter;


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_perguntas_pergunta);
    this.initToolBar();
    this.loadScreenObjects();
    // Registered after loadScreenObjects because chkFavorito is null until then; the click's new
    // checked state is not read, and verificaCheck flips the stored flag instead.
    this.chkFavorito.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        verificaCheck(false);
      }
    });
  }

  protected void initToolBar() {
    this.toolBar = (Toolbar) this.findViewById(R.id.myToolBar);
    this.setSupportActionBar(this.toolBar);
    this.toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
    this.toolBar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        onBackPressed();
      }
    });
    if (tela != null && tela.equals("favoritos")) this.toolBar.setSubtitle(this.getString(R.string.menuitem_favoritos));
  }

  private void loadScreenObjects() {
    this.viewPager = (ViewPager) this.findViewById(R.id.perguntas_pager);
    this.viewPagerIndicator = (UnderlinePageIndicator) this.findViewById(R.id.perguntas_indicator);
    this.chkFavorito = (CheckBox) this.findViewById(R.id.perguntas_checkbox_favorito);
    this.paginacao = (TextView) this.findViewById(R.id.perguntas_textview_pagina);
    this.progressBar = (ProgressBar) this.findViewById(R.id.progress);
  }

  @Override protected void onResume() {
    super.onResume();
    // Runs on every resume, not only at creation, so each return to the screen runs a fresh query
    // and picks up changes made elsewhere.
    new AsyncTask<Void, Void, Void>() {
      @Override protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
      }

      @Override protected Void doInBackground(Void... params) {
        if (tela != null && tela.equals("favoritos")) {
          listaPerguntas = Perguntas.obterPerguntasFavoritosFTS(locale);
        } else if (tela != null && tela.equals("busca")) {
          listaPerguntas = Perguntas.obterPerguntasPorPalavraFTS(locale, getIntent().getExtras().getString("search"));
        } else if (subTopico == null || subTopico.equalsIgnoreCase("subTopico")) {
          // Topic-wide query when no subtopic was given or when it holds the literal value
          // subTopico, compared ignoring case.
          listaPerguntas = Perguntas.obterPerguntasTopicoFTS(locale, topico);
        } else {
          listaPerguntas = Perguntas.obterPerguntasFTS(locale, subTopico);
        }
        return null;
      }

      @Override protected void onPostExecute(Void result) {
        progressBar.setVisibility(View.GONE);
        // Runs with pos as the start page; a list that shrank since, e.g. a favourite removed,
        // starts at its last page, and an empty one closes the screen.
        if (listaPerguntas.isEmpty()) {
          finish();
          return;
        }
        // For example, pos 4 over a list that now has three items gives 2.
        pos = Math.min(pos, listaPerguntas.size() - 1);
        atualizaIndicador(pos);
        atualizaTela(pos);
        // Runs after atualizaIndicador has set perguntas to the item at pos, so subclasses receive
        // the question on the start page.
        setActionsBeforeShow(perguntas);
      }
    }.execute();
  }

  public abstract void setActionsBeforeShow(Perguntas perguntas);

  public abstract void setActionsBeforeShow(PerguntasParcelable perguntasParcelable);

  public abstract void openLink(String link);

  private boolean isFavorito() {
    return this.perguntas != null && this.perguntas.favorito == 1;
  }

  private void verificaCheck(boolean isChecked) {
    // Re-reads the item at pos rather than trusting perguntas, and flips the flag on the list's
    // own element, so coming back to this page later shows the new state in the checkbox.
    this.perguntas = this.listaPerguntas.get(this.pos);
    /* Alteração de favorito para os itens obtidos do db */
    if (this.perguntas.favorito == 0) {
      this.perguntas.favorito = 1;
    } else if (this.perguntas.favorito == 1) {
      this.perguntas.favorito = 0;
    }
    // Values other than 0 and 1 are left as they are but are still written; the arguments bind in
    // order, first the favourite value and then the row _id.
    Model.executeSQL(Perguntas.UPDATE_FAVORITA, this.perguntas.favorito, this.perguntas._id);
  }

  private void atualizaIndicador(int position) {
    int totalPaginas = this.listaPerguntas.size();
    // Shows a 1-based position, so position 2 of 10 items gives 3/10.
    String strPaginacao = (position + 1) + "/" + totalPaginas;
    this.paginacao.setText(strPaginacao);
    this.perguntas = this.listaPerguntas.get(position);
    if (this.isFavorito()) {
      this.chkFavorito.setChecked(true);
    } else {
      this.chkFavorito.setChecked(false);
    }
    this.pos = position;
  }

  public void atualizaTela(final int initialPage) {
    // A new adapter is built on each call, and this runs on every resume, so the pager always
    // shows the freshly loaded list.
    this.pagerAdapter = new PerguntasPerguntaAdapter(this.getSupportFragmentManager());
    this.pagerAdapter.setListaPerguntas(this.listaPerguntas);
    this.viewPager.setAdapter(this.pagerAdapter);
    this.viewPager.setCurrentItem(initialPage);
    this.viewPagerIndicator.setViewPager(this.viewPager);
    this.viewPagerIndicator.setCurrentItem(initialPage);
    this.viewPagerIndicator.setFades(false);
    this.viewPagerIndicator.setSelectedColor(this.getResources().getColor(R.color.ColorAccent));
    // The listener is set on the indicator, which is bound to the pager above and passes page
    // changes on; each selected page updates the counter, the checkbox and pos.
    this.viewPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrollStateChanged(int state) { }

      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

      @Override public void onPageSelected(int position) {
        atualizaIndicador(position);
      }
    });
  }
}
