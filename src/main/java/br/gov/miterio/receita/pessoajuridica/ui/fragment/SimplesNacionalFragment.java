/*
 * Shows a company's Simples Nacional and SIMEI data on a pager tab inside CNPJActivity. When the
 * tab becomes visible, it either shows a blocking dialog with the activity's message or records
 * this tab as the last visited one. In both cases it then copies the activity's SimplesNacional
 * object and fills the screen. The view fields it fills are bound in onViewCreated, so
 * preencherTela depends on that having run. Each of the four sections shows only the first entry
 * of its list, and a section is hidden when it has no data.
 */
package br.gov.miterio.receita.pessoajuridica.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.model.SimplesNacional;
import br.gov.miterio.receita.pessoajuridica.ui.activity.CNPJActivity;
import br.gov.miterio.receita.pessoajuridica.ui.adapter.CNPJTabsPagerAdapter;
import br.gov.miterio.receita.pessoajuridica.util.Analytics;

public class SimplesNacionalFragment extends Fragment {

    private LinearLayout layoutSituacaoAtual;
    private LinearLayout layoutTextviewSituacaoSimplesNacional;
    private TextView textviewSituacaoSimplesNacional;
    private LinearLayout layoutTextviewSimei;
    private TextView textviewSituacaoSimei;
    private LinearLayout layoutPeriodosAnteriores;
    private LinearLayout layoutTextviewPeriodosSimplesNacional;
    private TextView textviewPeriodosSimplesNacional;
    private LinearLayout layoutTextviewPeriodosSimei;
    private TextView textviewPeriodosSimei;
    private LinearLayout layoutAgendamentos;
    private TextView textviewAgendamentosSimplesNacional;
    private LinearLayout layoutEventosFuturos;
    private TextView textviewEventosFuturosSimplesNacional;
    /**
     * Host activity, cast in onAttach; its public fields supply the data, dialog texts and pager
     * used by this tab.
     */
    private CNPJActivity activity;

    /**
     * Copied from the host each time the tab becomes visible; null makes preencherTela hide every
     * section.
     */
    public SimplesNacional objSimples;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than CNPJActivity.
        this.activity = (CNPJActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so objSimples and the activity
        // reference are not rebuilt from scratch.
        setRetainInstance(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // activity is null until onAttach runs, so visibility changes that arrive earlier do
        // nothing.
        if (isVisibleToUser && activity != null) {
            // The dialog appears only when flagSimplesNacional is below 2 and the host holds a
            // non-empty message; otherwise the tab counts as reached normally.
            if (activity.flagSimplesNacional < 2 && activity.mensagemSimples != null && !activity.mensagemSimples.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.alertDialogTitle).setPositiveButton(activity.alertDialogButtonPositive, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing the button moves the pager back to the last tab that recorded
                        // itself, so the user is taken off this tab.
                        activity.viewPager.setCurrentItem(activity.lastTabPosition);
                    }
                });
                builder.setMessage(activity.mensagemSimples);
                // Not cancelable, so the positive button is the only way out and the pager switch
                // always happens.
                builder.setCancelable(false);

                AlertDialog alertDialog = builder.create();

                alertDialog.show();
            } else {
                // Records this tab's pager position so later dialogs can return here.
                activity.lastTabPosition = CNPJTabsPagerAdapter.PAGE_SIMPLES_NACIONAL;
            }

            // Runs whether or not the dialog was shown, so the tab's content is filled either way.
            objSimples = activity.objSimples;

