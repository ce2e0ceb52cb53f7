/*
 * Shows the history of CNPJ status lookups: each row has company name, status, CNPJ and lookup
 * time, an optional button that opens the stored proof file, and red text for unread entries. Rows
 * are recycled through a ViewHolder kept in the view tag. Every visual property, including
 * background, checked state, button visibility, listener and colours, is set in both branches on
 * each bind so nothing carries over from an earlier item.
 */
package br.gov.miterio.receita.pessoajuridica.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.model.SituacaoCadastralCNPJ;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;

import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HistoricoCNPJAdapter extends RFBBaseAdapter<SituacaoCadastralCNPJ> {

    public HistoricoCNPJAdapter(Context context, List<SituacaoCadastralCNPJ> lista) {
        super(context, lista);
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        ViewHolder holder;

        if (convertview == null) {
            convertview = inflater.inflate(R.layout.listview_historico_cnpj_item, null);

            holder = new ViewHolder();
            holder.textViewNome = convertview.findViewById(R.id.historico_nome);
            holder.textViewSituacao = convertview.findViewById(R.id.historico_situacao);
            holder.textViewCnpj = convertview.findViewById(R.id.historico_cnpj);
            holder.textViewData = convertview.findViewById(R.id.historico_data);
            holder.button = convertview.findViewById(R.id.imagem_button);
            holder.position = position;

            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }

        SituacaoCadastralCNPJ item = getItem(position);
        holder.textViewNome.setText(item.nomeEmpresarial);
        // Whitespace around the stored status is trimmed before display.
        holder.textViewSituacao.setText(item.situacaoCadastral.trim());
        holder.textViewCnpj.setText(item.cnpj);

        // A formatting failure, such as a missing date, is logged and leaves the date empty.
        try {
            // A new formatter is built for each row; the pattern gives day/month/year and 24-hour
            // time with seconds in the device locale.
            String data = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(item.dataConsulta);
            holder.textViewData.setText(data);
        } catch (Exception e) {
            e.printStackTrace();
            holder.textViewData.setText("");
        }

        // The selector depends on multiMode, and the checked state comes from checkedItems,
        // cleared explicitly with the negative state value when the position is not checked.
        convertview.setBackgroundResource(multiMode ? R.drawable.selector_list_multimode : R.drawable.selector_list);

        if (checkedItems.contains(position))
            convertview.getBackground().setState(new int[]{android.R.attr.state_checked});
        else
            convertview.getBackground().setState(new int[]{-android.R.attr.state_checked});

        // The proof button appears only when comprovante names a file that opens and reports
        // ready(). A missing or unreadable path throws, is logged and leaves this false; a
        // zero-length file reports not ready, so the button also stays hidden.
        boolean achouArquivo = false;

        if (item.comprovante != null && !item.comprovante.isEmpty()) {
            // try-with-resources closes the reader after the check; this file access runs on each
            // bind, on the thread that calls getView.
            try (FileReader arq = new FileReader(item.comprovante)) {
                achouArquivo = arq.ready();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (achouArquivo) {
                // The path is stored as the button tag and captured by the listener; setting the
                // listener on every bind replaces the one left from a recycled row.
                holder.button.setTag(item.comprovante);
                holder.button.setVisibility(View.VISIBLE);
                holder.button.setOnClickListener(v -> SituacaoCadastralCNPJ.visualizarComprovante(context, item.comprovante));
            } else {
                holder.button.setVisibility(View.GONE);
            }
        } else {
            holder.button.setVisibility(View.GONE);
        }

        // A naoLido of exactly 1 paints name, status and date red; any other value resets them to
        // black, which recycled rows need. The CNPJ colour is never changed here.
        if (item.naoLido == 1) {
            holder.textViewNome.setTextColor(context.getResources().getColor(R.color.vermelho));
            holder.textViewSituacao.setTextColor(context.getResources().getColor(R.color.vermelho));
            holder.textViewData.setTextColor(context.getResources().getColor(R.color.vermelho));
        } else {
            holder.textViewNome.setTextColor(context.getResources().getColor(android.R.color.black));
            holder.textViewSituacao.setTextColor(context.getResources().getColor(android.R.color.black));
            holder.textViewData.setTextColor(context.getResources().getColor(android.R.color.black));
        }

        return convertview;
    }

    /**
     * position records where the row was first inflated and is not refreshed on reuse.
     */
    static class ViewHolder {
        TextView textViewNome;
        TextView textViewSituacao;
        TextView textViewCnpj;
        TextView textViewData;
        ImageView button;
        int position;
    }
}
