/*
 * One entry of eventosFuturos, holding a nature, a date and details, all kept as strings.
 */
package br.gov.miterio.receita.pessoajuridica.model.simplesnacional;

import java.io.Serializable;

public class EventosFuturos implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String natureza;
	public String dataEvento;
	public String detalhamento;
}
