/*
 * Base activity for the perguntas screens: it reads the screen mode and selection from the
 * launching intent, tracks the locale used by the question queries, and builds the options menu
 * with search, favorites and an about dialog. Subclasses supply the context and the target
 * intents. Search and favorites run their query here first and start the list screen only when
 * rows come back; otherwise they show an alert.
 */
package br.gov.miterio.receita.perguntas.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.perguntas.R;
import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.rfb.util.KeyboardUtils;
import br.gov.miterio.receita.rfb.util.Utils;

import java.util.List;
import java.util.Locale;

public abstract class PerguntasDefaultActivity extends AppCompatActivity
		implements SearchView.OnQueryTextListener {
	public Context context;
	/**
	 * Passed to the Perguntas queries, and refreshed when a configuration change reports a
	 * non-null locale.
	 */
	public Locale locale = null;
	protected String tela;
	protected String topico;
	protected String subTopico;
	protected SubMenu subMenu;
	protected Menu mainMenu;
	protected SearchView mSearchView;
	protected int pos;
	protected Toolbar toolBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContext must run first because the dialogs and queries use context; setExtras fills
		// the fields that subclasses read once super.onCreate returns.
		setContext();
		setExtras();
		locale = getResources().getConfiguration().locale;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.locale != null) {
			locale = newConfig.locale;
		}
	}

	public abstract void setContext();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_perguntas, menu);
		// Favorites mode drops search and the actionbar menu, and search-result mode drops only
		// search, so the search view and its listener are wired only on other screens.
		if (tela != null && tela.equals("favoritos")) {
			menu.removeItem(R.id.menuitem_pesquisar);
			menu.removeItem(R.id.actionbar_menu);
		} else if (tela != null && tela.equals("busca")) {
			menu.removeItem(R.id.menuitem_pesquisar);
		} else {

			mSearchView = (SearchView) menu.findItem(R.id.menuitem_pesquisar)
					.getActionView();
			mSearchView.setOnQueryTextListener(this);
			mSearchView.setQueryHint(getString(R.string.search_hint));
		}
		mainMenu = menu;
		// After these removals index 1 may not exist, so the submenu is read only when two or more
		// items remain.
		if (menu.size() > 1) {
			subMenu = menu.getItem(1).getSubMenu();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		super.onOptionsItemSelected(item);
		if (item.getItemId() == R.id.menuitem_sobre) {

			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle(getString(R.string.alertDialogTitle)).setPositiveButton(
					getString(R.string.alertDialogButtonPositive), null);
			dialog.setMessage(Html.fromHtml(getString(R.string.textview_perguntas_mensagem_inicial)));
			AlertDialog _dialog = dialog.create();
			// The dim flag is set but the amount is zeroed, so nothing behind the dialog darkens.
			_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowManager.LayoutParams lp = _dialog.getWindow().getAttributes();
			lp.dimAmount = 0.0f;
			_dialog.getWindow().setAttributes(lp);
			// The message view exists only after show, so the links in the HTML text are made
			// tappable right after this call.
			_dialog.show();
			((TextView) _dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
		} else if (item.getItemId() == R.id.menuitem_favoritos) {
			// With no favorites, PR003 is shown instead of opening an empty list.
			if (Perguntas.obterPerguntasFavoritosFTS(locale).size() > 0) {
				Intent intent = getPerguntasListaIntent();
				intent.putExtra("pos", 0);
				intent.putExtra("tela", "favoritos");
				startActivity(intent);
			} else {
				Utils.mensagemDeAlerta(
						getString(R.string.alertDialogTitle),
						getString(R.string.alertDialogButtonPositive), context,
						getString(R.string.PR003));
			}
		}
		return true;
	}

	public abstract Intent getPerguntasTopicoIntent();

	public abstract Intent getPerguntasListaIntent();

	public abstract Intent getPerguntasPerguntaIntent();

	public abstract Intent getPerguntasRelacionadasIntent(String relacoes);

	protected void setExtras() {
		if (getIntent().getExtras() != null) {
			tela = getIntent().getExtras().getString("tela");
			topico = getIntent().getExtras().getString("topico");
			subTopico = getIntent().getExtras().getString("subTopico");
			// A missing pos reads as 0 and missing strings read as null.
			pos = getIntent().getExtras().getInt("pos");

		}
	}

	protected boolean pesquisar(String search) {
		// Needs context to be an Activity and mSearchView to have been created by
		// onCreateOptionsMenu.
		KeyboardUtils.esconderTeclado((Activity) context,
				mSearchView.getWindowToken());
		// Blank input shows PR001 and a query with no hits shows PR002; true is returned only when
		// the list screen starts. Input " iss " is trimmed to "iss" for both the query and the
		// search extra.
		if (!search.trim().equals("")) {
			List<Perguntas> lPergunta = Perguntas.obterPerguntasPorPalavraFTS(
					locale, search.trim());
			if (lPergunta.size() > 0) {
				Intent intent = getPerguntasListaIntent();
				intent.putExtra("tela", "busca");
				intent.putExtra("search", search.trim());
				intent.putExtra("pos", 0);
				startActivity(intent);
				return true;
			} else {
				Utils.mensagemDeAlerta(
						getString(R.string.alertDialogTitle),
						getString(R.string.alertDialogButtonPositive), context,
						getString(R.string.PR002));
			}
		} else {
			Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle),
					getString(R.string.alertDialogButtonPositive), context,
					getString(R.string.PR001));
		}
		return false;
	}

}
