// Stand-in for the library's strategy server and for MoPub's ad and tracker servers, on 127.0.0.1:
// /adunion/slot/getSrcPrio serves stubs/strategy.json, /m/ad?id=X a native ad made for X, and
// /imp and /clk keep each hit in hits.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {
    public HttpServer http;
    public final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    /** The running number of the ads served. */
    public final AtomicInteger ads = new AtomicInteger();

    /** Starts on 127.0.0.1 at port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/adunion/slot/getSrcPrio", ex -> answer(ex, 200, Files.readString(Paths.get("stubs/strategy.json"))));
        http.createContext("/m/ad", ex -> answer(ex, 200, ad(ex)));
        http.createContext("/imp", this::hit);
        http.createContext("/clk", this::hit);
        http.start();
        return http.getAddress().getPort();
    }

    private String ad(HttpExchange ex) {
        String id = URLDecoder.decode(ex.getRequestURI().getRawQuery().replaceFirst("^id=", ""), StandardCharsets.UTF_8);
        int n = ads.incrementAndGet();
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        return "{\"title\": \"Ad " + n + " for " + id + "\", \"text\": \"Text of ad " + n + "\","
                + " \"ctatext\": \"Install\", \"starrating\": " + (3 + n % 3) + ","
                + " \"iconimage\": \"" + host + "/icon/" + n + ".png\", \"mainimage\": \"" + host + "/main/" + n + ".png\","
                + " \"clk\": \"" + host + "/landing?ad=" + n + "\", \"imptracker\": [\"" + host + "/imp?ad=" + n + "\"],"
                + " \"clktracker\": \"" + host + "/clk?ad=" + n + "\"}";
    }

    private void hit(HttpExchange ex) throws IOException {
        hits.add(ex.getRequestURI().toString());
        answer(ex, 200, "");
    }

    /** Sends status with body; tests use it for the error answers of their own contexts. */
    public static void answer(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        http.stop(0);
    }
}
