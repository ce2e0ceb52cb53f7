package br.gov.miterio.receita.pessoajuridica.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.ui.activity.ConsultaSolicitacaoActivity;
import br.gov.miterio.receita.pessoajuridica.ui.adapter.ConsultaSolicitacaoHistoricoAdapter;
import br.gov.miterio.receita.rfb.util.ImageUtil;

import java.io.File;

/**
 * Lists the history of the request held in the host ConsultaSolicitacaoActivity and shares it as
 * an image. The rows are laid out inside a scroll view, so the shared image holds all of them.
 */
public class ConsultaSolicitacaoHistoricoFragment extends Fragment {

    private ConsultaSolicitacaoActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ConsultaSolicitacaoActivity; any other host throws ClassCastException
        // here.
        this.activity = (ConsultaSolicitacaoActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requests menu callbacks, so that onPrepareOptionsMenu runs for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // The fragment is kept across configuration changes. onAttach points activity at each new
        // host.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_solicitacao_historico, container, false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The share item belongs to the host's menu. This only makes it visible; nothing here
        // hides it.
        menu.findItem(R.id.menu_item_share_action_bar).setVisible(true);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each view creation gives a fresh layout, so the rows are built again every time.
        mostrarHistorico();
    }

    /**
     * Lays out one row per event of the host's history list, again each time the host replaces
     * that list; it does nothing if there is no view.
     */
    public void mostrarHistorico() {
        View view = this.getView();
        if (view == null) return;
        LinearLayout lista = view.findViewById(R.id.layout_solicitacao_historico);
        TextView textViewSemHistorico = view.findViewById(R.id.textview_solicitacao_sem_historico);

        // Old rows are removed first, so a repeated call does not append duplicates.
        lista.removeAllViews();
        // listHistorico is read only when temHistorico is true.
        if (activity.temHistorico) {
            ConsultaSolicitacaoHistoricoAdapter adapter = new ConsultaSolicitacaoHistoricoAdapter(activity, activity.consultaSolicitacao.solicitacao.listHistorico);
            for (int i = 0; i < adapter.getCount(); i++) {
                // No view is recycled here. Every event gets its own row view inside the scroll
                // view.
                lista.addView(adapter.getView(i, null, lista));
            }
            textViewSemHistorico.setVisibility(View.GONE);
        } else {
            textViewSemHistorico.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders the history together with the given header into a PNG and opens a share chooser; it
     * does nothing if there is no view.
     */
    public void compartilhar(ViewGroup cabecalho) {
        if (this.getView() != null) {
            ScrollView rootView = this.getView().findViewById(R.id._rootViewSolicitacaoHistorico);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            // The PNG goes to the app cache and is shared through a FileProvider content URI, not
            // a file path.
            shareIntent.putExtra(Intent.EXTRA_STREAM, getUriFromFile(ImageUtil.gerarImagemParaCompatilhamento(rootView, true, cabecalho)));
            activity.startActivity(Intent.createChooser(shareIntent, getText(R.string.actionmenu_share_with)));
        }
    }

    private Uri getUriFromFile(File imagemReport) {
        // The authority and the cache folder must match the app's FileProvider declaration, or
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(activity, "br.gov.miterio.receita.pessoajuridica.provider", imagemReport);
    }
}
