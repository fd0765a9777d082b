package configserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the remote ad-config server, which can't be had here: serves one JSON file at
 * /.json over HTTPS on localhost (HEAD answers 200, GET the file's bytes, any other path 404),
 * with the key of the JVM's javax.net.ssl.keyStore.
 */
public class ConfigServer {
    public static HttpsServer start(int port, Path file) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/.json");
            boolean get = found && exchange.getRequestMethod().equals("GET");
            byte[] body = get ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, get ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpsServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("serving " + args[1] + " at https://localhost:" + server.getAddress().getPort() + "/.json");
    }
}
