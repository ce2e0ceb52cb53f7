package br.gov.miterio.receita.rfb.exception;

/**
 * Carries the server's own message, which the screens show as is.
 */
public class ErroGenericoServidorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ErroGenericoServidorException(String mensagem) {
		// The server's text is exactly what getMessage() returns.
		super(mensagem);
	}
}
