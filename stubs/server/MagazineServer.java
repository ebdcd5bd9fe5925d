package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the publisher's magazine server, which can't be had here. It serves the app's
 * protocol from a data folder: issues.tsv lists the issues (a header line, then one tab-separated
 * line an issue with the columns of the answer's "data" rows), and each issue's "link" names its
 * PDF file in the folder. Every answer is computed from that list, read anew on each call.
 *
 * Start: java -cp target/classes server.MagazineServer PORT DATA_FOLDER
 */
public class MagazineServer {
    // The app's R.string.token and request_for_* words.
    static final String TOKEN = "reader-token";
    static final String REQUEST_FOR_ALL = "all";
    static final String REQUEST_FOR_LATEST = "latest";
    static final String REQUEST_FOR_GCM = "gcm";
    // The columns of issues.tsv, as the answer's rows name them; id and is_active are numbers.
    private static final String[] COLUMNS = {"id", "name", "extension", "description", "link",
            "uploaded_at", "updated_at", "is_active"};

    private final File folder;
    private final HttpServer http;
    /** Device id to push key, as the app signed up. */
    public final Map<String, String> signUps = new ConcurrentHashMap<String, String>();

    public MagazineServer(int port, File folder) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/api/magazine", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                drain(exchange.getRequestBody());
                byte[] body = answer(query(exchange.getRequestURI().getRawQuery())).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                drain(exchange.getRequestBody());
                File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.sendResponseHeaders(200, file.length());
                OutputStream out = exchange.getResponseBody();
                InputStream in = new FileInputStream(file);
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                exchange.close();
            }
        });
        http.start();
        System.out.println("Magazine server on http://localhost:" + port + "/, issues from " + folder);
    }

    public void stop() {
        http.stop(0);
    }

    String answer(Map<String, String> query) throws IOException {
        if (!TOKEN.equals(query.get("token"))) {
            return error("Invalid token");
        }
        String requestFor = query.get("request-for");
        if (REQUEST_FOR_GCM.equals(requestFor)) {
            signUps.put(query.get("imei"), query.get("gcm_key"));
            System.out.println("Sign-up recorded: device " + query.get("imei") + ", key " + query.get("gcm_key"));
            return "{\"status\":\"ok\",\"message\":\"Device registered\"}";
        }
        List<String[]> issues = issues();
        List<String[]> data = new ArrayList<String[]>();
        if (REQUEST_FOR_ALL.equals(requestFor)) {
            int after = query.containsKey("id") ? Integer.parseInt(query.get("id")) : Integer.MIN_VALUE;
            for (String[] issue : issues) {
                if (Integer.parseInt(issue[0]) > after) {
                    data.add(issue);
                }
            }
        } else if (REQUEST_FOR_LATEST.equals(requestFor)) {
            for (String[] issue : issues) {
                if (data.isEmpty() || Integer.parseInt(issue[0]) > Integer.parseInt(data.get(0)[0])) {
                    data.clear();
                    data.add(issue);
                }
            }
        } else {
            return error("Unknown request: " + requestFor);
        }
        StringBuilder json = new StringBuilder("{\"status\":\"ok\",\"count\":" + data.size() + ",\"data\":[");
        for (int i = 0; i < data.size(); i++) {
            json.append(i > 0 ? ",{" : "{");
            for (int c = 0; c < COLUMNS.length; c++) {
                json.append(c > 0 ? "," : "").append(quote(COLUMNS[c])).append(':');
                json.append(c == 0 || c == COLUMNS.length - 1 ? data.get(i)[c] : quote(data.get(i)[c]));
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }

    // The lines of issues.tsv after its header, each split into the COLUMNS.
    private List<String[]> issues() throws IOException {
        List<String[]> issues = new ArrayList<String[]>();
        BufferedReader reader = new BufferedReader(new FileReader(new File(folder, "issues.tsv")));
        reader.readLine();
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.trim().length() > 0) {
                issues.add(line.split("\t", -1));
            }
        }
        reader.close();
        return issues;
    }

    private static String error(String message) {
        return "{\"status\":\"error\",\"message\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char ch : text.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                quoted.append('\\').append(ch);
            } else if (ch < 0x20) {
                quoted.append(String.format("\\u%04x", (int) ch));
            } else {
                quoted.append(ch);
            }
        }
        return quoted.append('"').toString();
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void drain(InputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        while (in.read(buffer) > 0) {
        }
        in.close();
    }

    public static void main(String[] args) throws IOException {
        new MagazineServer(Integer.parseInt(args[0]), new File(args[1]));
    }
}
