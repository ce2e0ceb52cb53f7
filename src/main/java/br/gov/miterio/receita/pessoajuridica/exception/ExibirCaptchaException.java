/*
 * Runtime exception that carries the Captcha to show; the catching code reads its public captcha
 * field.
 */
package br.gov.miterio.receita.pessoajuridica.exception;

import br.gov.miterio.receita.pessoajuridica.model.Captcha;

public class ExibirCaptchaException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public Captcha captcha;
	
	public ExibirCaptchaException(Captcha captcha) {
		this.captcha = captcha;
	}
}
