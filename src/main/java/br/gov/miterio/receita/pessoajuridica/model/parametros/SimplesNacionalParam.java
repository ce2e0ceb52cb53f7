/*
 * Carries the stripped CNPJ and the tokenAuth that obterSituacaoCadastral sets before posting them
 * through doPost.
 */
package br.gov.miterio.receita.pessoajuridica.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

public class SimplesNacionalParam extends ParametroPadrao {

    public SimplesNacionalParam(){

    }

    public String cnpj;
    public String tokenAuth;
}
