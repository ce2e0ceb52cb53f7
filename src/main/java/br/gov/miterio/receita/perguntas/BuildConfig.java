package br.gov.miterio.receita.perguntas;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "br.gov.miterio.receita.perguntas";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final String PERGUNTAS_AUTHORITY = "br.gov.miterio.receita.pessoajuridica.perguntas.provider";
  public static final boolean CONTENT_PROVIDER = false;
  public static final int PERGUNTAS_DATABASE_VERSION = 1;
}
