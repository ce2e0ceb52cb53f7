/*
 * Holds one request being consulted (identified by recibo and identificacao) and the static calls
 * that query, cancel, follow and unfollow it through a REST service. Each remote method builds a
 * HeaderPadrao from a concatenated sequence and posts a ConsultaSolicitacaoParam through
 * URLConnectionUtil.doPost. It then turns the returned code and message into either a result or
 * one of several exceptions. Followed requests are cached as rows of the ConsultaSolicitacao table
 * through the active-record Model base class. The query and cancel calls reuse a cached row's _id
 * and follow flag, matched on codigoAcesso, while following writes the row and unfollowing deletes
 * it, matched on recibo plus identificacao. The unread rows also drive a badge count that is kept
 * in the application's SharedPreferences.
 */
package br.gov.miterio.receita.pessoajuridica.model;

import android.content.SharedPreferences;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.exception.SolicitacaoMensagemException;
import br.gov.miterio.receita.pessoajuridica.model.parametros.ConsultaSolicitacaoParam;
import br.gov.miterio.receita.pessoajuridica.model.resultado.ConsultaSolicitacaoResult;
import br.gov.miterio.receita.pessoajuridica.model.solicitacao.HistoricoSolicitacao;
import br.gov.miterio.receita.pessoajuridica.model.solicitacao.Ppa;
import br.gov.miterio.receita.pessoajuridica.model.solicitacao.Solicitacao;
import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;
import br.gov.miterio.receita.pessoajuridica.util.Constantes;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;
import br.gov.miterio.receita.rfb.util.DatabaseUtil;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;

import com.alienlabz.activerecord.Model;
import com.alienlabz.annotation.Transient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Serves both as the value returned from the remote calls and as the stored row; the un-annotated
 * fields are the ones the SQL below reads, filters and sorts on.
 */
