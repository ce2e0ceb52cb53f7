/*
 * Sends one POST per call through HttpURLConnection and hands back the reply either as text or, in
 * the overload taking a class, read by Gson into that class. The text version sets the fixed
 * Accept header, picks the Content-Type from the HeaderPadrao or falls back to JSON, and sends
 * each non-null header field as a request header of its own. It then writes the body, checks the
 * status and reads the reply in full before the finally block disconnects. An error status becomes
 * AmbienteIndisponivelException and a socket timeout becomes TimeoutException.
 */
package br.gov.miterio.receita.rfb.util;

import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * POSTs to the RFB services. The header fields go as HTTP headers; the body is the parameter as
 * JSON, or as form fields when the header's content type is a form type.
 */
public class URLConnectionUtil {

	/**
	 * In milliseconds, and used for both the connect and the read timeout, so each of the two
	 * stages may wait up to 30 seconds.
	 */
	private static final int TIMEOUT = 30000;
	private static final String JSON = "application/json; charset=UTF-8";

	/**
	 * Returns the response body as text.
	 */
	public static String doPost(String url, HeaderPadrao header, Object param) throws IOException {
		HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
		try {
			conexao.setRequestMethod("POST");
			conexao.setConnectTimeout(TIMEOUT);
			conexao.setReadTimeout(TIMEOUT);
			conexao.setDoOutput(true);
			conexao.setRequestProperty("Accept", "application/json");
			// The type chosen here also decides the body format below. A header with a form
			// content type therefore sends the parameter's fields rather than JSON.
			String contentType = header != null && header.contentType != null ? header.contentType : JSON;
			conexao.setRequestProperty("Content-Type", contentType);
			if (header != null) {
				definir(conexao, "app", header.app);
				definir(conexao, "versao", header.versao);
				definir(conexao, "dispositivo", header.dispositivo);
				definir(conexao, "versaoApp", header.versaoApp);
				definir(conexao, "token", header.token);
			}

			// A substring match means a type with extra parameters, such as
			// "application/x-www-form-urlencoded; charset=UTF-8", still counts as a form.
			String corpo = contentType.contains("x-www-form-urlencoded") ? formulario(param) : new Gson().toJson(param);
			try (OutputStream out = conexao.getOutputStream()) {
				out.write(corpo.getBytes(StandardCharsets.UTF_8));
			}

			// getResponseCode waits for the status. Checking it before getInputStream turns every
			// status of 400 or above into this one exception, rather than the IOException that
			// getInputStream throws for an error status.
			if (conexao.getResponseCode() >= 400) {
				throw new AmbienteIndisponivelException();
			}
			try (InputStream in = conexao.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Each read returns at most 4096 bytes, so the loop copies chunks until read gives
				// -1 at the end of the stream.
				for (int lidos; (lidos = in.read(buffer)) != -1; ) {
					bytes.write(buffer, 0, lidos);
				}
				return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
			}
		} catch (SocketTimeoutException e) {
			// Only a timeout is translated here; any other IOException leaves the method
			// unchanged.
			throw new TimeoutException();
		} finally {
			conexao.disconnect();
		}
	}

	/**
	 * Returns the JSON response read into the given class.
	 */
	public static <T> T doPost(String url, HeaderPadrao header, Object param, Class<T> classe) throws IOException {
		// An error status or a timeout is thrown by the inner call before Gson ever sees any text.
		return new Gson().fromJson(doPost(url, header, param), classe);
	}

	private static void definir(HttpURLConnection conexao, String nome, String valor) {
		if (valor != null) {
			conexao.setRequestProperty(nome, valor);
		}
	}

	/**
	 * The param's public non-null fields as name=value pairs, URL-encoded in UTF-8.
	 */
	private static String formulario(Object param) {
		StringBuilder corpo = new StringBuilder();
		if (param == null) {
			return "";
		}
		for (Field campo : param.getClass().getFields()) {
			try {
				Object valor = campo.get(param);
				// getFields also returns inherited and static public fields. Statics are skipped
				// so constants stay out of the form. For example, public fields cnpj="1 2" and
				// captcha=null give "cnpj=1+2".
				if (valor == null || Modifier.isStatic(campo.getModifiers())) {
					continue;
				}
				if (corpo.length() > 0) {
					corpo.append('&');
				}
				corpo.append(URLEncoder.encode(campo.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(valor), "UTF-8"));
			} catch (IllegalAccessException | IOException e) {
				// URLEncoder.encode declares UnsupportedEncodingException, which is an
				// IOException. Both checked exceptions are rethrown unchecked.
				throw new IllegalStateException(e);
			}
		}
		return corpo.toString();
	}
}
