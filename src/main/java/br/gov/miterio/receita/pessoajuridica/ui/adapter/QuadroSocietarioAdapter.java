/*
 * Binds a list of QuadroSocietario entries to list rows, showing each entry's nome and
 * qualificacao in two text views and reusing rows through convertView.
 */
package br.gov.miterio.receita.pessoajuridica.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.model.QuadroSocietario;

import java.util.List;

/**
 * Lists the partners of a company, each with its name and qualification.
 */
public class QuadroSocietarioAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<QuadroSocietario> lista;

    public QuadroSocietarioAdapter(Activity activity, List<QuadroSocietario> lista) {
        this.activity = activity;
        // The list is kept by reference, so changes the caller makes to it show only after
        // notifyDataSetChanged.
        this.lista = lista;
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public QuadroSocietario getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a different entry once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when the list view has no row to recycle; false for attachToRoot gives
            // the row the parent's layout params without adding it to the parent.
            convertView = activity.getLayoutInflater().inflate(R.layout.listview_quadro_societario_item, parent, false);
        }

        // Both views are looked up again on every call, because no view holder is kept on the row.
        TextView textViewNome = convertView.findViewById(R.id.textview_quadro_societario_nome);
        TextView textViewQualificacao = convertView.findViewById(R.id.textview_quadro_societario_qualificacao);

        QuadroSocietario item = getItem(position);
        textViewNome.setText(item.nome);
        textViewQualificacao.setText(item.qualificacao);

        return convertView;
    }
}
