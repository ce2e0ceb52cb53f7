package br.gov.miterio.receita.rfb.model;

import java.io.Serializable;

/**
 * Base of the request bodies; its public fields are what URLConnectionUtil sends.
 */
public class ParametroPadrao implements Serializable {

	/**
	 * It has no fields of its own; subclasses declare what is sent.
	 */
	private static final long serialVersionUID = 1L;
}
