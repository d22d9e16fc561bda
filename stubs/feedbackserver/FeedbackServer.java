// Stand-in for the feedback server that both AdviseActivity screens post to (AppConfig.baseUrl), which can't
// be had: a small HTTP server on loopback. It takes POST <baseUrl>/addFeedbackInfo with the feedback in the
// query, keeps each one and answers 200 with a JSON body; a request without content gets 400.
// Start it from a test with FeedbackServer.start() and point AppConfig.baseUrl at baseUrl(), or on its own
// with `java -cp target/classes feedbackserver.FeedbackServer [port]`.
package feedbackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedbackServer {
    private final HttpServer server;
    private final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<>());

    private FeedbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/addFeedbackInfo", this::addFeedbackInfo);
        server.start();
    }

    /** Starts a server on a free loopback port. */
    public static FeedbackServer start() throws IOException {
        return new FeedbackServer(0);
    }

    public static void main(String[] args) throws IOException {
        FeedbackServer server = new FeedbackServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Feedback server at " + server.baseUrl());
    }

    /** What AppConfig.baseUrl is set to, so that the screens post here. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The feedbacks taken so far, each as its request's parameters. */
    public List<Map<String, String>> feedbacks() {
        return feedbacks;
    }

    public void stop() {
        server.stop(0);
    }

    private void addFeedbackInfo(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        String content = params.get("content");
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "{\"code\":405,\"message\":\"POST only\"}");
        } else if (content == null || content.isEmpty()) {
            answer(exchange, 400, "{\"code\":400,\"message\":\"content is required\"}");
        } else {
            feedbacks.add(params);
            answer(exchange, 200, "{\"code\":0,\"message\":\"ok\",\"id\":" + feedbacks.size() + "}");
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
