/*
 * Groups an old and a new idNuvem value with two string lists. All fields are public and start
 * null.
 */
package br.gov.miterio.receita.pessoajuridica.model.parametros;

import java.io.Serializable;
import java.util.List;

public class AlterarTokenParam implements Serializable {

	public String idNuvemAntigo;
	public String idNuvemNovo;
	public List<String> listaPushCnpj;
	public List<String> listaPushSolicita;
}
