/*
 * Stand-in for the certification server, which can't be had here. It listens on localhost:8080 and
 * answers the app's /cert request from the registry in stubs/companies.tsv, and serves the company
 * images under stubs/ci/. Start it with: java stubs/certserver/CertServer.java
 */
package certserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class CertServer {
    public static final int PORT = 8080;

    /** The registry's columns after the code: the JSON keys of a company's fields. */
    private static final String[] FIELDS = { "company_kr_name", "company_kr_desc", "company_en_name",
            "company_en_desc", "company_zh_name", "company_zh_desc", "company_url", "company_ci" };

    private final Path dir;
    private final Map<String, String[]> companies = new HashMap<>();
    private HttpServer server;

    public CertServer(Path dir) throws IOException {
        this.dir = dir;
        for (String line : Files.readAllLines(dir.resolve("companies.tsv"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] cols = line.split("\t");
                companies.put(cols[0], cols);
            }
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/cert", this::cert);
        server.createContext("/ci/", this::image);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** cert_result 100 with the company's fields when the app's check passed and the company is registered, else 200. */
    private void cert(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String[] company = companies.get(query.get("company_code"));
        StringBuilder json = new StringBuilder("{\"cert_result\":");
        if ("1".equals(query.get("cert_result")) && company != null) {
            json.append(100);
            for (int i = 0; i < FIELDS.length; i++) {
                json.append(",\"").append(FIELDS[i]).append("\":\"")
                        .append(company[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        } else {
            json.append(200);
        }
        send(exchange, 200, "application/json; charset=utf-8",
                json.append('}').toString().getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        Path file = dir.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (file.startsWith(dir.resolve("ci")) && Files.isRegularFile(file)) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        new CertServer(Paths.get("stubs").toAbsolutePath()).start();
        System.out.println("Certification server stand-in on http://localhost:" + PORT + "/");
    }
}
