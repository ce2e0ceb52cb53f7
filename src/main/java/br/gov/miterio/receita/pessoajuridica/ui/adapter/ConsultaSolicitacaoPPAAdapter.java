/*
 * Lists Ppa entries, one row each with orgao, motivo and, when present, a how-to-resolve text with
 * its label. Rows are recycled, so the visibility of the optional part is set on every bind.
 */
package br.gov.miterio.receita.pessoajuridica.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.model.solicitacao.Ppa;

import java.util.Collections;
import java.util.List;

public class ConsultaSolicitacaoPPAAdapter extends BaseAdapter {
    private List<Ppa> lista = Collections.emptyList();
    private Context context;

    public ConsultaSolicitacaoPPAAdapter(Context context, List<Ppa> result) {
        lista = result;
        this.context = context;
    }

    /**
     * A null list counts as empty (0 rows), so a null result shows an empty list and getItem is
     * never asked for a position.
     */
    @Override
    public int getCount() {
        return (lista != null) ? lista.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates listview_solicitacao_ppa_item only when there is no view to reuse.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_solicitacao_ppa_item, null);
        }

        TextView textViewOrgao = convertView.findViewById(R.id.textview_solicitacao_orgao);
        TextView textViewComoResolver = convertView.findViewById(R.id.textview_solicitacao_como_resolver);
        TextView textViewLabelComoResolver = convertView.findViewById(R.id.textview_label_solicitacao_como_resolver);
        TextView textViewMotivo = convertView.findViewById(R.id.textview_solicitacao_motivo);

        Ppa item = (Ppa) getItem(position);


        textViewOrgao.setText(item.orgao);

        textViewMotivo.setText(item.motivo);

        // Both branches set visibility because a recycled row may still show or hide the text from
        // its previous item. A null textoComoResolver hides the text and its label, while an empty
        // string still shows both.
        if (item.textoComoResolver != null) {
            textViewComoResolver.setText(item.textoComoResolver);
            textViewComoResolver.setVisibility(View.VISIBLE);
            textViewLabelComoResolver.setVisibility(View.VISIBLE);
        } else {
            textViewComoResolver.setVisibility(View.GONE);
            textViewLabelComoResolver.setVisibility(View.GONE);
        }

        return convertView;
    }
}
