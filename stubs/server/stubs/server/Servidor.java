// Stands in for the RFB mobile services (servicos-rfb/v2) that the app and its captcha library call: HTTPS on 127.0.0.1:443 over the data in stubs/data/empresas.json.
package stubs.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Tests and the start command call start() and stop(); stop() then start() begins again from the
 * data file. The key store is the client's trust store (javax.net.ssl.trustStore, default
 * stubs/server.p12), and the data file lies beside it in data/. Push messages that the real
 * services would send (the cloud token as tokenJWT, changes of followed requests) wait in
 * mensagens(idNuvem) for the caller to hand to the app's messaging service.
 */
public class Servidor {

    // The values of the app's CodigoRetorno.
    static final String OK = "00", ERRO_01 = "01", ERRO_02 = "02", ERRO_03 = "03", ERRO_06 = "06",
            ERRO_99 = "99", ERRO_0101 = "0101";

    private static final String PREFIXO = "/servicos-rfb/v2/";
    private static final String SENHA = "changeit";
    private static final long VALIDADE_TOKEN = 60 * 60 * 1000L;
    private static final String LETRAS = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";

    /** When set, every service answers ERRO_99 (environment unavailable). */
    public static volatile boolean indisponivel;

    // Robolectric gives each test configuration its own class loader, so this class can exist more
    // than once in a run: the running server is also kept JVM-wide, where start() finds and stops
    // one that another copy left running.
    private static final String EM_EXECUCAO = "stubs.server.Servidor";

    private static final SecureRandom random = new SecureRandom();
    private static HttpsServer servidor;
    private static Map<String, JsonObject> empresas;
    private static List<JsonObject> solicitacoes;
    private static final Map<String, Long> tokens = new HashMap<>();
    private static final Map<String, String> captchas = new HashMap<>();
    private static final Map<String, Set<String>> acompanhados = new HashMap<>();
    private static final Map<String, List<Map<String, String>>> mensagens = new HashMap<>();

    public static synchronized void start() throws Exception {
        if (servidor != null) {
            return;
        }
        Object anterior = System.getProperties().remove(EM_EXECUCAO);
        if (anterior instanceof HttpsServer) {
            ((HttpsServer) anterior).stop(0);
        }
        System.setProperty("java.awt.headless", "true");
        File chaves = new File(System.getProperty("javax.net.ssl.trustStore", "stubs/server.p12"));
        carregar(new File(chaves.getAbsoluteFile().getParentFile(), "data/empresas.json"));

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(chaves)) {
            ks.load(in, SENHA.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, SENHA.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stubs.server.port", 443)), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", Servidor::atender);
        s.start();
        servidor = s;
        System.getProperties().put(EM_EXECUCAO, s);
    }

    public static synchronized void stop() {
        if (servidor != null) {
            servidor.stop(0);
            System.getProperties().remove(EM_EXECUCAO, servidor);
            servidor = null;
        }
        indisponivel = false;
    }

    /** Takes the push messages waiting for the cloud id (each one the data map of a message). */
    public static synchronized List<Map<String, String>> mensagens(String idNuvem) {
        List<Map<String, String>> lista = mensagens.remove(idNuvem);
        return lista != null ? lista : new ArrayList<>();
    }

    /** The CNPJs and request identifications the cloud id follows. */
    public static synchronized Set<String> acompanhados(String idNuvem) {
        return new HashSet<>(acompanhados.getOrDefault(idNuvem, Collections.emptySet()));
    }

    /** The letters a captcha's image shows, read as a person reads the image (null once answered). */
    public static synchronized String respostaCaptcha(String token) {
        return captchas.get(token);
    }

