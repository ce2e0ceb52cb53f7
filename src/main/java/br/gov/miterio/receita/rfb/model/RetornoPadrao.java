package br.gov.miterio.receita.rfb.model;

import java.io.Serializable;

/**
 * Fields every RFB service response carries; codigoRetorno holds a CodigoRetorno value.
 */
public class RetornoPadrao implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A String, so compare it with CodigoRetorno.getValue(), not with the enum constant.
	 */
	public String codigoRetorno;
	public String mensagemRetorno;
	public String dataConsulta;
	public String horaConsulta;
}
