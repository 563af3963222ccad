/*
 * A stand-in for the portal server, which cannot be had here. It answers the app's form POSTs
 * at https://www.telecom-portal.example/adminapi/index.php from the data in portal-data.txt and
 * keeps the entries it records in memory. Start it alone with `java stubs/PortalStub.java` from
 * the project's root (as root, for port 443); the tests start it themselves.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PortalStub {
    public static final String PATH = "/adminapi/index.php";
    private static final String DIR = "stubs/";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    // Records by kind (checker, gate, distributor), each the fields after the kind.
    private final Map<String, List<String[]>> data = new HashMap<>();
    // Recorded entries: checker_id, ent_id, dd_name, entry_time.
    private final List<String[]> entries = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Portal stand-in at https://www.telecom-portal.example" + PATH + " (127.0.0.1:443)");
    }

    public static PortalStub start() throws IOException, GeneralSecurityException {
        return new PortalStub();
    }

    private PortalStub() throws IOException, GeneralSecurityException {
        for (String line : Files.readAllLines(Paths.get(DIR + "portal-data.txt"))) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] fields = line.split("\\|");
                this.data.computeIfAbsent(fields[0], k -> new ArrayList<>())
                        .add(Arrays.copyOfRange(fields, 1, fields.length));
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "certs/portal.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        this.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        this.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        this.server.createContext(PATH, this::handle);
        this.server.start();
    }

    public synchronized List<String[]> entries() {
        return new ArrayList<>(this.entries);
    }

    public void stop() {
        this.server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] answer = answer(form).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized String answer(Map<String, String> form) {
        switch (form.getOrDefault("method", "")) {
            case "loginGateKeeper": {
                String[] checker = find("checker", 1, form.get("email"));
                if (checker == null || !checker[2].equals(form.get("password"))) {
                    return error("Invalid email or password");
                }
                return "{\"status\":\"success\",\"message\":\"Login successful\",\"package\":{"
                        + fields("id", checker[0], "name", checker[3], "email", checker[1], "phone", checker[4]) + "}}";
            }
            case "getEnrtyList": {
                List<String> gates = new ArrayList<>();
                for (String[] gate : this.data.getOrDefault("gate", List.of())) {
                    gates.add("{" + fields("ent_id", gate[0], "title", gate[1]) + "}");
                }
                return "{\"status\":\"success\",\"message\":\"Gate list\",\"history\":[" + String.join(",", gates) + "]}";
            }
            case "entry": {
                String[] distributor = distributor(form.get("email_id"));
                if (distributor == null || find("gate", 0, form.get("ent_id")) == null) {
                    return error("Distributor or gate not found");
                }
                String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                this.entries.add(new String[]{form.get("checker_id"), form.get("ent_id"), distributor[1], time});
                return success("Entry recorded", distributor);
            }
            case "validateKit": {
                String[] distributor = distributor(form.get("email_id"));
                return distributor == null ? error("Kit not valid") : success("Kit valid", distributor);
            }
            case "entryHistory": {
                List<String> history = new ArrayList<>();
                for (String[] entry : this.entries) {
                    if (entry[0].equals(form.get("checker_id"))) {
                        history.add("{" + fields("dd_name", entry[2], "entry_time", entry[3]) + "}");
                    }
                }
                return "{\"status\":\"success\",\"message\":\"Entry history\",\"history\":[" + String.join(",", history) + "]}";
            }
            default:
                return error("Unknown method");
        }
    }

    private String[] find(String kind, int field, String value) {
        for (String[] record : this.data.getOrDefault(kind, List.of())) {
            if (record[field].equals(value)) {
                return record;
            }
        }
        return null;
    }

    // email_id is the Base64 of the distributor's email, as the QR payload holds it.
    private String[] distributor(String emailId) {
        try {
            return find("distributor", 0, new String(Base64.getMimeDecoder().decode(String.valueOf(emailId)), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String success(String message, String[] distributor) {
        return "{\"status\":\"success\"," + fields("message", message, "dd_name", distributor[1], "dd_phone", distributor[2]) + "}";
    }

    private static String error(String message) {
        return "{\"status\":\"error\"," + fields("message", message) + "}";
    }

    private static String fields(String... namesAndValues) {
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote(namesAndValues[i])).append(':').append(quote(namesAndValues[i + 1]));
        }
        return json.toString();
    }

    private static String quote(String value) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < ' ') {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }
}
