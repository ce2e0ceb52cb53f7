package br.gov.miterio.receita.rfb.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.rfb.R;
import br.gov.miterio.receita.rfb.util.PlayStoreUtil;

/**
 * About screen. The subclass sets icon, name, version and versionSO and then calls preencherTela.
 */
public abstract class RFBAboutActivity extends AppCompatActivity {

	protected Context context;
	protected int icon;
	protected String name;
	protected String version;
	protected String versionSO;

	/** Sets context, the context the screen works with. */
	public abstract void setContext();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContext runs before the layout is set, so context is ready for the rest of the
		// subclass's onCreate.
		setContext();
		setContentView(R.layout.rfb_activity_about);

		Toolbar toolbar = findViewById(R.id.rfb_about_toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		// The back arrow behaves like the Back key.
		toolbar.setNavigationOnClickListener(v -> onBackPressed());
	}

	/**
	 * Fills the screen: icon, name, versions, the site link (opened through openLink) and the
	 * rating button.
	 */
	protected void preencherTela() {
		((ImageView) findViewById(R.id.rfb_about_icone)).setImageResource(icon);
		((TextView) findViewById(R.id.rfb_about_nome)).setText(name);
		((TextView) findViewById(R.id.rfb_about_versao)).setText(getString(R.string.rfb_about_versao, version));
		((TextView) findViewById(R.id.rfb_about_versao_so)).setText(getString(R.string.rfb_about_versao_so, versionSO));
		// The URL is read from resources when the link is clicked.
		findViewById(R.id.rfb_about_link).setOnClickListener(v -> openLink(getString(R.string.rfb_about_link_url)));
		findViewById(R.id.rfb_about_avaliar).setOnClickListener(v -> PlayStoreUtil.rateThisApp(this));
	}

	/** Opens the link in a browser. */
	public void openLink(String link) {
		// If no installed app handles the link, startActivity throws ActivityNotFoundException.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}
}