            preencherTela();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends the analytics screen name on every resume, not only on first display.
        new Analytics(activity).setScreenHint("Consulta CNPJ/Simples Nacional");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_simples_nacional, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() returns the view passed in here; the guard only protects against a null view.
        if (getView() != null) {
            layoutSituacaoAtual = (LinearLayout) getView().findViewById(R.id.layout_situacao_atual);
            layoutTextviewSituacaoSimplesNacional = (LinearLayout) getView().findViewById(R.id.layout_textview_situacao_simples_nacional);
            textviewSituacaoSimplesNacional = (TextView) getView().findViewById(R.id.textview_situacao_simples_nacional);
            layoutTextviewSimei = (LinearLayout) getView().findViewById(R.id.layout_textview_simei);
            textviewSituacaoSimei = (TextView) getView().findViewById(R.id.textview_situacao_simei);
            layoutPeriodosAnteriores = (LinearLayout) getView().findViewById(R.id.layout_periodos_anteriores);
            layoutTextviewPeriodosSimplesNacional = (LinearLayout) getView().findViewById(R.id.layout_textview_periodos_simples_nacional);
            textviewPeriodosSimplesNacional = (TextView) getView().findViewById(R.id.textview_periodos_simples_nacional);
            layoutTextviewPeriodosSimei = (LinearLayout) getView().findViewById(R.id.layout_textview_periodos_simei);
            textviewPeriodosSimei = (TextView) getView().findViewById(R.id.textview_periodos_simei);
            layoutAgendamentos = (LinearLayout) getView().findViewById(R.id.layout_agendamentos);
            textviewAgendamentosSimplesNacional = (TextView) getView().findViewById(R.id.textview_agendamentos_simples_nacional);
            layoutEventosFuturos = (LinearLayout) getView().findViewById(R.id.layout_eventos_futuros);
            textviewEventosFuturosSimplesNacional = (TextView) getView().findViewById(R.id.textview_eventos_futuros_simples_nacional);
        }
    }

    /**
     * Fills four sections independently: current status, previous periods, scheduled options and
     * future events. For the paired sections, both values present shows both rows, one present
     * hides the other row, and none hides the whole section.
     */
    public void preencherTela() {
        if (objSimples != null) {

            // Null and empty strings are treated alike; for example, opcaoSinac "X" with
            // opcaoSimei "" takes the second branch and hides the SIMEI row.
            if (objSimples.opcaoSinac != null && !objSimples.opcaoSinac.equals("") && objSimples.opcaoSimei != null && !objSimples.opcaoSimei.equals("")) {
                textviewSituacaoSimplesNacional.setText(objSimples.opcaoSinac);
                textviewSituacaoSimei.setText(objSimples.opcaoSimei);
                layoutSituacaoAtual.setVisibility(View.VISIBLE);
            } else if (objSimples.opcaoSinac != null && !objSimples.opcaoSinac.equals("")) {
                textviewSituacaoSimplesNacional.setText(objSimples.opcaoSinac);
                layoutTextviewSimei.setVisibility(View.GONE);
                layoutSituacaoAtual.setVisibility(View.VISIBLE);
            } else if (objSimples.opcaoSimei != null && !objSimples.opcaoSimei.equals("")) {
                textviewSituacaoSimei.setText(objSimples.opcaoSimei);
                layoutTextviewSituacaoSimplesNacional.setVisibility(View.GONE);
                layoutSituacaoAtual.setVisibility(View.VISIBLE);
            } else {
                layoutSituacaoAtual.setVisibility(View.GONE);
            }

            // Only element 0 of each period list is shown, formatted as "dataInicial à dataFinal",
            // for example "A à B".
            if (objSimples.periodosSinac != null && !objSimples.periodosSinac.isEmpty() && objSimples.periodosSimei != null && !objSimples.periodosSimei.isEmpty()) {
                String dataInicial = objSimples.periodosSinac.get(0).dataInicial;
                String dataFinal = objSimples.periodosSinac.get(0).dataFinal;
                textviewPeriodosSimplesNacional.setText(dataInicial + " à " + dataFinal);

                dataInicial = objSimples.periodosSimei.get(0).dataInicial;
                dataFinal = objSimples.periodosSimei.get(0).dataFinal;
                textviewPeriodosSimei.setText(dataInicial + " à " + dataFinal);

                layoutPeriodosAnteriores.setVisibility(View.VISIBLE);
            } else if (objSimples.periodosSinac != null && !objSimples.periodosSinac.isEmpty()) {
                String dataInicial = objSimples.periodosSinac.get(0).dataInicial;
                String dataFinal = objSimples.periodosSinac.get(0).dataFinal;
                textviewPeriodosSimplesNacional.setText(dataInicial + " à " + dataFinal);

                layoutTextviewPeriodosSimei.setVisibility(View.GONE);
                layoutPeriodosAnteriores.setVisibility(View.VISIBLE);
            } else if (objSimples.periodosSimei != null && !objSimples.periodosSimei.isEmpty()) {
                String dataInicial = objSimples.periodosSimei.get(0).dataInicial;
                String dataFinal = objSimples.periodosSimei.get(0).dataFinal;
                textviewPeriodosSimei.setText(dataInicial + " à " + dataFinal);

                layoutTextviewPeriodosSimplesNacional.setVisibility(View.GONE);
                layoutPeriodosAnteriores.setVisibility(View.VISIBLE);
            } else {
                layoutPeriodosAnteriores.setVisibility(View.GONE);
            }

            // Only the first scheduling entry is shown, as "dataAgendamento -
            // situacaoAgendamento".
            if (objSimples.agendamentosOpcao != null && !objSimples.agendamentosOpcao.isEmpty()) {
                String dataAgendamento = objSimples.agendamentosOpcao.get(0).dataAgendamento;
                String situacaoAgendamento = objSimples.agendamentosOpcao.get(0).situacaoAgendamento;
                textviewAgendamentosSimplesNacional.setText(dataAgendamento + " - " + situacaoAgendamento);
                layoutAgendamentos.setVisibility(View.VISIBLE);
            } else {
                layoutAgendamentos.setVisibility(View.GONE);
            }
            // Only the first future event is shown, as "dataEvento - detalhamento".
            if (objSimples.eventosFuturos != null && !objSimples.eventosFuturos.isEmpty()) {

                String dataEvento = objSimples.eventosFuturos.get(0).dataEvento;
                String detalhamento = objSimples.eventosFuturos.get(0).detalhamento;
                textviewEventosFuturosSimplesNacional.setText(dataEvento + " - " + detalhamento);
                layoutEventosFuturos.setVisibility(View.VISIBLE);
            } else {
                layoutEventosFuturos.setVisibility(View.GONE);
            }
        } else {
            // With no data object, all four sections are hidden and no text is changed.
            layoutSituacaoAtual.setVisibility(View.GONE);
            layoutPeriodosAnteriores.setVisibility(View.GONE);
            layoutAgendamentos.setVisibility(View.GONE);
            layoutEventosFuturos.setVisibility(View.GONE);
        }
    }

}
