// Stand-in for the version service at services.versionhost.example:2013 (VersionService.svc/currentgoogleplayversion).
package example.versionhost;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VersionServer {

    public static HttpServer start(int port, int versionNumber, String versionName) throws IOException {
        String from = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        byte[] body = ("{\"VersionName\": \"" + versionName + "\", \"VersionNumber\": " + versionNumber
                + ", \"AvailableFrom\": \"" + from + "\"}").getBytes(StandardCharsets.UTF_8);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/VersionService.svc/currentgoogleplayversion", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    // java stubs/example/versionhost/VersionServer.java <port> <versionNumber> [versionName]
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = start(port, Integer.parseInt(args[1]), args.length > 2 ? args[2] : args[1]);
        System.out.println("Version service on http://127.0.0.1:" + server.getAddress().getPort()
                + "/VersionService.svc/currentgoogleplayversion");
    }
}