    private static void carregar(File arquivo) throws IOException {
        JsonObject dados;
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(arquivo), StandardCharsets.UTF_8)) {
            dados = JsonParser.parseReader(in).getAsJsonObject();
        }
        empresas = new HashMap<>();
        for (JsonElement e : dados.getAsJsonArray("empresas")) {
            empresas.put(e.getAsJsonObject().get("cnpj").getAsString(), e.getAsJsonObject());
        }
        solicitacoes = new ArrayList<>();
        for (JsonElement s : dados.getAsJsonArray("solicitacoes")) {
            solicitacoes.add(s.getAsJsonObject());
        }
        tokens.clear();
        captchas.clear();
        acompanhados.clear();
        mensagens.clear();
    }

    private static void atender(HttpExchange troca) throws IOException {
        int status = 404;
        JsonObject resposta = null;
        try {
            String caminho = troca.getRequestURI().getPath();
            if (!"POST".equals(troca.getRequestMethod())) {
                status = 405;
            } else if (caminho.startsWith(PREFIXO)) {
                String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Headers h = troca.getRequestHeaders();
                String tipo = h.getFirst("Content-Type");
                JsonObject p = tipo != null && tipo.contains("x-www-form-urlencoded") ? formulario(corpo)
                        : corpo.isBlank() ? new JsonObject() : JsonParser.parseString(corpo).getAsJsonObject();
                synchronized (Servidor.class) {
                    resposta = indisponivel ? retorno(ERRO_99) : responder(caminho.substring(PREFIXO.length()), p, h.getFirst("token"));
                }
                status = resposta != null ? 200 : 404;
            }
        } catch (RuntimeException e) {
            status = 400;
        }
        byte[] saida = resposta != null ? new GsonBuilder().disableHtmlEscaping().create().toJson(resposta).getBytes(StandardCharsets.UTF_8) : new byte[0];
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        troca.sendResponseHeaders(status, saida.length > 0 ? saida.length : -1);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(saida);
        }
    }

    private static JsonObject responder(String operacao, JsonObject p, String sequencia) {
        switch (operacao) {
            case "Util/obterToken":
                return obterToken(p);
            case "ConsultaCNPJ/captcha/post":
                return novoCaptcha(retorno(OK));
            case "ConsultaCNPJ/auth":
                return consultarCNPJ(p);
            case "ConsultaSN/auth":
                return consultarSimples(p, sequencia);
            case "ConsultaCNPJ/acompanhar":
            case "ConsultaCNPJ/desacompanhar":
                return acompanharCNPJ(p, sequencia, operacao.endsWith("/acompanhar"));
            case "ConsultaCNPJ/alterarToken":
                return alterarToken(p);
            case "ConsultaSolicitacao/auth":
            case "CancelarSolicitacao/auth":
                return consultarSolicitacao(p, sequencia, operacao.startsWith("Cancelar"));
            case "ConsultaSolicitacao/acompanhar":
            case "ConsultaSolicitacao/desacompanhar":
                return acompanharSolicitacao(p, sequencia, operacao.endsWith("/acompanhar"));
            default:
                return null;
        }
    }

    // Util/obterToken: a new token for the cloud id, valid for an hour, delivered by push.
    private static JsonObject obterToken(JsonObject p) {
        String idNuvem = texto(p, "idNuvem");
        if (idNuvem == null) {
            return retorno(ERRO_01);
        }
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, System.currentTimeMillis() + VALIDADE_TOKEN);
        Map<String, String> push = new HashMap<>();
        push.put("tokenJWT", token);
        enviar(idNuvem, push);
        return sucesso(retorno(OK), "Token gerado com Sucesso; envio por notificação.");
    }

    // ConsultaCNPJ/auth: a valid tokenAuth or the right answer to an issued captcha opens the lookup.
    private static JsonObject consultarCNPJ(JsonObject p) {
        String cnpj = digitos(texto(p, "cnpj"));
        if (cnpj == null) {
            return retorno(ERRO_01);
        }
        String token = texto(p, "token");
        String resposta = token != null ? captchas.remove(token) : null;
        if (!tokenValido(texto(p, "tokenAuth")) && (resposta == null || !resposta.equals(texto(p, "resposta")))) {
            return novoCaptcha(mensagem(ERRO_06, "Informe os caracteres da imagem."));
        }
        JsonObject empresa = empresas.get(cnpj);
        if (empresa == null) {
            return retorno(ERRO_03);
        }
        JsonObject r = empresa.deepCopy();
        r.remove("simplesNacional");
        StringBuilder endereco = new StringBuilder(r.get("logradouro").getAsString());
        for (String campo : new String[]{"numero", "complemento", "bairro", "municipio", "uf"}) {
            String valor = texto(r, campo);
            if (valor != null) {
                endereco.append(", ").append(valor);
            }
        }
        r.addProperty("endereco", endereco.toString());
        return sucesso(r, "Consulta realizada com Sucesso.");
    }

    // ConsultaSN/auth: the company's Simples Nacional data; one without it is a non-optant.
    private static JsonObject consultarSimples(JsonObject p, String sequencia) {
        JsonObject erro = conferir(p, sequencia, new String[]{"cnpj"}, "cnpj", "tokenAuth");
        if (erro != null) {
            return erro;
        }
        String cnpj = digitos(texto(p, "cnpj"));
        JsonObject empresa = empresas.get(cnpj);
        if (empresa == null) {
            return retorno(ERRO_03);
        }
        JsonObject r = empresa.has("simplesNacional") ? empresa.getAsJsonObject("simplesNacional").deepCopy() : new JsonObject();
        if (!empresa.has("simplesNacional")) {
            r.addProperty("opcaoSinac", "NÃO optante pelo Simples Nacional");
            r.addProperty("opcaoSimei", "NÃO enquadrado no SIMEI");
        }
        r.addProperty("cnpj", cnpj);
        return sucesso(r, "Consulta realizada com Sucesso.");
    }

    private static JsonObject acompanharCNPJ(JsonObject p, String sequencia, boolean acompanhar) {
        String[] campos = {"cnpj", "idDispositivo", "so"};
        JsonObject erro = conferir(p, sequencia, campos, campos);
        if (erro != null) {
            return erro;
        }
        String cnpj = digitos(texto(p, "cnpj"));
        if (!empresas.containsKey(cnpj)) {
            return retorno(ERRO_03);
        }
        return seguir(texto(p, "idDispositivo"), cnpj, acompanhar);
    }

    // ConsultaCNPJ/alterarToken: the old cloud id's subscriptions, and the listed ones, go to the new id.
    private static JsonObject alterarToken(JsonObject p) {
        String antigo = texto(p, "idNuvemAntigo");
        String novo = texto(p, "idNuvemNovo");
        if (novo == null) {
            return retorno(ERRO_01);
        }
        Set<String> itens = acompanhados.computeIfAbsent(novo, k -> new HashSet<>());
        if (antigo != null && !antigo.equals(novo) && acompanhados.containsKey(antigo)) {
            itens.addAll(acompanhados.remove(antigo));
        }
        for (JsonElement c : lista(p, "listaPushCnpj")) {
            if (empresas.containsKey(digitos(c.getAsString()))) {
                itens.add(digitos(c.getAsString()));
            }
        }
        for (JsonElement i : lista(p, "listaPushSolicita")) {
            for (JsonObject s : solicitacoes) {
                if (s.get("identificacao").getAsString().equals(i.getAsString())) {
                    itens.add(i.getAsString());
                }
            }
        }
        return sucesso(retorno(OK), "Token alterado com Sucesso.");
    }

    // ConsultaSolicitacao/auth and CancelarSolicitacao/auth (only a request under analysis can be cancelled).
    private static JsonObject consultarSolicitacao(JsonObject p, String sequencia, boolean cancelar) {
        JsonObject erro = conferir(p, sequencia, new String[]{"recibo", "identificacao"}, "recibo", "identificacao", "tokenAuth");
        if (erro != null) {
            return erro;
        }
        JsonObject s = solicitacao(p);
        if (s == null) {
            return retorno(ERRO_03);
        }
        if ("REDESIM".equals(texto(s, "sistema"))) {
            return mensagem(ERRO_0101, "Esta solicitação foi transmitida pelo Portal da Redesim.\nConsulte-a no <a>Portal Redesim</a> ou escreva para atendimento@redesim.example.");
        }
        JsonObject dados = s.getAsJsonObject("solicitacao");
        String mensagem = "Consulta realizada com Sucesso.";
        if (cancelar) {
            if (!"EM_ANALISE".equals(texto(dados, "retorno"))) {
                return mensagem(ERRO_02, "Somente uma solicitação em análise pode ser cancelada.");
            }
            Date agora = new Date();
            dados.addProperty("retorno", "CANCELADA");
            dados.addProperty("mensagemEvento", "Solicitação cancelada a pedido do solicitante");
            JsonObject evento = new JsonObject();
            evento.addProperty("convenioGeradorWeb", texto(dados, "descOrgaoTraduzido") != null ? texto(dados, "descOrgaoTraduzido") : "Receita Federal do Brasil");
            evento.addProperty("descricaoStatusWeb", "Solicitação cancelada a pedido do solicitante");
            evento.addProperty("statusWeb", "CANCELADA");
            evento.addProperty("dtGravacaoWeb", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(agora));
            evento.addProperty("dtGravacaoWebFormatado", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(agora));
            evento.addProperty("nuInscricaoEstadual", "");
            JsonArray historico = new JsonArray();
            historico.add(evento);
            historico.addAll(lista(dados, "listHistorico"));
            dados.add("listHistorico", historico);
            for (Map.Entry<String, Set<String>> a : acompanhados.entrySet()) {
                if (a.getValue().contains(texto(s, "identificacao"))) {
                    Map<String, String> push = new HashMap<>();
                    push.put("funcionalidade", "pushSolicitacao");
                    push.put("recibo", texto(s, "recibo"));
                    push.put("identificacao", texto(s, "identificacao"));
                    push.put("data", new SimpleDateFormat("dd/MM/yyyy").format(agora));
                    push.put("hora", new SimpleDateFormat("HH:mm:ss").format(agora));
                    push.put("mensagem", "A solicitação " + texto(s, "identificacao") + " foi cancelada.");
                    enviar(a.getKey(), push);
                }
            }
            mensagem = "Solicitação cancelada com Sucesso.";
        }
        JsonObject r = new JsonObject();
        for (String campo : new String[]{"identificacao", "recibo", "cnpj", "nomeSolicitacao"}) {
            r.addProperty(campo, texto(s, campo));
        }
        r.addProperty("codigoAcesso", texto(s, "recibo") + "-" + texto(s, "identificacao"));
        JsonObject copia = dados.deepCopy();
        copia.addProperty("numeroRecibo", texto(s, "recibo"));
        copia.addProperty("numeroIdentificacao", texto(s, "identificacao"));
        r.add("solicitacao", copia);
        return sucesso(r, mensagem);
    }

    private static JsonObject acompanharSolicitacao(JsonObject p, String sequencia, boolean acompanhar) {
        String[] campos = {"recibo", "identificacao", "tokenDispositivo", "so"};
        JsonObject erro = conferir(p, sequencia, campos, campos);
        if (erro != null) {
            return erro;
        }
        JsonObject s = solicitacao(p);
        if (s == null) {
            return retorno(ERRO_03);
        }
        return seguir(texto(p, "tokenDispositivo"), texto(s, "identificacao"), acompanhar);
    }

    private static JsonObject seguir(String idNuvem, String item, boolean acompanhar) {
        if (acompanhar) {
            acompanhados.computeIfAbsent(idNuvem, k -> new HashSet<>()).add(item);
            return sucesso(retorno(OK), "Acompanhamento registrado com Sucesso.");
        }
        if (acompanhados.containsKey(idNuvem)) {
            acompanhados.get(idNuvem).remove(item);
        }
        return sucesso(retorno(OK), "Acompanhamento cancelado com Sucesso.");
    }

    /**
     * ERRO_01 when a required field is missing; ERRO_02 when the header token is not the
     * sequence fields joined in order (what the app sends), or when a tokenAuth in the sequence
     * is not a valid token.
     */
    private static JsonObject conferir(JsonObject p, String sequencia, String[] obrigatorios, String... campos) {
        for (String campo : obrigatorios) {
            if (texto(p, campo) == null) {
                return retorno(ERRO_01);
            }
        }
        StringBuilder esperada = new StringBuilder();
        for (String campo : campos) {
            esperada.append(texto(p, campo) != null ? texto(p, campo) : "");
        }
        if (!esperada.toString().equals(sequencia)) {
            return retorno(ERRO_02);
        }
        if (Arrays.asList(campos).contains("tokenAuth") && !tokenValido(texto(p, "tokenAuth"))) {
            return retorno(ERRO_02);
        }
        return null;
    }

    private static JsonObject solicitacao(JsonObject p) {
        for (JsonObject s : solicitacoes) {
            if (s.get("recibo").getAsString().equalsIgnoreCase(texto(p, "recibo"))
                    && s.get("identificacao").getAsString().equalsIgnoreCase(texto(p, "identificacao"))) {
                return s;
            }
        }
        return null;
    }

    private static boolean tokenValido(String token) {
        Long validade = token != null ? tokens.get(token) : null;
        return validade != null && validade > System.currentTimeMillis();
    }

    /** Adds a captcha: ten distinct letters, a PNG (base64) showing five of them, and its token. */
    private static JsonObject novoCaptcha(JsonObject r) {
        List<Character> todas = new ArrayList<>();
        for (char c : LETRAS.toCharArray()) {
            todas.add(c);
        }
        Collections.shuffle(todas, random);
        List<Character> letras = new ArrayList<>(todas.subList(0, 10));
        List<Character> escolhidas = new ArrayList<>(letras);
        Collections.shuffle(escolhidas, random);
        StringBuilder resposta = new StringBuilder();
        StringBuilder oferta = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            oferta.append(letras.get(i));
            if (i < 5) {
                resposta.append(escolhidas.get(i));
            }
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        captchas.put(token, resposta.toString());
        r.addProperty("letras", oferta.toString());
        r.addProperty("captcha", imagem(resposta.toString()));
        r.addProperty("token", token);
        return r;
    }

    private static String imagem(String texto) {
        BufferedImage img = new BufferedImage(200, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 200, 64);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 8; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(200), random.nextInt(64), random.nextInt(200), random.nextInt(64));
        }
        g.setFont(new Font(Font.SERIF, Font.BOLD, 34));
        for (int i = 0; i < texto.length(); i++) {
            Graphics2D letra = (Graphics2D) g.create();
            letra.translate(16 + i * 36, 44 + random.nextInt(8));
            letra.rotate((random.nextDouble() - 0.5) * 0.6);
            letra.setColor(new Color(random.nextInt(90), random.nextInt(90), 60 + random.nextInt(120)));
            letra.drawString(String.valueOf(texto.charAt(i)), 0, 0);
            letra.dispose();
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static void enviar(String idNuvem, Map<String, String> push) {
        mensagens.computeIfAbsent(idNuvem, k -> new ArrayList<>()).add(push);
    }

    private static JsonObject retorno(String codigo) {
        JsonObject r = new JsonObject();
        r.addProperty("codigoRetorno", codigo);
        return r;
    }

    // Only ERRO_0101, a captcha demand and a refused cancellation carry a message.
    private static JsonObject mensagem(String codigo, String mensagem) {
        JsonObject r = retorno(codigo);
        r.addProperty("mensagemRetorno", mensagem);
        return r;
    }

    private static JsonObject sucesso(JsonObject r, String mensagem) {
        Date agora = new Date();
        r.addProperty("codigoRetorno", OK);
        r.addProperty("mensagemRetorno", mensagem);
        r.addProperty("dataConsulta", new SimpleDateFormat("dd/MM/yyyy").format(agora));
        r.addProperty("horaConsulta", new SimpleDateFormat("HH:mm:ss").format(agora));
        return r;
    }

    private static JsonObject formulario(String corpo) {
        JsonObject p = new JsonObject();
        for (String par : corpo.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                p.addProperty(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                        URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    /** The field's text, or null when it is absent, null or blank. */
    private static String texto(JsonObject o, String campo) {
        JsonElement e = o.get(campo);
        return e == null || e.isJsonNull() || e.getAsString().trim().isEmpty() ? null : e.getAsString().trim();
    }

    private static JsonArray lista(JsonObject o, String campo) {
        return o.get(campo) != null && o.get(campo).isJsonArray() ? o.getAsJsonArray(campo) : new JsonArray();
    }

    private static String digitos(String texto) {
        return texto == null || texto.replaceAll("\\D", "").isEmpty() ? null : texto.replaceAll("\\D", "");
    }
}
