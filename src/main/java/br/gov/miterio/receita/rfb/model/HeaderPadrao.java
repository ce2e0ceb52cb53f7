package br.gov.miterio.receita.rfb.model;

import java.io.Serializable;

/**
 * Request header of the RFB services. URLConnectionUtil sends each non-null field as an HTTP
 * header of the same name, and contentType as Content-Type.
 */
public class HeaderPadrao implements Serializable {

	private static final long serialVersionUID = 1L;

	public String app;
	public String versao;
	public String dispositivo;
	public String versaoApp;
	public String token;
	public String contentType;

	public HeaderPadrao() {
	}

	/**
	 * token and contentType stay null here, so those two headers are not sent.
	 */
	public HeaderPadrao(String app, String versao, String dispositivo, String versaoApp) {
		this.app = app;
		this.versao = versao;
		this.dispositivo = dispositivo;
		this.versaoApp = versaoApp;
	}

	/**
	 * Same as the four-value constructor, plus the token and Content-Type headers.
	 */
	public HeaderPadrao(String app, String versao, String dispositivo, String versaoApp, String token, String contentType) {
		this(app, versao, dispositivo, versaoApp);
		this.token = token;
		this.contentType = contentType;
	}
}
