/*
 * Binds stored CNAE history entries to list rows on top of RFBBaseAdapter, which supplies the
 * inflater, the list, getItem, the multi-select flag and the set of checked positions. The code
 * goes through CNAE.formatar before display.
 */
package br.gov.miterio.receita.pessoajuridica.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.model.Cnae;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;
import br.gov.miterio.receita.rfb.util.CNAE;

import java.util.List;

public class HistoricoCNAEAdapter extends RFBBaseAdapter<Cnae> {

	public HistoricoCNAEAdapter(Context context, List<Cnae> lista) {
		super(context, lista);
	}

	/**
	 * Builds the ViewHolder once per inflated row and keeps it as the row's tag; its position is
	 * the one at creation and is not updated when the row is reused.
	 */
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		if (convertview == null) {
			convertview = inflater.inflate(R.layout.listview_historico_cnae_item, null);

			ViewHolder holder = new ViewHolder();
			holder.textViewCodigo = convertview.findViewById(R.id.historico_codigo_cnae);
			holder.textViewDescricao = convertview.findViewById(R.id.historico_descricao_cnae);
			holder.position = position;

			convertview.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertview.getTag();

		Cnae item = getItem(position);
		holder.textViewCodigo.setText(CNAE.formatar(item.codigo));
		holder.textViewDescricao.setText(item.descricao);
		// Background and checked state are reset on every bind. The selector depends on multiMode,
		// and the negative state_checked value clears a check left from the row's previous item.
		convertview.setBackgroundResource(multiMode ? R.drawable.selector_list_multimode : R.drawable.selector_list);

		if (checkedItems.contains(position))
			convertview.getBackground().setState(new int[]{android.R.attr.state_checked});
		else
			convertview.getBackground().setState(new int[]{-android.R.attr.state_checked});

		return convertview;
	}

	public List<Cnae> getListaHistorico() {
		return list;
	}

	/**
	 * Replaces the backing list in the base adapter; the list view shows it only after
	 * notifyDataSetChanged.
	 */
	public void setListaHistorico(List<Cnae> listaHistorico) {
		this.list = listaHistorico;
	}

	static class ViewHolder {
		TextView textViewCodigo;
		TextView textViewDescricao;
		int position;
	}
}
