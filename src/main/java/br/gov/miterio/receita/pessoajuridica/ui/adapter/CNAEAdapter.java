/*
 * Shows CNAE entries in an expandable list: each group header shows a description, and its single
 * child shows the code, the description, a favourite star and a share button. The constructor
 * indexes the entries twice. listGroups keeps input order and drives positions, and listValues
 * maps each description to its Cnae, so every lookup goes from position to description to Cnae.
 * The star calls setFavorito, which updates the entry through Cnae's static methods and then
 * redraws. The share button calls shareView, which finds the child row through tags set in
 * getChildView and sends it as an image through a chooser.
 */
package br.gov.miterio.receita.pessoajuridica.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.model.Cnae;
import br.gov.miterio.receita.rfb.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CNAEAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;

	/**
	 * Group order: position n is the nth description passed to the constructor, duplicates
	 * included.
	 */
	public List<String> listGroups;
	/**
	 * Maps each description to its entry; a repeated description overwrites the earlier entry, so
	 * both groups show the later one, and TreeMap.put throws NullPointerException on a null
	 * description.
	 */
	public Map<String, Cnae> listValues = new TreeMap<String, Cnae>();

	public CNAEAdapter(Context c, List<Cnae> lista) {
		context = c;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		listGroups = new ArrayList<String>();

		for (int i = 0; i < lista.size(); i++) {
			listValues.put(lista.get(i).descricao, lista.get(i));
			listGroups.add((lista.get(i)).descricao);
		}
	}

	/**
	 * Ignores childPosition because every group has exactly one child (see getChildrenCount);
	 * returns null when the description has no entry.
	 */
	@Override
	public Cnae getChild(int groupPosition, int childPosition) {
		String descricao = listGroups.get(groupPosition);
		return listValues.get(descricao);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Inflates a new child row on each call; convertView is not reused.
	 */
	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		View view = inflater.inflate(R.layout.listview_detalhe_cnae_group, null);

		String descricao = listGroups.get(groupPosition);

		Cnae cnae = listValues.get(descricao);

		if (cnae != null) {
			TextView textviewCodigoi = view.findViewById(R.id.textview_codigo);
			textviewCodigoi.setText(Html.fromHtml("<b>" + cnae.codigo + "</b>"));

			TextView textviewDescricao = view.findViewById(R.id.textview_descricao);
			textviewDescricao.setText(cnae.descricao);

			// The tags carry the group position so shareView and setFavorito can find these views
			// later with findViewWithTag; for example, group 3 gives Button_3, Layout_3 and
			// Favorito_3.
			LinearLayout linear_Button = view.findViewById(R.id.layout_actionbutton);
			linear_Button.setTag("Button_" + groupPosition);

			RelativeLayout layout_Child = view.findViewById(R.id.layout_child);
			layout_Child.setTag("Layout_" + groupPosition);

			ImageButton favorito = view.findViewById(R.id.imagebutton_favoritos);
			favorito.setTag("Favorito_" + groupPosition);

			// A favorito of 0 means not marked; any other value shows the marked star.
			if (cnae.favorito == 0) {
				favorito.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_star));
			} else {
				favorito.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_star_mark));
			}

			// The listener receives the star itself, and findViewWithTag also matches a view's own
			// tag, so the lookup in setFavorito resolves to this button.
			favorito.setOnClickListener(v -> setFavorito(v, groupPosition, true));
		}

		ImageButton shareCNAE = view.findViewById(R.id.imagebutton_compartilhar);
		// Going up two parents from the share button reaches the container that holds the tagged
		// layout and button bar; this depends on the nesting in listview_detalhe_cnae_group.
		shareCNAE.setOnClickListener(v -> shareView((View) v.getParent().getParent(), groupPosition));

		return view;
	}

	/**
	 * Runs its steps in order: it clears the background, hides the buttons, builds the image and
	 * sends it, then restores both. ImageUtil produces the image before startActivity is called,
	 * so restoring the views afterwards does not change what is shared.
	 */
	private void shareView(View view, int groupPosition) {
		RelativeLayout relativeLayout = view.findViewWithTag("Layout_" + groupPosition);
		relativeLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

		// The action buttons are hidden while the shared image is captured
		LinearLayout linear_Button = view.findViewWithTag("Button_" + groupPosition);
		linear_Button.setVisibility(View.GONE);

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/png");
		shareIntent.putExtra(Intent.EXTRA_STREAM, getUriFromFile(ImageUtil.gerarImagemParaCompatilhamento(relativeLayout, false)));
		context.startActivity(Intent.createChooser(shareIntent, context.getResources().getText(R.string.actionmenu_share_with)));

		linear_Button.setVisibility(View.VISIBLE);
		// Puts back the row's normal drawable in place of the transparent colour used for the
		// capture.
		relativeLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_bottom_transparent));
	}

	/**
	 * Turns the image file into a content Uri that the receiving app can read; the authority must
	 * match a provider declared in the manifest, or getUriForFile throws.
	 */
	private Uri getUriFromFile(File imagePath) {
		return FileProvider.getUriForFile(context, "br.gov.miterio.receita.pessoajuridica.provider", imagePath);
	}

	/**
	 * Toggles the favourite mark of one CNAE. Marking is refused once MAX_HISTORICO_CONSULTA_CNAE favourites exist; the
	 * database is written only when flagMessage is true.
	 */
	private void setFavorito(View view, int groupPosition, boolean flagMessage) {
		ImageButton favorito = view.findViewWithTag("Favorito_" + groupPosition);

		String descricao = listGroups.get(groupPosition);
		Cnae cnae = listValues.get(descricao);

		Resources res = context.getResources();

		if (cnae != null) {
			if (cnae.favorito == 0) {
				// The count is read on every tap. With a limit of 5, a fifth mark is allowed (4 <
				// 5) and a sixth is refused with a dialog (5 < 5 is false).
				if (Cnae.consultarFavoritos().size() < Cnae.MAX_HISTORICO_CONSULTA_CNAE) {
					cnae.favorito = 1;

					// The id is refreshed from the first row that Cnae.obterCnae returns for this
					// description before it is written.
					cnae._id = Cnae.obterCnae(cnae.descricao).get(0)._id;
					favorito.setImageDrawable(res.getDrawable(R.drawable.ic_menu_star_mark));
					if (flagMessage)
						Cnae.marcarFavorito(cnae._id);
				} else {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					alertDialogBuilder.setTitle(res.getString(R.string.alertDialogTitle));
					alertDialogBuilder.setPositiveButton(res.getString(R.string.alertDialogButtonPositive), null);
					alertDialogBuilder.setMessage(res.getString(R.string.favoritoLimiteExcedido)).create().show();
				}
			} else {
				// Unmarking has no limit check; removerFavoritos takes a list, here holding only
				// this id.
				cnae.favorito = 0;

				cnae._id = Cnae.obterCnae(cnae.descricao).get(0)._id;
				favorito.setImageDrawable(res.getDrawable(R.drawable.ic_menu_star));
				if (flagMessage) {
					ArrayList<Integer> listaCNAES = new ArrayList<Integer>();
					listaCNAES.add(cnae._id);
					Cnae.removerFavoritos(listaCNAES);
				}
			}
			// Stores the same object back under its description; the map already held this
			// reference.
			listValues.put(descricao, cnae);
		}
		// Redraws the list so getChildView reads favorito again for every row.
		notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return listGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Reuses convertView for headers and sets only text1; a description with no entry gives an
	 * empty header.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		View v = view;
		if (v == null) {
			v = inflater.inflate(R.layout.listview_detalhe_cnae_item, null);
		}

		String header = listGroups.get(groupPosition);
		Cnae cnae = listValues.get(header);

		TextView textViewHeader = v.findViewById(android.R.id.text1);
		textViewHeader.setText(cnae != null ? cnae.descricao : "");

		return v;
	}

	/**
	 * Ids are group and child positions, so they stay stable only while listGroups keeps its
	 * order.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
