package br.gov.miterio.receita.pessoajuridica;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean USE_CRASHLYTICS = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "br.gov.miterio.receita.pessoajuridica";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final String SERVICOS_RFB_URL = "https://api-servicos.example";
  public static final String SERVICOS_RFB_PATH = "/servicos-rfb/v2/";
  public static final int SERVICOS_RFB_PORTA = 443;
  public static final int VERSION_CODE = 3040103;
  public static final String VERSION_NAME = "3.4.1";
}