public class ConsultaSolicitacao extends Model implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;
	
	/**
	 * Sent to the server with identificacao and, together with it, the lookup key used by
	 * obterAcompanhado.
	 */
	public String recibo;
	public String identificacao;
	public String nomeSolicitacao;
	/**
	 * Must be "dd/MM/yyyy", because the list query slices fixed character positions out of it to
	 * build a sortable key.
	 */
	public String dataConsulta;
	/**
	 * Appended to the reordered date for sorting, so it must be zero-padded "HH:mm:ss" to compare
	 * correctly as text.
	 */
	public String horaConsulta;
	/**
	 * Set to 1 when the request is followed; consulting and cancelling keep the value of the
	 * stored row, or 0 if there is none.
	 */
	public int	acompanhamento;
	/**
	 * Returned by the server and used by consultaSolicitacaoLocal to find the cached row for a
	 * consultation or cancellation.
	 */
	public String codigoAcesso;
	@Transient
	public String cnpj;
	@Transient
	public String codigoRetorno;
	@Transient
	public String retornoMensagem;
	@Transient
	public Solicitacao solicitacao;
	
	/**
	 * Passed to DatabaseUtil.gravarAcompanhamento every time a newly followed request is written.
	 */
	@Transient
	public static final int MAX_HISTORICO_CONSULTA_SOLICITACAO = 40;
	
	/**
	 * Has the same name as the column alias built in SELECT_FAVORITOS_SOLICITACAO_ALTERAR_TOKEN.
	 */
	@Transient
	public String identificacaoRecibo;
	@Transient
	public String local;

	// Indica se a solicitação ainda não foi lida pelo usuário (1 = não lida).
	public int naoLido;
	
    /**
     * Adds naoLido with a default of 0, so rows that already exist count as read once the column
     * is created.
     */
    @Transient
    public static final String ALTER_SOLICITACAO =
        "ALTER TABLE ConsultaSolicitacao ADD COLUMN naoLido INTEGER NOT NULL DEFAULT (0)";
    
    /**
     * Has no WHERE clause, so it clears the follow flag on every stored row at once.
     */
    @Transient
    public static final String UPDATE_SOLICITACAO_ACOMPANHAMENTO =
        "UPDATE ConsultaSolicitacao "
        + "SET acompanhamento = 0";
    
    /**
     * The two placeholders are bound by createSQLQuery in order: recibo first, then identificacao.
     */
    @Transient
    private static final String SELECT_FAVORITO_SOLICITACAO =
        "SELECT * "
        + "FROM ConsultaSolicitacao "
        + "WHERE recibo = ? AND identificacao = ?";

    /**
     * Unread rows come first (naoLido 1 before 0). After that, rows are ordered by the date
     * ("dd/MM/yyyy" read as year, month, day) followed by the time, newest first.
     */
    @Transient
    private static final String SELECT_FAVORITOS_SOLICITACAO =
        "SELECT *, "
        + "(substr(dataConsulta, 7, 4) || substr(dataConsulta, 4, 2) || substr(dataConsulta, 1, 2) || horaConsulta) as dataHoraCosulta "
        + "FROM ConsultaSolicitacao "
        + "ORDER BY naoLido DESC, dataHoraCosulta DESC";

    /**
     * Builds the identificacao||recibo alias for each row; consultarAcompanhadosParaMigracao reads
     * only identificacao from the result.
     */
    @Transient
    private static final String SELECT_FAVORITOS_SOLICITACAO_ALTERAR_TOKEN =
        "SELECT *, "
        + "(identificacao || recibo) as identificacaoRecibo "
        + "FROM ConsultaSolicitacao";

    /**
     * Its row count is the number shown on the badge.
     */
    @Transient
    private static final String SELECT_FAVORITOS_NAO_LIDOS_SOLICITACAO =
        "SELECT * "
        + "FROM ConsultaSolicitacao "
        + "WHERE naoLido = 1";
    
	/**
	 * Consulta uma solicitação.
	 */
	public static ConsultaSolicitacao consultarSolicitacao(final String recibo,
			final String identificacao,
			final String tokenAuth) {

    	// The header sequence is the plain concatenation recibo, identificacao, tokenAuth with no
    	// separator; cancelarSolicitacao builds it the same way.
    	String sequencia = recibo+identificacao+tokenAuth;

		HeaderPadrao header = new HeaderPadrao(Constantes.NOME_APP,
        		Constantes.VERSAO, Constantes.DISPOSITIVO,
                Constantes.VERSAO_APP, sequencia,
                "application/x-www-form-urlencoded");
		ConsultaSolicitacaoParam param = null;

		// The consultation endpoint takes an "/auth" suffix, while the follow calls use
		// "/acompanhar" and "/desacompanhar" on the same base.
		String url = Constantes.SERVICOS_RFB_REST_BASE_URL + Constantes.SERVICO_CONSULTA_SOLICITACAO_REST + "/auth";

		ConsultaSolicitacaoResult solicitacaoResult = null;
		// Any exception from building the param or from doPost, including a failed read of the
		// response, is logged and rethrown as AmbienteIndisponivelException.
		try {
			param = new ConsultaSolicitacaoParam();
			param.recibo = recibo;
			param.identificacao = identificacao;
			param.tokenAuth = tokenAuth;
			solicitacaoResult = URLConnectionUtil.
		                doPost(url, header, param,
		                        ConsultaSolicitacaoResult.class);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new AmbienteIndisponivelException();
		}

    	ConsultaSolicitacao consultaSolicitacao = new ConsultaSolicitacao();
		
		// A null response is treated the same way as a connection failure.
		if(solicitacaoResult==null) {
            throw new AmbienteIndisponivelException();
		}				
		
		String codigoRetorno = solicitacaoResult.codigoRetorno;
        String mensagemRetorno = solicitacaoResult.mensagemRetorno;
		
        // The success path copies the server's fields onto a new object; dataConsulta and
        // horaConsulta arrive already formatted for the sort query.
        if (CodigoRetorno.OK.getValue().equals(codigoRetorno)) {
        	consultaSolicitacao.recibo = recibo;
        	consultaSolicitacao.identificacao = identificacao;
        	consultaSolicitacao.codigoAcesso = solicitacaoResult.codigoAcesso;
        	consultaSolicitacao.nomeSolicitacao = solicitacaoResult.nomeSolicitacao;
			consultaSolicitacao.solicitacao = solicitacaoResult.solicitacao;
			consultaSolicitacao.cnpj = solicitacaoResult.cnpj;
			// Starts at 0 and is replaced by the stored flag below only when a cached row exists.
			consultaSolicitacao.acompanhamento = 0;
			consultaSolicitacao.dataConsulta = solicitacaoResult.dataConsulta;
			consultaSolicitacao.horaConsulta = solicitacaoResult.horaConsulta;
			consultaSolicitacao.local = "Brasília-DF";
			
			// The lookup uses the codigoAcesso from the server response, not recibo and
			// identificacao.
			ConsultaSolicitacao consultaLocal = consultaSolicitacaoLocal(consultaSolicitacao.codigoAcesso);
			
			// Only a request that is already cached is saved again, keeping its stored _id and
			// follow flag; when no row matches, nothing is written and the result is only
			// returned.
			if (consultaLocal != null) {
				consultaSolicitacao._id = consultaLocal._id;
				consultaSolicitacao.acompanhamento = consultaLocal.acompanhamento;
				consultaSolicitacao.save();
			}

		} else if (CodigoRetorno.ERRO_0101.getValue().equals(codigoRetorno)) {
			String netxSystem = PessoaJuridicaApplication.getContext().getString(R.string.link_portal_redesim);

		   	mensagemRetorno = mensagemRetorno.replace("<a>", "<a href=\""+netxSystem+"\">");
		   	mensagemRetorno = mensagemRetorno.replace("\n", "<br/>");

		   	throw new SolicitacaoMensagemException(mensagemRetorno);
		} else if(mensagemRetorno!=null && !mensagemRetorno.contains("Sucesso")){
        	throw new ErroGenericoServidorException(mensagemRetorno);
        } 
        else if(CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
            throw new AmbienteIndisponivelException();
        } 
        else if(CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
            throw new ParametrosInformadosNaoInformadosException();
        }       
        else if(CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
            throw new UsuarioSemPermissaoDeAcessoException();
        } 
        else if(CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
            throw new NenhumRegistroEncontradoException();
        }

		// If no branch matched, the blank object created above is returned with all of its fields
		// unset.
		return consultaSolicitacao;	
	}
	
	
	/**
	 * Posts the same parameters to the cancel endpoint and returns the request with the server's
	 * message, but, unlike consultarSolicitacao, it never saves the row.
	 */
	public static ConsultaSolicitacao cancelarSolicitacao(final String recibo,
			final String identificacao,
			final String tokenAuth) {

    	String sequencia = recibo+identificacao+tokenAuth;

		HeaderPadrao header = new HeaderPadrao(Constantes.NOME_APP,
        		Constantes.VERSAO, Constantes.DISPOSITIVO,
                Constantes.VERSAO_APP, sequencia,
                "application/x-www-form-urlencoded");
		ConsultaSolicitacaoParam param = null;

		String url = Constantes.SERVICOS_RFB_REST_BASE_URL + Constantes.SERVICO_CANCELAR_SOLICITACAO_REST;

		ConsultaSolicitacaoResult solicitacaoResult = null;
		try {
			param = new ConsultaSolicitacaoParam();
			param.recibo = recibo;
			param.identificacao = identificacao;
			param.tokenAuth = tokenAuth;
			solicitacaoResult = URLConnectionUtil.
		                doPost(url, header, param,
		                		ConsultaSolicitacaoResult.class);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new AmbienteIndisponivelException();
		}

    	ConsultaSolicitacao consultaSolicitacao = new ConsultaSolicitacao();
		
		if(solicitacaoResult==null) {
            throw new AmbienteIndisponivelException();
		}				
		
		String codigoRetorno = solicitacaoResult.codigoRetorno;
        String mensagemRetorno = solicitacaoResult.mensagemRetorno;
		
        if (CodigoRetorno.OK.getValue().equals(codigoRetorno)) {
        	consultaSolicitacao.recibo = recibo;
        	consultaSolicitacao.identificacao = identificacao;
        	consultaSolicitacao.codigoAcesso = solicitacaoResult.codigoAcesso;
        	consultaSolicitacao.nomeSolicitacao = solicitacaoResult.nomeSolicitacao;
			consultaSolicitacao.solicitacao = solicitacaoResult.solicitacao;
			consultaSolicitacao.local = "Brasília-DF";
			// retornoMensagem is set only on this cancel path, so callers can show the server's
			// confirmation text.
			consultaSolicitacao.retornoMensagem = mensagemRetorno;

			ConsultaSolicitacao consultaLocal = consultaSolicitacaoLocal(consultaSolicitacao.codigoAcesso);

			if (consultaLocal != null) {
				consultaSolicitacao._id = consultaLocal._id;
			}

			// The flag is copied only when the stored value is exactly 1; a missing row or any
			// other value gives 0.
			if (consultaLocal != null && consultaLocal.acompanhamento == 1) {
				consultaSolicitacao.acompanhamento = 1;
			} else {
				consultaSolicitacao.acompanhamento = 0;
			}
        } 
        else if(mensagemRetorno!=null && !mensagemRetorno.contains("Sucesso")){
        	throw new ErroGenericoServidorException(mensagemRetorno);
        } 
        else if(CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
            throw new AmbienteIndisponivelException();
        } 
        else if(CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
            throw new ParametrosInformadosNaoInformadosException();
        }       
        else if(CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
            throw new UsuarioSemPermissaoDeAcessoException();
        } 
        else if(CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
            throw new NenhumRegistroEncontradoException();
        }

		return consultaSolicitacao;	
	}

	
	/**
	 * Registers this device token for the request and, on success, writes the request locally as
	 * followed and read. The argument object itself is modified.
	 */
	public static Boolean registrarAcompanhar(ConsultaSolicitacao solicitacao, String tokenDispositivo) {

    	// The trailing "2" in the sequence matches the value sent in param.so.
    	String sequencia = solicitacao.recibo+solicitacao.identificacao+tokenDispositivo+"2";

		HeaderPadrao header = new HeaderPadrao(Constantes.NOME_APP,
        		Constantes.VERSAO, Constantes.DISPOSITIVO,
                Constantes.VERSAO_APP, sequencia,
                "application/x-www-form-urlencoded");
		ConsultaSolicitacaoParam param = null;

		String url = Constantes.SERVICOS_RFB_REST_BASE_URL + Constantes.SERVICO_CONSULTA_SOLICITACAO_REST + "/acompanhar";

		RetornoPadrao retornoPadrao = null;
		try {
			param = new ConsultaSolicitacaoParam();
			param.recibo = solicitacao.recibo;
			param.identificacao= solicitacao.identificacao;
			param.tokenDispositivo= tokenDispositivo;
			param.so = "2";
			retornoPadrao = URLConnectionUtil.
		                doPost(url, header, param,
		                		RetornoPadrao.class);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new AmbienteIndisponivelException();
		}

		if(retornoPadrao==null) {
            throw new AmbienteIndisponivelException();
		}				
		
		String codigoRetorno = retornoPadrao.codigoRetorno;
        String mensagemRetorno = retornoPadrao.mensagemRetorno;
		
        // The local row is found by recibo and identificacao; if none exists, _id is set to null
        // before the object is handed to gravarAcompanhamento.
        if (CodigoRetorno.OK.getValue().equals(codigoRetorno)) {
			ConsultaSolicitacao consultaLocal = obterAcompanhado(solicitacao.recibo, solicitacao.identificacao);
			solicitacao._id = consultaLocal != null ? consultaLocal._id : null;
			solicitacao.acompanhamento = 1;
			// A request that was just followed starts as read, so it does not add to the unread
			// badge count.
			solicitacao.naoLido = 0;
			DatabaseUtil.gravarAcompanhamento(solicitacao, MAX_HISTORICO_CONSULTA_SOLICITACAO);
        } 
        else if(CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
            throw new AmbienteIndisponivelException();
        } 
        else if(CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
            throw new ParametrosInformadosNaoInformadosException();
        }       
        else if(CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
            throw new UsuarioSemPermissaoDeAcessoException();
        } 
        else if(CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
            throw new NenhumRegistroEncontradoException();
        }
        else if(mensagemRetorno!=null && !mensagemRetorno.contains("Sucesso")){
        	throw new ErroGenericoServidorException(mensagemRetorno);
        } 

		// true is returned whenever no exception was thrown, including for an unknown code whose
		// message is null or contains "Sucesso", in which case nothing is written.
		return true;	
	}

	
	/**
	 * Mirrors registrarAcompanhar against the "/desacompanhar" endpoint, and on success removes
	 * the cached row instead of writing one.
	 */
	public static Boolean desregistrarAcompanhar(ConsultaSolicitacao solicitacao, String tokenDispositivo) {

    	String sequencia = solicitacao.recibo+solicitacao.identificacao+tokenDispositivo+"2";

		HeaderPadrao header = new HeaderPadrao(Constantes.NOME_APP,
        		Constantes.VERSAO, Constantes.DISPOSITIVO,
                Constantes.VERSAO_APP, sequencia,
                "application/x-www-form-urlencoded");
		ConsultaSolicitacaoParam param = null;

		String url = Constantes.SERVICOS_RFB_REST_BASE_URL + Constantes.SERVICO_CONSULTA_SOLICITACAO_REST + "/desacompanhar";

		RetornoPadrao retornoPadrao = null;
		try {
			param = new ConsultaSolicitacaoParam();
			param.recibo = solicitacao.recibo;
			param.identificacao= solicitacao.identificacao;
			param.tokenDispositivo= tokenDispositivo;
			param.so = "2";
			retornoPadrao = URLConnectionUtil.
		                doPost(url, header, param,
		                		RetornoPadrao.class);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new AmbienteIndisponivelException();
		}

		if(retornoPadrao==null) {
            throw new AmbienteIndisponivelException();
		}				
		
		String codigoRetorno = retornoPadrao.codigoRetorno;
        String mensagemRetorno = retornoPadrao.mensagemRetorno;
		
        // A missing local row is not an error; the server call alone counts as success.
        if (CodigoRetorno.OK.getValue().equals(codigoRetorno)) {
			ConsultaSolicitacao consultaLocal = obterAcompanhado(solicitacao.recibo, solicitacao.identificacao);
			if (consultaLocal != null) {
				consultaLocal.delete();
			}
        } 
        else if(CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
            throw new AmbienteIndisponivelException();
        } 
        else if(CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
            throw new ParametrosInformadosNaoInformadosException();
        }       
        else if(CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
            throw new UsuarioSemPermissaoDeAcessoException();
        } 
        else if(CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
            throw new NenhumRegistroEncontradoException();
        }
        else if(mensagemRetorno!=null && !mensagemRetorno.contains("Sucesso")){
        	throw new ErroGenericoServidorException(mensagemRetorno);
        } 

		return true;	
	}
	
	
	/**
	 * Consulta localmente uma consulta de solicitação pelo código de acesso.
	 */
	private static ConsultaSolicitacao consultaSolicitacaoLocal(String codigoAcesso) {
		// Aspas simples duplicadas para não quebrar o literal SQL
		String codigoEscapado = String.valueOf(codigoAcesso).replace("'", "''");
		// The filter is built as literal SQL text. Through String.valueOf, a null code becomes the
		// text "null", and a code a'b becomes 'a''b'.
		List<ConsultaSolicitacao> resultados =
        		Model.where(ConsultaSolicitacao.class, "codigoAcesso = '"+codigoEscapado+"'");
        // Returns only the first row when several share the code, or null when none do.
        return resultados.size() > 0 ? resultados.get (0) : null;
	}

	
	/**
	 * Returns every cached request, unread ones first and then newest first by date and time.
	 */
	public static List<ConsultaSolicitacao> consultarAcompanhados() {
		return consultarAcompanhados(false);
	}
	
	
    /**
     * Consulta os acompanhados
	 * 
     * @return Instancia de {@link List} de {@link ConsultaSolicitacao}.
     */
	private static List<ConsultaSolicitacao> consultarAcompanhados(boolean naoLidos) {
		// true selects only the rows where naoLido = 1, with no ordering; false selects all rows
		// in the sorted order.
		String sql = naoLidos ? 
				SELECT_FAVORITOS_NAO_LIDOS_SOLICITACAO : SELECT_FAVORITOS_SOLICITACAO;
		
		List<ConsultaSolicitacao> consultaSolicitacao =
                Model.createSQLQuery(ConsultaSolicitacao.class, sql);
		
		return consultaSolicitacao;
	}
    
	
    /**
     * Consulta os acompanhados para trazer as identificações.
	 * 
     * @return Instancia de {@link List} com as identificações.
     */
	public static List<String> consultarAcompanhadosParaMigracao() {
		// Returns the identificacao of every stored row in query order, or an empty list when the
		// table has no rows.
		List<ConsultaSolicitacao> consultaSolicitacao =
                Model.createSQLQuery(ConsultaSolicitacao.class, SELECT_FAVORITOS_SOLICITACAO_ALTERAR_TOKEN);
		
		List<String> identificacoes = new ArrayList<String>();
		
		if(consultaSolicitacao.size() > 0) {
			for (ConsultaSolicitacao obj : consultaSolicitacao) {
				identificacoes.add(obj.identificacao);
			}
		}
		
		return identificacoes;
	}

	
	/**
	 * Counts the unread rows and stores the count as text under BADGE_SOLICITACAO_COUNT; zero is
	 * stored as an empty string, so no number is shown.
	 */
	public static void recarregarContadorBagde(){
		Integer tamanho = consultarAcompanhados(true).size();
		SharedPreferences.Editor editor = PessoaJuridicaApplication.getPreferences().edit();
        editor.putString(Constantes.BADGE_SOLICITACAO_COUNT,
                (tamanho.equals(0)) ? "" : tamanho.toString());
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
	}
	
	
	/**
	 * Obtem um acompanhado com base no recibo e na identificação.
	 * 
	 * @return Instancia de {@link ConsultaSolicitacao}.
	 */
	public static ConsultaSolicitacao obterAcompanhado(String recibo, String identificacao) {
		// Binds recibo and identificacao to SELECT_FAVORITO_SOLICITACAO and returns the first
		// match, or null if there is none.
		List<ConsultaSolicitacao> resultados =
                Model.createSQLQuery(ConsultaSolicitacao.class, SELECT_FAVORITO_SOLICITACAO, 
                		recibo, identificacao);
        return resultados.size() > 0 ?
        		resultados.get(0) :	null;
	}
	
	
	/**
	 * Gera dados para teste.
	 */
	private static ConsultaSolicitacao dadosTeste(String recibo, String identificacao) {
        Solicitacao solicitacao = new Solicitacao();
        solicitacao.descOrgaoTraduzido = "RFB";
        
        List<HistoricoSolicitacao> listHistoricoSolicitacao = new ArrayList<HistoricoSolicitacao>();
        List<Ppa> listPpa = new ArrayList<Ppa>();
        HistoricoSolicitacao hitorico1 = new HistoricoSolicitacao();
        hitorico1.convenioGeradorWeb = "RFB";
        hitorico1.descricaoStatusWeb = "DESCRIÇÃO DO STATUS";
        // Each history timestamp is the current time in epoch milliseconds as a string, so the six
        // values are equal or nearly equal.
        hitorico1.dtGravacaoWeb = String.valueOf(Calendar.getInstance().getTimeInMillis());
        listHistoricoSolicitacao.add(hitorico1);
        
        HistoricoSolicitacao hitorico2 = new HistoricoSolicitacao();
        hitorico2.convenioGeradorWeb = "RFB";
        hitorico2.descricaoStatusWeb = "DESCRIÇÃO DO STATUS 2";
        hitorico2.dtGravacaoWeb = String.valueOf(Calendar.getInstance().getTimeInMillis());
        listHistoricoSolicitacao.add(hitorico2);
        
        HistoricoSolicitacao hitorico3 = new HistoricoSolicitacao();
        hitorico3.convenioGeradorWeb = "RFB";
        hitorico3.descricaoStatusWeb = "DESCRIÇÃO DO STATUS 3";
        hitorico3.dtGravacaoWeb = String.valueOf(Calendar.getInstance().getTimeInMillis());
        listHistoricoSolicitacao.add(hitorico3);
        
        HistoricoSolicitacao hitorico4 = new HistoricoSolicitacao();
        hitorico4.convenioGeradorWeb = "RFB";
        hitorico4.descricaoStatusWeb = "DESCRIÇÃO DO STATUS 4";
        hitorico4.dtGravacaoWeb = String.valueOf(Calendar.getInstance().getTimeInMillis());
        listHistoricoSolicitacao.add(hitorico4);
        
        HistoricoSolicitacao hitorico5 = new HistoricoSolicitacao();
        hitorico5.convenioGeradorWeb = "RFB";
        hitorico5.descricaoStatusWeb = "DESCRIÇÃO DO STATUS 5";
        hitorico5.dtGravacaoWeb = String.valueOf(Calendar.getInstance().getTimeInMillis());
        listHistoricoSolicitacao.add(hitorico5);
        
        HistoricoSolicitacao hitorico6 = new HistoricoSolicitacao();
        hitorico6.convenioGeradorWeb = "RFB";
        hitorico6.descricaoStatusWeb = "DESCRIÇÃO DO STATUS 6";
        hitorico6.dtGravacaoWeb = String.valueOf(Calendar.getInstance().getTimeInMillis());
        listHistoricoSolicitacao.add(hitorico6);
        
        solicitacao.listHistorico = listHistoricoSolicitacao;
        
        Ppa ppa = new Ppa();
        ppa.motivo = "MOTIVO DO INDEFERIMENTO";
        ppa.orgao = "RFB";
        ppa.textoComoResolver = "TEM COMO RESOLVER";
        listPpa.add(ppa);
        
        Ppa ppa2 = new Ppa();
        ppa2.motivo = "MOTIVO DO INDEFERIMENTO 2";
        ppa2.orgao = "RFB";
        ppa2.textoComoResolver = "TEM COMO RESOLVER 2";
        listPpa.add(ppa2);
        
        Ppa ppa3 = new Ppa();
        ppa3.motivo = "MOTIVO DO INDEFERIMENTO 3";
        ppa3.orgao = "RFB";
        ppa3.textoComoResolver = "TEM COMO RESOLVER 3";
        listPpa.add(ppa3);
        
        Ppa ppa4 = new Ppa();
        ppa4.motivo = "MOTIVO DO INDEFERIMENTO 4";
        ppa4.orgao = "RFB";
        ppa4.textoComoResolver = "TEM COMO RESOLVER 4";
        listPpa.add(ppa4);
        
        Ppa ppa5 = new Ppa();
        ppa5.motivo = "MOTIVO DO INDEFERIMENTO 5";
        ppa5.orgao = "RFB";
        ppa5.textoComoResolver = "TEM COMO RESOLVER 5";
        listPpa.add(ppa5);
        
        Ppa ppa6 = new Ppa();
        ppa6.motivo = "MOTIVO DO INDEFERIMENTO 6";
        ppa6.orgao = "RFB";
        ppa6.textoComoResolver = "TEM COMO RESOLVER 6";
        listPpa.add(ppa6);
        
        Ppa ppa7 = new Ppa();
        ppa7.motivo = "MOTIVO DO INDEFERIMENTO 7";
        ppa7.orgao = "RFB";
        ppa7.textoComoResolver = "TEM COMO RESOLVER 7";
        listPpa.add(ppa7);
        
        solicitacao.listPPA = listPpa;
        
        solicitacao.msgDiversas = "Sua solicitação não foi atendida. Clique na aba <b>Motivos</b> para maiores informações.";
        solicitacao.msgDiversas2 = "Existem mensagens de incompatibilidade relativas a sigilo fiscal que somente poderão ser visualizadas mediante certificação digital ou procuração eletrônica." +
                " \nCaso possua, por favor acesse o portal e-cac da RFB para visualizá-las.";
        ConsultaSolicitacao consultaSolicitacao = new ConsultaSolicitacao();
		consultaSolicitacao.solicitacao = solicitacao;
		consultaSolicitacao.recibo = recibo;
		consultaSolicitacao.identificacao = identificacao;
		// The access code joins the two keys with a hyphen, so recibo "R1" and identificacao "X"
		// give "R1-X", which is then looked up in the local table.
		consultaSolicitacao.codigoAcesso = recibo + "-" + identificacao;
		Calendar calendar = Calendar.getInstance();
		// Produces the "dd/MM/yyyy" layout that the substr positions in the list query expect.
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		// Two-digit hours ("09:05:00"), as the server sends, so the time sorts as text.
		SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		String data = df.format(calendar.getTime());
		String hora = tf.format(calendar.getTime());
		consultaSolicitacao.dataConsulta = data;
		consultaSolicitacao.horaConsulta = hora;
		
		// Reuses the stored _id and follow flag when a row with the generated access code exists,
		// so a fake result lines up with a row that is already cached.
		ConsultaSolicitacao consultaLocal = consultaSolicitacaoLocal(consultaSolicitacao.codigoAcesso);

		if (consultaLocal != null) {
			consultaSolicitacao._id = consultaLocal._id;
		}

		if (consultaLocal != null && consultaLocal.acompanhamento == 1) {
			consultaSolicitacao.acompanhamento = 1;
		} else {
			consultaSolicitacao.acompanhamento = 0;
		}
		
		consultaSolicitacao.local = "Brasília-DF";
		
        return consultaSolicitacao;
	}

}
