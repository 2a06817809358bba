/* Stand-in for the ixridor MRAID ad server (base URL in the system property ixridor.ad.url):
 * POST adx/mobile/api/ with the SDK's JSON request answers the contract of a known master_tag_id,
 * {impression_url, ad:{type, refresh_interval, tag_data:{type, src}}}, its creative sized by the
 * request's size and its impression URL naming the tag, publisher id and size; an unknown master tag
 * gets HTTP 500. GET impression/... records a hit. Contract bodies and impression hits are kept. */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServer {
    static final Map<Integer, String> ADS = new HashMap<>();

    static {
        ADS.put(4001, "Telritia: new films every week");
        ADS.put(4002, "Telritia Premium: first month free");
    }

    private final HttpServer server;
    private final List<String> contracts = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> impressions = Collections.synchronizedList(new ArrayList<String>());

    private AdServer(HttpServer server) {
        this.server = server;
    }

    public static AdServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final AdServer stub = new AdServer(http);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        http.start();
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The JSON bodies of the contract requests received, oldest first. */
    public List<String> contracts() {
        return contracts;
    }

    /** The impression URLs hit (path and query), oldest first. */
    public List<String> impressions() {
        return impressions;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 404;
        String body = "";
        if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/adx/mobile/api/")) {
            String request = read(exchange.getRequestBody());
            contracts.add(request);
            try {
                body = contract(new JSONObject(request));
                status = body != null ? 200 : 500;
            } catch (Exception e) {
                status = 400;
            }
            if (body == null) body = "unknown master tag";
        } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/impression/")) {
            impressions.add(exchange.getRequestURI().toString());
            status = 200;
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", status == 200 && bytes.length > 0 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The contract JSON for the request, or null for an unknown master tag. */
    private String contract(JSONObject request) throws Exception {
        int tag = request.optInt("master_tag_id");
        String text = ADS.get(tag);
        if (text == null) return null;
        JSONObject size = request.optJSONObject("size");
        int width = size != null ? size.optInt("width") : 0;
        int height = size != null ? size.optInt("height") : 0;
        Object publisher = request.opt("publisher_id");
        String src = String.format("<div style=\"width:%s;height:%s;background:#1565c0;color:#fff;font:16px sans-serif\">%s</div>",
                width > 1 ? width + "px" : "100%", height > 1 ? height + "px" : "100%", text);
        String impression = url() + "impression/" + tag + "?publisher=" + (publisher == null || publisher == JSONObject.NULL ? "" : publisher)
                + "&size=" + width + "x" + height;
        return new JSONObject().put("impression_url", impression).put("ad", new JSONObject().put("type", "html")
                .put("refresh_interval", 0).put("tag_data", new JSONObject().put("type", "html").put("src", src))).toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toString("UTF-8");
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }
}
