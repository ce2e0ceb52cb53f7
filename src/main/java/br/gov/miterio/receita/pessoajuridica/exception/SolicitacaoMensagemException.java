/*
 * Unchecked exception with the four usual RuntimeException constructors, each passing its message
 * or cause straight to the superclass.
 */
package br.gov.miterio.receita.pessoajuridica.exception;

public class SolicitacaoMensagemException extends RuntimeException{

	private static final long serialVersionUID = 1L;
	
	public SolicitacaoMensagemException(){		
	}
	
	public SolicitacaoMensagemException(String message, Throwable cause){		
		super(message, cause);
	}
	
	public SolicitacaoMensagemException(String message){		
		super(message);
	}
	
	public SolicitacaoMensagemException(Throwable cause){		
		super(cause);
	}

}
