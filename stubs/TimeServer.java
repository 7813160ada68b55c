/*
 * Stand-in for the game's time server, which can't be reached here. Run as
 * `java stubs/TimeServer.java PORT`; on the loopback address it answers
 * GET /A8TD4ZZ453/gettime.php with the current time in whole seconds since 1970 as the whole body.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class TimeServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/A8TD4ZZ453/gettime.php", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = Long.toString(System.currentTimeMillis() / 1000).getBytes("US-ASCII");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        System.out.println("TimeServer on http://127.0.0.1:" + args[0] + "/A8TD4ZZ453/gettime.php");
    }
}
