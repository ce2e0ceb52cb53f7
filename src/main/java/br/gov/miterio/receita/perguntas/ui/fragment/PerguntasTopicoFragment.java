/*
 * Shows the topic screen by inflating its layout against the container without attaching it, so
 * the fragment manager does the attaching.
 */
package br.gov.miterio.receita.perguntas.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.perguntas.R;

public class PerguntasTopicoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        return inflater.inflate(R.layout.fragment_perguntas_topico, container, false);
        
    }

}
