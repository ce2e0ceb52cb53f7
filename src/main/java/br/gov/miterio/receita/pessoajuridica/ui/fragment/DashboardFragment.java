/*
 * Shows the home menu: four buttons whose clicks are forwarded to the host activity, which must
 * implement OnDashboardOptionClickedListener. onViewCreated binds the buttons, wires their clicks
 * and creates badges on the CNPJ and request buttons. On each onResume the buttons get a
 * transparent background, the badges are filled from counts kept in the application's shared
 * preferences, and a change listener keeps the badges in step with later changes to those counts.
 * A click on a badged button hides a shown badge before the host is told which option was chosen.
 */
package br.gov.miterio.receita.pessoajuridica.ui.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;
import br.gov.miterio.receita.pessoajuridica.util.Constantes;

import com.readystatesoftware.viewbadger.BadgeView;

public class DashboardFragment extends Fragment {

	private OnDashboardOptionClickedListener mOnDashboardOptionClickedListener;

	private Button buttonConsultaCnpj;
	private Button buttonConsultaSoliticacao;
	private Button buttonConsultaCnae;
	private Button buttonOrientacoes;
	private BadgeView badgeCnpj;
	private BadgeView badgeSolicitacao;
	/**
	 * Kept in a field because shared preferences hold their change listeners weakly; onResume
	 * replaces it with a new one each time.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener badgesListener;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dashboard, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (this.getView() != null) {
			this.buttonConsultaCnpj = (Button) this.getView().findViewById(R.id.dashboard_consulta_cnpj);
			this.buttonConsultaSoliticacao = (Button) this.getView().findViewById(R.id.dashboard_consulta_solitacao);
			this.buttonConsultaCnae = (Button) this.getView().findViewById(R.id.dashboard_consulta_cnae);
			this.buttonOrientacoes = (Button) this.getView().findViewById(R.id.dashboard_orientacoes);
		}
		this.setButtonListener(this.buttonConsultaCnpj, R.id.dashboard_consulta_cnpj);
		this.setButtonListener(this.buttonConsultaSoliticacao, R.id.dashboard_consulta_solitacao);
		this.setButtonListener(this.buttonConsultaCnae, R.id.dashboard_consulta_cnae);
        this.setButtonListener(this.buttonOrientacoes, R.id.dashboard_orientacoes);
		this.setBadges();
	}
	
	/**
	 * The buttons are bound in onViewCreated, which runs before onResume, so these calls rely on
	 * the layout providing all four ids.
	 */
	@Override
	public void onResume() {
		super.onResume();
		this.buttonConsultaCnpj.setBackgroundResource(android.R.color.transparent);
		this.buttonConsultaSoliticacao.setBackgroundResource(android.R.color.transparent);
		this.buttonConsultaCnae.setBackgroundResource(android.R.color.transparent);
        this.buttonOrientacoes.setBackgroundResource(android.R.color.transparent);
		this.setBagdesCount();
	}

	/**
	 * Fails fast with ClassCastException when the host does not implement the listener, so click
	 * forwarding never reaches an unrelated activity.
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			this.mOnDashboardOptionClickedListener = (OnDashboardOptionClickedListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " deve implementar a interface DashboardFragment.OnRestituicaoClickedListener");
		}
	}

	/**
	 * Badges are attached to their target buttons here and stay hidden until a count is read in
	 * onResume.
	 */
	private void setBadges() {		
		this.badgeCnpj = new BadgeView(this.getActivity(), this.buttonConsultaCnpj);
		this.badgeCnpj.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
		this.badgeCnpj.setBadgeMargin(40, 150);

		this.badgeSolicitacao = new BadgeView(this.getActivity(), this.buttonConsultaSoliticacao);
		this.badgeSolicitacao.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
		this.badgeSolicitacao.setBadgeMargin(40, 150);
	}

	/**
	 * A missing or empty count leaves the badge unchanged; this method only shows badges and never
	 * hides one.
	 */
	private void setBadgeCNPJ(SharedPreferences perf) {
		final String total = perf.getString(Constantes.BADGE_CNPJ_COUNT, "");
		if (total != null && ! total.isEmpty()) {
			this.badgeCnpj.setText(total);
			this.badgeCnpj.show();
		}
	}

	private void setBadgeSolicitacao(SharedPreferences perf) {
		final String total = perf.getString(Constantes.BADGE_SOLICITACAO_COUNT, "");
		if (total != null && ! total.isEmpty()) {
			this.badgeSolicitacao.setText(total);
			this.badgeSolicitacao.show();
		}
	}

	private void setBagdesCount() {
		final SharedPreferences perf = PessoaJuridicaApplication.getPreferences();
		setBadgeCNPJ(perf);
		setBadgeSolicitacao(perf);

		// Refresh the badges whenever their counters change in the preferences; the preferences
		// hold their listeners weakly, so the fragment keeps the latest one.
		this.badgesListener = (sharedPreferences, key) -> {
			if (key.equals(Constantes.BADGE_CNPJ_COUNT)) {
                setBadgeCNPJ(sharedPreferences);
            } else if (key.equals(Constantes.BADGE_SOLICITACAO_COUNT)) {
                setBadgeSolicitacao(sharedPreferences);
            }
        };
		perf.registerOnSharedPreferenceChangeListener(this.badgesListener);
	}

	/**
	 * option is the button's view id, so the host tells the four choices apart by R.id value. For
	 * the CNPJ and request buttons, a badge that is showing is toggled off with animation first;
	 * the listener null check covers clicks after the listener was lost.
	 */
	private void setButtonListener(final Button queryButton, final int option) {
		queryButton.setOnClickListener(v -> {
			if (queryButton.equals(DashboardFragment.this.buttonConsultaCnpj)) {
				if (DashboardFragment.this.badgeCnpj.isShown()) {
					DashboardFragment.this.badgeCnpj.toggle(true);
				}
			} else if (queryButton.equals(DashboardFragment.this.buttonConsultaSoliticacao)) {
				if (DashboardFragment.this.badgeSolicitacao.isShown()) {
					DashboardFragment.this.badgeSolicitacao.toggle(true);
				}
			}

			if (DashboardFragment.this.mOnDashboardOptionClickedListener != null) {
				DashboardFragment.this.mOnDashboardOptionClickedListener.onDashboardOptionClicked(option);
			}
		});
	}

	/**
	 * Implemented by the host activity; onDashboardOptionClicked receives the view id of the
	 * tapped dashboard button.
	 */
	public interface OnDashboardOptionClickedListener {
		public void onDashboardOptionClicked(int option);
	}

}
