package br.gov.miterio.receita.rfb.model;

import java.io.Serializable;

/**
 * Request body of Util/obterToken: the device's cloud id and the app it belongs to.
 */
public class JsonParam implements Serializable {

	private static final long serialVersionUID = 1L;

	public String idNuvem;
	public String aplicativo;
	public String so;
	/**
	 * A primitive, so fcm is false unless set and never null.
	 */
	public boolean fcm;
}
