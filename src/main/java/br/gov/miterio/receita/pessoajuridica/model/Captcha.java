/*
 * Serializable holder for three public strings: captcha, token and letras.
 */
package br.gov.miterio.receita.pessoajuridica.model;

import java.io.Serializable;

public class Captcha implements Serializable{

	public Captcha(){
		
	}
	
	public String captcha;
	
	public String token;
	
	public String letras;
}
