// Stand-in for the app's config server: serves the files of this folder (config.json, logo.png, index.html) on
// loopback and prints each launch report that it gets. Run from the project folder: java stubs/server/ConfigServer.java
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ConfigServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path folder = Path.of(args.length > 1 ? args[1] : "stubs/server");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            int status = 200;
            if ("POST".equals(exchange.getRequestMethod())) {
                System.out.println("report: " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                body = "ok".getBytes(StandardCharsets.UTF_8);
            } else {
                Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
                boolean found = Files.isRegularFile(file);
                body = found ? Files.readAllBytes(file) : "not found".getBytes(StandardCharsets.UTF_8);
                status = found ? 200 : 404;
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("config server on http://127.0.0.1:" + port + "/config.json");
    }
}
