/*
 * Fills one list row per Perguntas entry with a topic label, reusing recycled rows when the list
 * passes them in. setListaPerguntas must be called before the adapter is attached, because
 * getCount, getItem and getView read the list directly.
 */
package br.gov.miterio.receita.perguntas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.gov.miterio.receita.perguntas.R;
import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.perguntas.model.PerguntasParcelable;

import java.util.List;

public class PerguntasTopicoAdapter extends BaseAdapter {

	private Context context;
	private List<Perguntas> listaPerguntas;
	private List<PerguntasParcelable> listaPerguntasParcelable;


	public PerguntasTopicoAdapter(Context context) {

		this.context = context;

	}

	public int getCount() {

		return listaPerguntas.size();

	}

	public Object getItem(int position) {

		return listaPerguntas.get(position);

	}

	public long getItemId(int position) {

		// Row ids are positions, so they are not stable when the list changes.
		return position;

	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.listview_perguntas_topico, null);

		}

		TextView textview = (TextView) convertView.findViewById(R.id.perguntas_textview_topico);

		String topico = listaPerguntas.get(position).topico;
		String subTopico = listaPerguntas.get(position).subTopico;

		// An entry whose topico equals "topico" in any case shows its subTopico instead, and any
		// other entry shows its topico. topico must be non-null, since equalsIgnoreCase is called
		// on it.
		if (topico.equalsIgnoreCase("topico"))
			textview.setText(subTopico);
		else
			textview.setText(topico);

		return convertView;

	}

	public void setListaPerguntas(List<Perguntas> listaPerguntas) {

		this.listaPerguntas = listaPerguntas;

	}

	public void setListaPerguntasParcelable(List<PerguntasParcelable> listaPerguntasParcelable) {

		this.listaPerguntasParcelable = listaPerguntasParcelable;

	}

}
