// Stand-in for the push registration server: a small HTTP server on 127.0.0.1 that prints and
// keeps each form-encoded registration posted to it. Run alone: main takes the port (0 = any).
package pushserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushRegistrationServer {
    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public PushRegistrationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/push/register", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            boolean ok = "POST".equals(exchange.getRequestMethod()) && form.containsKey("token");
            if (ok) {
                registrations.add(form);
                System.out.println("push registration: " + form);
            }
            exchange.sendResponseHeaders(ok ? 204 : 400, -1);
            exchange.close();
        });
        server.start();
    }

    public String registerUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/push/register";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PushRegistrationServer server = new PushRegistrationServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("listening: -Dpush.register.url=" + server.registerUrl());
    }
}
