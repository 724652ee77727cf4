/*
 * Stand-in for the location agent's API server (AgentConfig.apiUrl), for runs and tests on this
 * machine; point AgentConfig.localApiUrl at it and set testMode. It answers under /api/v2 for the
 * subjects it is given, signed in with basic auth (401 otherwise):
 *   GET  /api/v2/user/client_config  the subject's client config as given, 204 when it has none
 *   POST /api/v2/sync                keeps the posted body (a sync batch) and answers 201
 *   GET  /api/v2/user/me/info        the survey check: {"hasActiveSurvey": ...} as told for the subject
 * It also stands in for the survey delete (SurveyManager.surveyDeleteUrl), without sign-in:
 *   DELETE /delete_survey?token=T    keeps T and answers 204 when it decodes from Base64 to 256
 *                                    bytes (an RSA-2048 token), 400 otherwise
 * Start: java -cp target/classes agentapi.AgentApiServer PORT [[--survey] KEY:PASSWORD[:CONFIG_FILE]]...
 * where --survey gives the next subject an active survey.
 */
package agentapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AgentApiServer {
    private final HttpServer server;
    private final Set<String> subjects = ConcurrentHashMap.newKeySet();
    private final Map<String, String> configs = new ConcurrentHashMap<String, String>();
    private final List<String> posted = new CopyOnWriteArrayList<String>();
    private final Set<String> surveys = ConcurrentHashMap.newKeySet();
    private final List<String> deleteTokens = new CopyOnWriteArrayList<String>();

    /** Port 0 takes a free port; getPort tells which. */
    public AgentApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v2/", this::handle);
        server.createContext("/delete_survey", this::deleteSurvey);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** A subject that may sign in; clientConfig is the JSON served to it, or null for none. */
    public void addSubject(String key, String password, String clientConfig) {
        subjects.add(key + ":" + password);
        if (clientConfig != null) {
            configs.put(key + ":" + password, clientConfig);
        }
    }

    /** Gives a subject an active survey. */
    public void addActiveSurvey(String key, String password) {
        surveys.add(key + ":" + password);
    }

    /** The survey delete tokens accepted so far, oldest first. */
    public List<String> getDeleteTokens() {
        return deleteTokens;
    }

    /** The bodies posted so far, oldest first. */
    public List<String> getPosted() {
        return posted;
    }

    /** The signed-in subject's "key:password", or null. */
    private String subject(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(auth.substring(6).trim()),
                StandardCharsets.UTF_8);
        return subjects.contains(credentials) ? credentials : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String subject = subject(exchange);
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        if (subject == null) {
            reply(exchange, 401, null);
        } else if (route.equals("GET /api/v2/user/client_config")) {
            String config = configs.get(subject);
            reply(exchange, config == null ? 204 : 200, config);
        } else if (route.equals("POST /api/v2/sync")) {
            posted.add(read(exchange.getRequestBody()));
            reply(exchange, 201, null);
        } else if (route.equals("GET /api/v2/user/me/info")) {
            reply(exchange, 200, "{\"hasActiveSurvey\":" + surveys.contains(subject) + "}");
        } else {
            reply(exchange, 404, null);
        }
    }

    private void deleteSurvey(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String token = query != null && query.startsWith("token=")
                ? URLDecoder.decode(query.substring(6), StandardCharsets.UTF_8) : "";
        boolean accepted = false;
        try {
            accepted = exchange.getRequestMethod().equals("DELETE")
                    && Base64.getMimeDecoder().decode(token).length == 256;
        } catch (IllegalArgumentException e) {
            // not Base64: refused
        }
        if (accepted) {
            deleteTokens.add(token);
        }
        reply(exchange, accepted ? 204 : 400, null);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (body != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        AgentApiServer server = new AgentApiServer(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            boolean survey = args[i].equals("--survey") && ++i < args.length;
            String[] subject = args[i].split(":", 3);
            server.addSubject(subject[0], subject[1], subject.length == 3
                    ? new String(Files.readAllBytes(Paths.get(subject[2])), StandardCharsets.UTF_8) : null);
            if (survey) {
                server.addActiveSurvey(subject[0], subject[1]);
            }
        }
        server.start();
        System.out.println("Agent API stand-in on http://localhost:" + server.getPort() + "/api/v2");
    }
}
