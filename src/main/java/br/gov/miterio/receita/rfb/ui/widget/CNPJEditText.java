/*
 * Compound widget that inflates an edit field and a clear button into itself, and keeps the button
 * visible only while the field holds text.
 */
package br.gov.miterio.receita.rfb.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import br.gov.miterio.receita.rfb.R;

/**
 * A CNPJ field (digits only) with a button that clears it, shown while the field has text.
 */
public class CNPJEditText extends LinearLayout {

	private EditText editText;
	private ImageButton clearButton;

	public CNPJEditText(Context context) {
		this(context, null);
	}

	public CNPJEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// attachToRoot true adds the inflated children straight to this layout, so the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.rfb_cnpj_edittext, this, true);
		editText = findViewById(R.id.rfb_cnpj_campo);
		clearButton = findViewById(R.id.rfb_cnpj_limpar);

		// Hidden at first because the field starts empty and afterTextChanged has not run yet.
		clearButton.setVisibility(GONE);
		// Setting empty text fires afterTextChanged, which hides the button again.
		clearButton.setOnClickListener(v -> editText.setText(""));
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change, whether typed, pasted or set in code; a length of 0
				// hides the button.
				clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
			}
		});
	}

	/**
	 * Given out so the host can read the value and add its own listeners.
	 */
	public EditText getEditText() {
		return editText;
	}

	public View getClearButton() {
		return clearButton;
	}
}
