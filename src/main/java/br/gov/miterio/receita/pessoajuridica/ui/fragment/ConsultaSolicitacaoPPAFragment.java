/*
 * Motivos tab that inflates a list and, once its view exists, fills it with the host activity's
 * PPA entries through ConsultaSolicitacaoPPAAdapter.
 */
package br.gov.miterio.receita.pessoajuridica.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.ui.activity.ConsultaSolicitacaoActivity;
import br.gov.miterio.receita.pessoajuridica.ui.adapter.ConsultaSolicitacaoPPAAdapter;

/**
 * Motivos tab: lists the PPA entries (reasons a request was not granted) of the request held in
 * the host ConsultaSolicitacaoActivity.
 */
public class ConsultaSolicitacaoPPAFragment extends Fragment {

    private ConsultaSolicitacaoActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to ConsultaSolicitacaoActivity; attaching it to any other
        // host throws ClassCastException.
        this.activity = (ConsultaSolicitacaoActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so onAttach points activity at each
        // new host.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_solicitacao_ppa, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = view.findViewById(R.id.listview_solicitacao_ppa);
        // The host's data is read each time the view is created, so the list shows it as it stood
        // then, and a new adapter is built every time.
        listView.setAdapter(new ConsultaSolicitacaoPPAAdapter(activity, activity.consultaSolicitacao.solicitacao.listPPA));
    }
}
