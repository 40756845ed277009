/*
 * Stand-in for the rate web service (not the real service): a small HTTP server on 127.0.0.1
 * that answers the app's query "...?s=<REF><SYM>=x&f=l1" with the number of SYM per 1 REF,
 * computed from its own table of units per US dollar. An unknown currency gets an error.
 */
package ratestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RateServer {
    private final Map<String, Double> mPerDollar = new HashMap<String, Double>();
    private final HttpServer mServer;

    public RateServer() throws IOException {
        String[] table = {"USD", "1", "EUR", "0.92", "GBP", "0.79", "JPY", "150", "CNY", "7.2", "HKD", "7.8",
                "INR", "83", "TWD", "32", "CHF", "0.88", "CAD", "1.36", "AUD", "1.52", "MXN", "17"};
        for (int i = 0; i < table.length; i += 2) mPerDollar.put(table[i], Double.valueOf(table[i + 1]));
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::answer);
        mServer.start();
    }

    /** The host to put in the app's "rate_host" setting. */
    public String host() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Changes or adds a currency of the table: units of it per US dollar. */
    public void setRate(String symbol, double perDollar) {
        mPerDollar.put(symbol, perDollar);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String pair = "";
        for (String part : query == null ? new String[0] : query.split("&")) {
            if (part.startsWith("s=")) pair = part.substring(2).replace("=x", "");
        }
        Double ref = pair.length() == 6 ? mPerDollar.get(pair.substring(0, 3)) : null;
        Double sym = pair.length() == 6 ? mPerDollar.get(pair.substring(3)) : null;
        int status = ref != null && sym != null ? 200 : 404;
        byte[] body = (status == 200 ? String.valueOf(sym / ref) : "unknown currency " + pair).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
