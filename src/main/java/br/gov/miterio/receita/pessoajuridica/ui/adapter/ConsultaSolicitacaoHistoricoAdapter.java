/*
 * Fills a list with request history entries, one row each with convenioGeradorWeb, a bracket-free
 * dtGravacaoWebFormatado and a status line that starts with a bold label. Rows are recycled, and
 * all three texts are set on every bind.
 */
package br.gov.miterio.receita.pessoajuridica.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.model.solicitacao.HistoricoSolicitacao;

import java.util.Collections;
import java.util.List;

public class ConsultaSolicitacaoHistoricoAdapter extends BaseAdapter {

    /**
     * The empty default is replaced by the constructor argument, so getCount and getItem work on
     * whatever list the caller passes.
     */
    private List<HistoricoSolicitacao> lista = Collections.emptyList();
    private Context context;

    public ConsultaSolicitacaoHistoricoAdapter(Context context, List<HistoricoSolicitacao> result) {
        lista = result;
        this.context = context;
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public Object getItem(int position) {
        return lista.get(position);
    }

    /**
     * Item ids are simply positions.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates listview_solicitacao_item only when there is no view to reuse; every text is
     * overwritten below, so a reused row keeps nothing from its earlier item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_solicitacao_item, null);
        }

        TextView textViewOrgao = convertView.findViewById(R.id.textview_solicitacao_orgao);
        TextView textViewStatus = convertView.findViewById(R.id.textview_solicitacao_status);
        TextView textViewData = convertView.findViewById(R.id.textview_solicitacao_data);

        HistoricoSolicitacao item = (HistoricoSolicitacao) getItem(position);


        textViewOrgao.setText(item.convenioGeradorWeb);

        // Every '[' and ']' is removed wherever it appears, not only at the ends; for example
        // "[a]b]" becomes "ab".
        textViewData.setText(item.dtGravacaoWebFormatado.replace("[", "").replace("]", ""));

        // Only the resource label is wrapped in bold; the status text follows after a space and
        // goes through the same Html.fromHtml parsing.
        textViewStatus.setText(Html.fromHtml("<b>" + context.getString(R.string.textview_solicitacao_status) + "</b> " + item.descricaoStatusWeb));

        return convertView;
    }

}
