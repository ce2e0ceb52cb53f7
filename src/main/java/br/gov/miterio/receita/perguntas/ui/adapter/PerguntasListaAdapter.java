/*
 * Fills one list row per Perguntas entry with its question text. Search terms get a yellow
 * background, and the text before the first em dash is set in bold. The list comes from
 * setListaPerguntas and the optional search string from the two-argument constructor, and getView
 * reads both each time a row is drawn. setListaPerguntas must be called before the adapter is
 * attached, because getCount and getItem read the list directly.
 */
package br.gov.miterio.receita.perguntas.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.gov.miterio.receita.perguntas.R;
import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.perguntas.model.PerguntasParcelable;
import br.gov.miterio.receita.rfb.util.Strings;

import java.util.List;

public class PerguntasListaAdapter extends BaseAdapter {

	private Context context;
	private List<Perguntas> listaPerguntas;
	private List<PerguntasParcelable> listaPerguntasParcelable;
	/**
	 * Search text; null means no highlighting, and a '+' inside it separates several terms.
	 */
	private String palavra;


	public PerguntasListaAdapter(Context context) {

		this.context = context;

	}

	public PerguntasListaAdapter(Context context, String palavra) {

		this.context = context;
		this.palavra = palavra;

	}

	public int getCount() {

		return listaPerguntas.size();

	}

	public Object getItem(int position) {

		return listaPerguntas.get(position);

	}

	/**
	 * The row id is the row's index, so ids shift whenever the list changes.
	 */
	public long getItemId(int position) {

		return position;

	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row passed in by the list is reused, and the layout is inflated only when
		// none is given.
		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.listview_perguntas_lista, null);

		}

		TextView textview = (TextView) convertView.findViewById(R.id.perguntas_textview_lista);

		String stringTextview = listaPerguntas.get(position).pergunta;

		// The text is decoded before any span is set, so span offsets point into the text that is
		// actually shown.
		stringTextview = Strings.desconverterElementosHTMLEspeciais(stringTextview, Html.FROM_HTML_MODE_LEGACY);

		SpannableStringBuilder str = new SpannableStringBuilder(stringTextview);

		String[] keywords = null;

		// Example: "imposto+renda" splits into "imposto" and "renda". Each trimmed term gets a
		// yellow background at its first case-insensitive match only.
		if (palavra != null && palavra.contains("+")) {

			keywords = palavra.split("\\+");

		}

		if (keywords != null) {

			for (int i = 0; i < keywords.length; i++) {

				int subWordStartIndex = stringTextview.toLowerCase().indexOf(keywords[i].trim().toLowerCase());

				if (subWordStartIndex > -1) {

					str.setSpan(new BackgroundColorSpan(Color.YELLOW), subWordStartIndex, subWordStartIndex + keywords[i].trim().length(), 0);

				}

			}

		} else if (palavra != null && stringTextview.toLowerCase().contains(palavra.toLowerCase())) {

			// Without a '+', the whole search string is one term, again marked at its first
			// occurrence only.
			int subWordStartIndex = stringTextview.toLowerCase().indexOf(palavra.toLowerCase());
			if (subWordStartIndex > -1)
				str.setSpan(new BackgroundColorSpan(Color.YELLOW), subWordStartIndex, subWordStartIndex + palavra.length(), 0);

		}

		// bold the part of the text before the em dash
		int startSearchWordstartIndex = stringTextview.toLowerCase().indexOf("\u2014");
		// The bold span ends one character before the dash, so the character just before it is not
		// bold.
		if (startSearchWordstartIndex > -1)
			str.setSpan(new StyleSpan(Typeface.BOLD), 0, startSearchWordstartIndex - 1, 0);

		textview.setText(str);

		return convertView;

	}

	public void setListaPerguntas(List<Perguntas> listaPerguntas) {

		this.listaPerguntas = listaPerguntas;

	}

	public void setListaPerguntasParcelable(List<PerguntasParcelable> listaPerguntasParcelable) {

		this.listaPerguntasParcelable = listaPerguntasParcelable;

	}

}
