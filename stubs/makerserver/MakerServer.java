// Stand-in for the maker's web server, which can't be had here: it records the rating dialog's
// review posts and serves the promoted apps' icons, on a port of this machine.
// Reviews come only over TLS, under a self-signed certificate for reviews.example that keytool
// makes at each start; icons come over plain HTTP.
// Run: java stubs/makerserver/MakerServer.java PORT [ICON_FOLDER, default stubs/icons]
// (icons on PORT, the review service's CONNECT proxy on PORT + 1)
package makerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class MakerServer {

    /** Set by startTls; it also trusts the certificate that the review service shows. */
    public static SSLContext tls;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        start(port, new File(args.length > 1 ? args[1] : "stubs/icons"));
        startTls(port + 1);
    }

    public static HttpServer start(int port, File iconFolder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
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

    /**
     * Starts the review service over TLS and, on port, a proxy that tunnels CONNECT requests to it.
     * Closing the returned proxy stops the service.
     */
    public static ServerSocket startTls(int port) throws Exception {
        File keys = new File(Files.createTempDirectory("makerserver").toFile(), "keys.p12");
        char[] password = "makerserver".toCharArray();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
                "-alias", "reviews", "-dname", "CN=reviews.example", "-ext", "SAN=dns:reviews.example",
                "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", new String(password))
                .inheritIO().start().waitFor();
        KeyStore store = KeyStore.getInstance(keys, password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(store);
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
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
        server.start();

        ServerSocket proxy = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    tunnel(proxy.accept(), server.getAddress());
                }
            } catch (IOException closed) {
                server.stop(0);
            }
        }).start();
        System.out.println("review proxy on " + proxy.getLocalSocketAddress() + ", certificate in " + keys);
        return proxy;
    }

    /** Answers the client's CONNECT request, then passes bytes both ways between it and the service. */
    private static void tunnel(Socket client, InetSocketAddress service) {
        new Thread(() -> {
            try (Socket from = client; Socket to = new Socket(service.getAddress(), service.getPort())) {
                InputStream in = from.getInputStream();
                // The request's head ends with an empty line.
                int lastFour = 0;
                while (lastFour != 0x0d0a0d0a) {
                    int b = in.read();
                    if (b < 0) {
                        return;
                    }
                    lastFour = lastFour << 8 | b;
                }
                from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Thread back = new Thread(() -> {
                    try {
                        to.getInputStream().transferTo(from.getOutputStream());
                    } catch (IOException gone) {
                    }
                });
                back.start();
                in.transferTo(to.getOutputStream());
                to.shutdownOutput();
                back.join();
            } catch (IOException | InterruptedException gone) {
            }
        }).start();
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
