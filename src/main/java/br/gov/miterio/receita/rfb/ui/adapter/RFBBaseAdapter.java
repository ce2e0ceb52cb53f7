package br.gov.miterio.receita.rfb.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * List adapter with a multi-select mode: checkedItems holds the checked positions, and multiMode
 * is on while any were checked. Subclasses write getView.
 */
public abstract class RFBBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> list;
	protected boolean multiMode;
	/**
	 * A TreeSet keeps positions unique and ascending. Checking a row twice counts once.
	 */
	protected Set<Integer> checkedItems = new TreeSet<>();

	public RFBBaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// A copy: the screen may empty its own list off the UI thread while this one is shown.
		this.list = list != null ? new ArrayList<>(list) : null;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows, so getItem is never reached for it.
		return list != null ? list.size() : 0;
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Checks or unchecks a row; checking one turns multi-select mode on.
	 */
	public void setChecked(int position, boolean checked) {
		if (checked) {
			// multiMode stays on when the last row is unchecked. Only exitMultiMode turns it off.
			checkedItems.add(position);
			multiMode = true;
		} else {
			// On a Set, remove boxes position and removes that value, not an index.
			checkedItems.remove(position);
		}
		notifyDataSetChanged();
	}

	public void toggleChecked(int position) {
		setChecked(position, !checkedItems.contains(position));
	}

	public int getCheckedItemCount() {
		return checkedItems.size();
	}

	/** The checked positions, in ascending order. */
	public List<Integer> getCheckedItems() {
		// A copy, so changing it leaves the selection as it is.
		return new ArrayList<>(checkedItems);
	}

	public void exitMultiMode() {
		checkedItems.clear();
		multiMode = false;
		notifyDataSetChanged();
	}

	/**
	 * Empties the list and the selection. It may run off the UI thread, so both happen on the UI
	 * thread, where the list view reads them.
	 */
	public void clear() {
		// The work is posted, so the list and selection are still intact when clear returns.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (list != null) {
				list.clear();
			}
			checkedItems.clear();
			notifyDataSetChanged();
		});
	}
}
