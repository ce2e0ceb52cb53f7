/*
 * Binds saved request consultations to list rows, showing access code, request name and a
 * date-time line, with unread entries in red. It builds a ViewHolder once per inflated row and
 * reads it back from the tag. Background, checked state and text colours are reset on every bind
 * so recycled rows carry nothing over from earlier items.
 */
package br.gov.miterio.receita.pessoajuridica.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.model.ConsultaSolicitacao;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;

import java.util.List;

public class HistoricoConsultaSolicitacaoAdapter extends RFBBaseAdapter<ConsultaSolicitacao> {

    public HistoricoConsultaSolicitacaoAdapter(Context context, List<ConsultaSolicitacao> lista) {
        super(context, lista);
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {

        if (convertview == null) {

            convertview = inflater.inflate(R.layout.listview_historico_solicitacao_item, null);

            // holder.position is set only here, when the row is inflated.
            ViewHolder holder = new ViewHolder();
            holder.textViewCodigo = convertview.findViewById(R.id.historico_codigo_acesso);
            holder.textViewData = convertview.findViewById(R.id.historico_data);
            holder.textViewNome = convertview.findViewById(R.id.historico_nome_solicitacao);
            holder.position = position;

            convertview.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertview.getTag();
        // getItem comes from RFBBaseAdapter and is typed, so no cast is needed.
        ConsultaSolicitacao item = getItem(position);

        holder.textViewCodigo.setText(item.codigoAcesso);
        holder.textViewNome.setText(item.nomeSolicitacao);

        // Date and time are stored as separate strings and joined with one space; string
        // concatenation turns a null part into the text "null".
        String dataConsulta = item.dataConsulta;
        String horaConsulta = item.horaConsulta;
        holder.textViewData.setText(dataConsulta + " " + horaConsulta);
        // The selector depends on multiMode; whether the row is checked comes from checkedItems in
        // RFBBaseAdapter.
        convertview.setBackgroundResource(multiMode ? R.drawable.selector_list_multimode : R.drawable.selector_list);

        // A negative state_checked entry means not checked, which clears the state a reused row
        // may still carry.
        if (checkedItems.contains(position))
            convertview.getBackground().setState(new int[]{android.R.attr.state_checked});
        else
            convertview.getBackground().setState(new int[]{-android.R.attr.state_checked});

        // Only a naoLido of exactly 1 counts as unread; 0 or any other value gives black text, and
        // all three fields are reset together.
        if (item.naoLido == 1) {
            holder.textViewCodigo.setTextColor(context.getResources().getColor(R.color.vermelho));
            holder.textViewNome.setTextColor(context.getResources().getColor(R.color.vermelho));
            holder.textViewData.setTextColor(context.getResources().getColor(R.color.vermelho));
        } else {
            holder.textViewCodigo.setTextColor(context.getResources().getColor(android.R.color.black));
            holder.textViewNome.setTextColor(context.getResources().getColor(android.R.color.black));
            holder.textViewData.setTextColor(context.getResources().getColor(android.R.color.black));
        }
        return convertview;
    }

    static class ViewHolder {
        TextView textViewCodigo;
        TextView textViewData;
        TextView textViewNome;
        int position;
    }
}
