// Stands in for the BD-Live server: answers POST /BDLiveServices/service.asmx/FeatureData, keeps each
// request it was sent (headers and body), and replies with a statusCode element computed from the
// request: id 0 "Success" for a FeatureData api request carrying the player headers, else id 1 "Error".
package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BdLiveServer {
    public static final String PATH = "/BDLiveServices/service.asmx/FeatureData";

    /** A request the server received. Header names are lower case. */
    public static class Request {
        public final Map<String, String> headers;
        public final String body;

        Request(Map<String, String> headers, String body) {
            this.headers = headers;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<Request>();

    public BdLiveServer(String address, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public void close() {
        server.stop(0);
    }

    /** Waits until at least count requests arrived; returns all so far. */
    public synchronized List<Request> awaitRequests(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (requests.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return new ArrayList<Request>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            body.write(buf, 0, n);
        }
        Request request = new Request(headers, body.toString("UTF-8"));
        boolean ok = "POST".equals(exchange.getRequestMethod())
                && request.body.startsWith("xmlString=")
                && request.body.contains("<api type=\"FeatureData\"")
                && headers.containsKey("disc-id") && headers.containsKey("player-id");
        String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<api type=\"FeatureData\" typeId=\"50\" messageType=\"Response\">"
                + (ok ? "<statusCode id=\"0\" type=\"Success\">Success</statusCode>"
                      : "<statusCode id=\"1\" type=\"Error\">Invalid request</statusCode>")
                + "</api>";
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
        synchronized (this) {
            requests.add(request);
            notifyAll();
        }
    }
}
