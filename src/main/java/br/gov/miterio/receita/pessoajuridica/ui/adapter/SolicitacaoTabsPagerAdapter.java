/*
 * Pager adapter that builds each tab's fragment on its first request and caches it in fragments,
 * indexed by the PAGE_ constants. instantiateItem stores whatever fragment
 * FragmentStatePagerAdapter created or restored, and destroyItem empties that slot, so the array
 * holds only the pages that are live. getCount hides Motivos when temPPA is false, which works
 * only because Motivos is last in TITLES.
 */
package br.gov.miterio.receita.pessoajuridica.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import br.gov.miterio.receita.pessoajuridica.ui.fragment.ConsultaSolicitacaoFragment;
import br.gov.miterio.receita.pessoajuridica.ui.fragment.ConsultaSolicitacaoHistoricoFragment;
import br.gov.miterio.receita.pessoajuridica.ui.fragment.ConsultaSolicitacaoPPAFragment;

import java.util.Locale;

/**
 * Tabs of a request: Situação and Histórico, plus Motivos when the request has PPA entries.
 * getItem returns the fragment shown at that page, so the host can ask it to share.
 */
public class SolicitacaoTabsPagerAdapter extends FragmentStatePagerAdapter {

    public static final int PAGE_SITUACAO = 0;
    public static final int PAGE_HISTORICO = 1;
    public static final int PAGE_MOTIVOS = 2;

    private static final String[] TITLES = new String[]{"Situação", "Histórico", "Motivos"};

    private final boolean temPPA;
    /**
     * Sized from TITLES so each page index has a slot; the PAGE_MOTIVOS slot stays null when
     * temPPA is false, because that page is never offered.
     */
    private final Fragment[] fragments = new Fragment[TITLES.length];

    public SolicitacaoTabsPagerAdapter(FragmentManager fm, boolean temPPA) {
        super(fm);
        this.temPPA = temPPA;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments[position] == null) {
            switch (position) {
                case PAGE_SITUACAO:
                    fragments[position] = new ConsultaSolicitacaoFragment();
                    break;
                case PAGE_HISTORICO:
                    fragments[position] = new ConsultaSolicitacaoHistoricoFragment();
                    break;
                case PAGE_MOTIVOS:
                    fragments[position] = new ConsultaSolicitacaoPPAFragment();
                    break;
                default:
                    break;
            }
        }
        return fragments[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Keeps the fragments the manager restored after a recreation, so getItem returns them.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Emptying the slot makes the next getItem build a new fragment instead of returning one
        // the manager has already removed.
        fragments[position] = null;
    }

    @Override
    public int getCount() {
        // For example, temPPA false gives 3 - 1 = 2 pages, Situação and Histórico.
        return temPPA ? TITLES.length : TITLES.length - 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Upper-cased with the device's default locale, so Histórico is shown as HISTÓRICO.
        return TITLES[position].toUpperCase(Locale.getDefault());
    }
}
