/*
 * Maps the three page constants to newly created fragments and to upper-cased tab titles, so one
 * pager position picks both its fragment and its label.
 */
package br.gov.miterio.receita.pessoajuridica.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import br.gov.miterio.receita.pessoajuridica.ui.fragment.CNPJFragment;
import br.gov.miterio.receita.pessoajuridica.ui.fragment.QuadroSocietarioFragment;
import br.gov.miterio.receita.pessoajuridica.ui.fragment.SimplesNacionalFragment;

import java.util.Locale;

public class CNPJTabsPagerAdapter extends FragmentStatePagerAdapter {

    public static final int PAGE_CNPJ = 0;
    public static final int PAGE_QUADRO_SOCIETARIO = 1;
    public static final int PAGE_SIMPLES_NACIONAL = 2;

    /**
     * Titles match the PAGE_ constants by index; the padding spaces and \n split the two longer
     * labels over two lines.
     */
    private static final String[] TITLES = new String[]{"Cadastrais", "  Quadro  \nSocietário", " Simples \nNacional"};
    public static final int NUM_TITLES = TITLES.length;

    public CNPJTabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Only positions 0 to 2 return a fragment, and getCount keeps the pager in that range; any
     * other value falls through to null.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case PAGE_CNPJ:
                return new CNPJFragment();
            case PAGE_QUADRO_SOCIETARIO:
                return new QuadroSocietarioFragment();
            case PAGE_SIMPLES_NACIONAL:
                return new SimplesNacionalFragment();
            default:
                break;
        }

        return null;
    }

    @Override
    public int getCount() {
        return NUM_TITLES;
    }

    /**
     * The modulo keeps the index in range, for example position 4 maps to TITLES[1]; upper-casing
     * uses the device locale.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position % NUM_TITLES].toUpperCase(Locale.getDefault());
    }
}
