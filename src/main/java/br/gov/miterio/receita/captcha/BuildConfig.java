package br.gov.miterio.receita.captcha;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final String LIBRARY_PACKAGE_NAME = "br.gov.miterio.receita.captcha";
  public static final String SERVICOS_RFB_PATH = "/servicos-rfb/v2/";
  public static final String SERVICOS_RFB_URL = "https://api.portal.example";
  public static final int SERVICOS_RFB_PORTA = 443;
  public static final String SERVICO_CAPTCHA_PATH = "ConsultaCNPJ/captcha/post";
}
