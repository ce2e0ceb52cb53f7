/*
 * Unchecked exception with no message or cause; only its type tells callers what happened.
 */
package br.gov.miterio.receita.rfb.exception;

public class NoNetworkException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NoNetworkException() {
	}
}
