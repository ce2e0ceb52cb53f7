/*
 * Screen listing CNAE entries in an expandable list. onCreate inflates the layout and sets up the
 * toolbar and views. It then reads a TransporteCnae from the intent extras and hands its list to
 * CNAEAdapter; without that extra no adapter is set and the list stays empty.
 */
package br.gov.miterio.receita.pessoajuridica.ui.activity;

import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.model.Cnae;
import br.gov.miterio.receita.pessoajuridica.model.transporte.TransporteCnae;
import br.gov.miterio.receita.pessoajuridica.ui.adapter.CNAEAdapter;
import br.gov.miterio.receita.pessoajuridica.util.Analytics;

import java.util.List;

public class CNAEActivity extends AppCompatActivity {
    protected Toolbar toolBar;
    private ProgressBar progressBar;
    private List<Cnae> cnaes;
    private CNAEAdapter adapter;
    private ExpandableListView listaCNAE;
    /**
     * -1 means no group has been expanded yet.
     */
    private int lastExpandedPosition = -1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cnae_detalhes);
        this.initToolBar();
        // Must run before the listener below, which dereferences listaCNAE.
        this.loadScreenObjects();
        Analytics analytics = new Analytics(this);
        analytics.setScreenHint("Consulta CNAE");

        // Mantém apenas um grupo expandido por vez
        listaCNAE.setOnGroupExpandListener(groupPosition -> {
            // Example: group 2 is open and the user opens group 5, so 2 is collapsed and 5
            // recorded; reopening the recorded group collapses nothing.
            if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                listaCNAE.collapseGroup(lastExpandedPosition);
            }
            lastExpandedPosition = groupPosition;
        });

        if (getIntent().getExtras() != null) {

            Bundle bundle = getIntent().getExtras();

            // The cast throws ClassCastException if the key holds another Serializable type.
            TransporteCnae transporteCnae = (TransporteCnae) bundle.getSerializable("transporteCnae");

            if (transporteCnae != null) {
                cnaes = transporteCnae.cnaeList;
            }

        }

        if (cnaes != null) {
            adapter = new CNAEAdapter(CNAEActivity.this, cnaes);
            adapter.notifyDataSetChanged();
            listaCNAE.setAdapter(adapter);

            // A single entry is opened at once so its detail shows without a tap.
            if (cnaes.size() == 1) {
                listaCNAE.expandGroup(0);
            }

        }

    }

    protected void initToolBar() {
        this.toolBar = (Toolbar) findViewById(R.id.myToolBar);
        setSupportActionBar(this.toolBar);
        this.toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // The back arrow behaves like the system back key.
        this.toolBar.setNavigationOnClickListener(v -> CNAEActivity.this.onBackPressed());
    }

    private void loadScreenObjects() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        listaCNAE = (ExpandableListView) findViewById(R.id.listview_cnae);
    }
}
