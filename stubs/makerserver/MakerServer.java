// Stand-in for the maker's web server, which can't be had here: it records the rating dialog's
// review posts and serves the promoted apps' icons, on a port of this machine.
// Run: java stubs/makerserver/MakerServer.java PORT [ICON_FOLDER, default stubs/icons]
package makerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class MakerServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/icons"));
    }

    public static HttpServer start(int port, File iconFolder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/u/scripts/send_review.php", exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                            URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
                }
            }
            String review = "review app_id=" + form.get("app_id") + " stars=" + form.get("chosen_stars")
                    + (form.containsKey("msg") ? " msg=" + form.get("msg") : "");
            System.out.println(review);
            answer(exchange, 200, review.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/ic/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File icon = new File(iconFolder, path.substring(path.lastIndexOf('/') + 1));
            if (icon.isFile()) {
                answer(exchange, 200, Files.readAllBytes(icon.toPath()));
            } else {
                answer(exchange, 404, new byte[0]);
            }
        });
        server.start();
        System.out.println("listening on " + server.getAddress());
        return server;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
