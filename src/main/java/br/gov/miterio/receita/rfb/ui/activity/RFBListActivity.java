package br.gov.miterio.receita.rfb.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;

import com.alienlabz.activerecord.Model;

import java.util.List;

/**
 * Screen with a history list. updateData() reloads the list each time the screen comes to the
 * front. The screen is the callback of its selection action mode; closing that mode leaves
 * multi-select.
 */
public abstract class RFBListActivity<T> extends AppCompatActivity implements ActionMode.Callback {

	protected Toolbar toolBar;
	protected ProgressDialog dialog;
	protected InputMethodManager inputMethodManager;
	protected List<T> listData;
	protected RFBBaseAdapter<T> listAdapter;
	protected ActionMode mActionMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched once, so subclasses can show or hide the keyboard.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the front, including the first one after onCreate, so updateData
		// must cope with repeated calls.
		updateData();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the screen goes away, so its window does not outlive the
		// activity.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/** Sets toolBar up as the screen's action bar. */
	protected abstract void initToolBar();

	/** Reloads listData and listAdapter and shows them. */
	protected abstract void updateData();

	/** Prepares the history list; no caller asks for swipe-to-discard (swipeToDiscard false). */
	protected void initSwipeListView(final ListView listView, boolean swipeToDiscard) {
	}

	/** Discards one item of the list; by default deletes its row. */
	public void discardActions(Model item) {
		item.delete();
	}

	/**
	 * For example, at density 2.0, 16 dp gives 32 px. Fractions are truncated: 3 dp at 1.5 gives
	 * 4.
	 */
	protected int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Returning true lets the mode start, with the menu as given.
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// false: the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// false: this class handles no action item; subclasses do.
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// A null mActionMode means no mode is open. The selection is cleared as well.
		mActionMode = null;
		if (listAdapter != null) {
			listAdapter.exitMultiMode();
		}
	}
}
