/*
 * STAND-IN, for local runs and tests only. This program stands in for the servers the app talks to,
 * none of which exists here:
 *   - the version server   https://app.vendor.example:24002/appVersion/version.json
 *   - the site server      https://server.example:24002  (/access/workerinfo, /access/unuseduser,
 *                          /app/search_notice, /app/view_notice, /app/sendsignal)
 *   - the identity-verification (sign-in) page  https://comm.server.example/kcb_mod_service/kcb_mobile.aspx
 *                          (a plain two-step form, not the real service)
 *   - the location server  rtls.server.example:24001 (TCP, one AES-encrypted line per report)
 * It listens on 127.0.0.1 only; the app's host names are pointed here with -Djdk.net.hosts.file=stubs/hosts,
 * and the certificate is trusted with -Djavax.net.ssl.trustStore=stubs/servers/standin.p12 (password standin).
 *
 * Answers are computed from the data file (stubs/servers/standin-data.txt) and the request. State that the
 * requests create (fcm tokens, unused-user records, signals, location reports) is kept in memory only.
 * Every request and its answer is printed on stdout.
 *
 * Run from the project directory (plain JDK 17, source-file mode):
 *   java stubs/servers/StandInServers.java [--version=X] [--data=FILE] [--keystore=FILE]
 * --version=X overrides the data file's version. It runs until killed.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServers {

    static final int SITE_PORT = 24002;      // server.example, app.vendor.example
    static final int IDENTITY_PORT = 443;    // comm.server.example
    static final int RTLS_PORT = 24001;      // rtls.server.example
    static final String KEYSTORE_PASSWORD = "standin";

    static final String IDENTITY_FORM_PATH = "/kcb_mod_service/kcb_mobile.aspx";
    static final String IDENTITY_RESULT_PATH = "/kcb_mod_service/kcb_result.aspx";
    static final String CODE_VERIFIED = "B000";
    static final String CODE_NOT_VERIFIED = "B123";

    static final PrintStream out =
            new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

    // ---- data ----

    static final class Worker {
        final String id, phone, sDate, eDate, name;
        String fcm = "";                       // last fcm token sent with this worker's phone
        Worker(String id, String phone, String sDate, String eDate, String name) {
            this.id = id; this.phone = phone; this.sDate = sDate; this.eDate = eDate; this.name = name;
        }
    }

    static final class Notice {
        final String id, regis, end, type, writer, title, content;
        Notice(String id, String regis, String end, String type, String writer, String title, String content) {
            this.id = id; this.regis = regis; this.end = end; this.type = type;
            this.writer = writer; this.title = title; this.content = content;
        }
    }

    static String version;
    static String aesKey;
    static final List<Worker> workers = new ArrayList<>();
    static final List<Notice> notices = new ArrayList<>();   // newest first after loading

    // ---- in-memory state from requests ----

    static final List<String[]> unusedUsers = new ArrayList<>();   // {workid, installDate}
    static final List<String[]> signals = new ArrayList<>();       // {workerid, type, lat, lon, phone}
    static final List<String> rtlsReports = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        String versionOverride = null;
        String dataFile = null, keystoreFile = null;
        for (String a : args) {
            if (a.startsWith("--version=")) versionOverride = a.substring("--version=".length());
            else if (a.startsWith("--data=")) dataFile = a.substring("--data=".length());
            else if (a.startsWith("--keystore=")) keystoreFile = a.substring("--keystore=".length());
            else throw new IllegalArgumentException("unknown argument: " + a
                    + " (use --version=X, --data=FILE, --keystore=FILE)");
        }
        Path data = locate(dataFile, "standin-data.txt");
        Path keystore = locate(keystoreFile, "standin.p12");
        loadData(data);
        if (versionOverride != null) {
            out.println("version " + version + " from the data file overridden by --version=" + versionOverride);
            version = versionOverride;
        }
        out.println("data " + data + ": version " + version + ", " + workers.size() + " workers, "
                + notices.size() + " notices");

        SSLContext ssl = sslContext(keystore);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        ExecutorService pool = Executors.newCachedThreadPool();

        HttpsServer site = HttpsServer.create(new InetSocketAddress(loopback, SITE_PORT), 50);
        site.setHttpsConfigurator(new HttpsConfigurator(ssl));
        site.createContext("/", ex -> handle(ex, "site", StandInServers::site));
        site.setExecutor(pool);

        HttpsServer identity = HttpsServer.create(new InetSocketAddress(loopback, IDENTITY_PORT), 50);
        identity.setHttpsConfigurator(new HttpsConfigurator(ssl));
        identity.createContext("/", ex -> handle(ex, "identity", StandInServers::identity));
        identity.setExecutor(pool);

        ServerSocket rtls = new ServerSocket();
        rtls.setReuseAddress(true);
        rtls.bind(new InetSocketAddress(loopback, RTLS_PORT), 50);

        site.start();
        out.println("listening on https://127.0.0.1:" + SITE_PORT + " (server.example, app.vendor.example)");
        identity.start();
        out.println("listening on https://127.0.0.1:" + IDENTITY_PORT + " (comm.server.example)");
        Thread rtlsThread = new Thread(() -> acceptRtls(rtls, pool), "rtls-accept");
        rtlsThread.start();
        out.println("listening on tcp 127.0.0.1:" + RTLS_PORT + " (rtls.server.example)");
        out.println("stand-in servers ready");
    }

    /** The given file, or the file of that name beside this program (stubs/servers/ from the project
     *  directory), or in the current directory. */
    static Path locate(String given, String name) {
        if (given != null) return Path.of(given);
        for (Path p : List.of(Path.of("stubs", "servers", name), Path.of(name))) {
            if (Files.isRegularFile(p)) return p;
        }
        throw new IllegalStateException("cannot find " + name + " (looked in stubs/servers/ and .)");
    }

    static void loadData(Path file) throws IOException {
        int lineNo = 0;
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            lineNo++;
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int eq = line.indexOf('=');
            if (eq < 0) throw new IllegalArgumentException(file + ":" + lineNo + ": no '=' in: " + raw);
            String key = line.substring(0, eq).strip();
            String value = line.substring(eq + 1).strip();
            switch (key) {
                case "version" -> version = value;
                case "aes.key" -> aesKey = value;
                case "worker" -> {
                    String[] f = fields(value, 5, file, lineNo);
                    workers.add(new Worker(f[0], f[1], f[2], f[3], f[4]));
                }
                case "notice" -> {
                    String[] f = fields(value, 7, file, lineNo);
                    notices.add(new Notice(f[0], f[1], f[2], f[3], f[4], unescape(f[5]), unescape(f[6])));
                }
                default -> throw new IllegalArgumentException(file + ":" + lineNo + ": unknown key " + key);
            }
        }
        if (version == null) throw new IllegalArgumentException(file + ": no version=");
        if (aesKey == null) throw new IllegalArgumentException(file + ": no aes.key=");
        // Newest first: by registration time, then by numeric id (both descending).
        notices.sort(Comparator.comparing((Notice n) -> n.regis)
                .thenComparing(n -> n.id, StandInServers::compareIds).reversed());
    }

    static int compareIds(String a, String b) {
        try {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /** Splits on '|' into exactly n trimmed fields; the last field keeps any further '|'. */
    static String[] fields(String value, int n, Path file, int lineNo) {
        String[] f = value.split("\\|", n);
        if (f.length != n) {
            throw new IllegalArgumentException(file + ":" + lineNo + ": expected " + n + " fields, got " + f.length);
        }
        for (int i = 0; i < n; i++) f[i] = f[i].strip();
        return f;
    }

    /** \n -> line break, \\ -> backslash (as written in the data file). */
    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char d = s.charAt(++i);
                if (d == 'n') b.append('\n');
                else if (d == '\\') b.append('\\');
                else b.append(c).append(d);
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    static SSLContext sslContext(Path keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- HTTP plumbing ----

    record Answer(int status, String contentType, String body, String summary) {
        static Answer json(String body) { return new Answer(200, "application/json; charset=utf-8", body, body); }
        static Answer html(String body, String summary) {
            return new Answer(200, "text/html; charset=utf-8", body, summary);
        }
        static Answer status(int status, String text) {
            return new Answer(status, "text/plain; charset=utf-8", status + " " + text + "\n", status + " " + text);
        }
    }

    interface Handler {
        Answer answer(String method, String path, Map<String, String> form);
    }

    static void handle(HttpExchange ex, String server, Handler handler) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        Answer answer;
        Map<String, String> form = new LinkedHashMap<>();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) form.putAll(parseForm(query));
            if (body.length > 0) form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            answer = handler.answer(method, path, form);
        } catch (IllegalArgumentException e) {
            answer = Answer.status(400, "bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            answer = Answer.status(500, "error: " + e);
        }
        out.println(server + " " + method + " " + path + " (Host " + host + ") " + form + " -> " + answer.summary());
        byte[] bytes = answer.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer.contentType());
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(answer.status(), bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** application/x-www-form-urlencoded -> ordered map (last value of a repeated name wins). */
    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- version server and site server (port 24002) ----

    static Answer site(String method, String path, Map<String, String> form) {
        switch (path) {
            case "/appVersion/version.json":
                if (!method.equals("GET")) return Answer.status(405, "method not allowed");
                return Answer.json(new Json().put("android", version).end());
            case "/access/workerinfo":
            case "/access/unuseduser":
            case "/app/search_notice":
            case "/app/view_notice":
            case "/app/sendsignal":
                if (!method.equals("POST")) return Answer.status(405, "method not allowed");
                break;
            default:
                return Answer.status(404, "not found");
        }
        return switch (path) {
            case "/access/workerinfo" -> workerInfo(form);
            case "/access/unuseduser" -> unusedUser(form);
            case "/app/search_notice" -> searchNotice(form);
            case "/app/view_notice" -> viewNotice(form);
            default -> sendSignal(form);
        };
    }

    static Answer workerInfo(Map<String, String> form) {
        String tel = form.getOrDefault("tel", "").strip();
        String fcm = form.getOrDefault("fcm", "");
        synchronized (workers) {
            for (Worker w : workers) {
                if (w.phone.equals(tel)) {
                    String before = w.fcm;
                    w.fcm = fcm;
                    out.println("fcm token of " + w.id + ": '" + fcm + "'"
                            + (before.isEmpty() ? " (first)" : before.equals(fcm) ? " (unchanged)" : " (replaced '" + before + "')"));
                    return Answer.json(new Json().put("result", "ok").put("worker_id", w.id)
                            .put("sDate", w.sDate).put("eDate", w.eDate).end());
                }
            }
        }
        return Answer.json(new Json().put("result", "fail").put("message", "no worker with phone " + tel).end());
    }

    static Answer unusedUser(Map<String, String> form) {
        String workid = form.getOrDefault("workid", "");
        String installDate = form.getOrDefault("installDate", "");
        if (workid.isEmpty()) return Answer.json(new Json().put("result", "fail").put("message", "no workid").end());
        boolean known;
        synchronized (workers) {
            known = workers.stream().anyMatch(w -> w.id.equals(workid));
        }
        int count;
        synchronized (unusedUsers) {
            unusedUsers.add(new String[] {workid, installDate});
            count = unusedUsers.size();
        }
        // Deliberately no worker_id/sDate/eDate keys here: the app reads those from any answer that
        // arrives while it waits for /access/workerinfo.
        return Answer.json(new Json().put("result", "ok").put("workid", workid).put("installDate", installDate)
                .put("known", known).put("count", count).end());
    }

    static Answer searchNotice(Map<String, String> form) {
        String date = form.getOrDefault("date", "").strip();
        int start = intParam(form, "startlist", 0);
        int count = intParam(form, "endlist", 10);
        List<Notice> matching = new ArrayList<>();
        for (Notice n : notices) {
            if (date.isEmpty() || n.regis.startsWith(date)) matching.add(n);
        }
        StringBuilder list = new StringBuilder("[");
        List<String> ids = new ArrayList<>();
        for (int i = Math.max(0, start); i < matching.size() && i < (long) Math.max(0, start) + Math.max(0, count); i++) {
            Notice n = matching.get(i);
            if (ids.size() > 0) list.append(',');
            list.append(new Json().put("nId", n.id).put("nTitle", n.title).put("nContent", n.content)
                    .put("uName", n.writer).put("nRegis", n.regis).put("end", n.end)
                    .put("nType", n.type.equals("1") ? "1" : "0").end());
            ids.add(n.id);
        }
        list.append(']');
        String body = new Json().raw("list", list.toString()).end();
        return new Answer(200, "application/json; charset=utf-8", body,
                "notices " + ids + " (" + matching.size() + " match date '" + date + "') " + body);
    }

    static Answer viewNotice(Map<String, String> form) {
        String nid = form.getOrDefault("nid", "").strip();
        for (Notice n : notices) {
            if (n.id.equals(nid)) {
                String item = new Json().put("nContent", n.content).put("uName", n.writer).put("nRegis", n.regis).end();
                return Answer.json(new Json().raw("list", "[" + item + "]").end());
            }
        }
        return Answer.json(new Json().raw("list", "[]").end());
    }

    static Answer sendSignal(Map<String, String> form) {
        String[] s = {form.getOrDefault("workerid", ""), form.getOrDefault("type", ""),
                form.getOrDefault("lat", ""), form.getOrDefault("lon", ""), form.getOrDefault("phone", "")};
        synchronized (workers) {
            if (workers.stream().noneMatch(w -> w.id.equals(s[0]))) return Answer.status(404, "no worker " + s[0]);
        }
        int count;
        long forWorker;
        synchronized (signals) {
            signals.add(s);
            count = signals.size();
            forWorker = signals.stream().filter(x -> x[0].equals(s[0])).count();
        }
        out.println("signal #" + count + ": worker " + s[0] + " type " + s[1] + " at " + s[2] + "," + s[3]
                + " phone " + s[4] + " (" + forWorker + " from this worker)");
        return Answer.json(new Json().put("result", "ok").put("count", count).put("type", s[1]).end());
    }

    static int intParam(Map<String, String> form, String name, int dflt) {
        String v = form.get(name);
        if (v == null || v.isBlank()) return dflt;
        try {
            return Integer.parseInt(v.strip());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name + " is not a number: " + v);
        }
    }

    /** Hand-written JSON object builder with proper string escaping. */
    static final class Json {
        private final StringBuilder b = new StringBuilder("{");
        private boolean first = true;
        private Json key(String k) {
            if (!first) b.append(',');
            first = false;
            quote(b, k);
            b.append(':');
            return this;
        }
        Json put(String k, String v) { key(k); quote(b, v); return this; }
        Json put(String k, int v) { key(k); b.append(v); return this; }
        Json put(String k, boolean v) { key(k); b.append(v); return this; }
        Json raw(String k, String json) { key(k); b.append(json); return this; }
        String end() { return b.toString() + "}"; }

        static void quote(StringBuilder b, String s) {
            b.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"' -> b.append("\\\"");
                    case '\\' -> b.append("\\\\");
                    case '\n' -> b.append("\\n");
                    case '\r' -> b.append("\\r");
                    case '\t' -> b.append("\\t");
                    case '\b' -> b.append("\\b");
                    case '\f' -> b.append("\\f");
                    default -> {
                        if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
                        else b.append(c);
                    }
                }
            }
            b.append('"');
        }
    }

    // ---- identity-verification stand-in (port 443) ----
    //
    // POST (or GET) kcb_mobile.aspx without name/phone  -> form page, no r_result_cd
    // POST kcb_mobile.aspx with name and/or phone       -> result page 1: hidden r_result_cd, r_name,
    //                                                      r_tel_no in a form that submits itself on load
    //                                                      to kcb_result.aspx
    // POST kcb_result.aspx                              -> result page 2 with the same hidden inputs
    // The app acts on the second page that carries r_result_cd.

    static Answer identity(String method, String path, Map<String, String> form) {
        if (!path.equals(IDENTITY_FORM_PATH) && !path.equals(IDENTITY_RESULT_PATH)) return Answer.status(404, "not found");
        if (!method.equals("GET") && !method.equals("POST")) return Answer.status(405, "method not allowed");
        if (path.equals(IDENTITY_FORM_PATH)) {
            if (!form.containsKey("name") && !form.containsKey("phone")) return identityForm(form);
            String name = form.getOrDefault("name", "").strip();
            String phone = form.getOrDefault("phone", "").strip();
            // Any non-empty name together with any non-empty phone gives the verified code here,
            // and nothing is looked up. A real identity-verification service checks the person
            // before it answers, so a verified result from this program proves nothing about who
            // entered the details.
            String code = name.isEmpty() || phone.isEmpty() ? CODE_NOT_VERIFIED : CODE_VERIFIED;
            return identityResult(1, code, name, phone);
        }
        String name = form.getOrDefault("r_name", "").strip();
        String phone = form.getOrDefault("r_tel_no", "").strip();
        String code = form.getOrDefault("r_result_cd", "").strip();
        if (code.isEmpty()) code = name.isEmpty() || phone.isEmpty() ? CODE_NOT_VERIFIED : CODE_VERIFIED;
        return identityResult(2, code, name, phone);
    }

    static Answer identityForm(Map<String, String> form) {
        StringBuilder hidden = new StringBuilder();
        for (String k : List.of("h_Sys_Cd", "h_Connect_Pw", "h_key_Val")) {
            if (form.containsKey(k)) hidden.append(hiddenInput(k, form.get(k)));
        }
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>Identity verification (stand-in)</title></head>\n<body>\n"
                + "<h1>Identity verification</h1>\n<p>Local stand-in: enter your name and mobile number.</p>\n"
                + "<form id=\"verifyForm\" method=\"post\" action=\"" + IDENTITY_FORM_PATH + "\">\n"
                + hidden
                + "<p><label>Name <input type=\"text\" name=\"name\" value=\"\"></label></p>\n"
                + "<p><label>Mobile number <input type=\"tel\" name=\"phone\" value=\"\"></label></p>\n"
                + "<p><button type=\"submit\">Verify</button></p>\n</form>\n</body></html>\n";
        return Answer.html(page, "form page (inputs name, phone; posts to " + IDENTITY_FORM_PATH + "; no r_result_cd)");
    }

    static Answer identityResult(int pageNo, String code, String name, String phone) {
        boolean ok = code.equals(CODE_VERIFIED);
        String inputs = hiddenInput("r_result_cd", code) + hiddenInput("r_name", name) + hiddenInput("r_tel_no", phone);
        String head = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>Identity verification result (stand-in)</title></head>\n";
        String page;
        if (pageNo == 1) {
            page = head + "<body onload=\"document.getElementById('resultForm').submit();\">\n"
                    + "<p>Sending the result...</p>\n"
                    + "<form id=\"resultForm\" method=\"post\" action=\"" + IDENTITY_RESULT_PATH + "\">\n"
                    + inputs
                    + "<noscript><button type=\"submit\">Continue</button></noscript>\n</form>\n</body></html>\n";
        } else {
            page = head + "<body>\n<h1>" + (ok ? "Verified" : "Not verified") + "</h1>\n"
                    + "<p>Result code " + html(code) + "</p>\n"
                    + "<form id=\"resultForm\">\n" + inputs + "</form>\n</body></html>\n";
        }
        String summary = "result page " + pageNo + " r_result_cd=" + code + " r_name=" + name + " r_tel_no=" + phone
                + (pageNo == 1 ? " (auto-submits to " + IDENTITY_RESULT_PATH + ")" : "");
        return Answer.html(page, summary);
    }

    static String hiddenInput(String name, String value) {
        return "<input type=\"hidden\" name=\"" + html(name) + "\" value=\"" + html(value) + "\">\n";
    }

    static String html(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&' -> b.append("&amp;");
                case '<' -> b.append("&lt;");
                case '>' -> b.append("&gt;");
                case '"' -> b.append("&quot;");
                case '\'' -> b.append("&#39;");
                default -> b.append(c);
            }
        }
        return b.toString();
    }

    // ---- location server (TCP port 24001) ----

    static void acceptRtls(ServerSocket server, ExecutorService pool) {
        while (true) {
            try {
                Socket s = server.accept();
                pool.execute(() -> rtlsConnection(s));
            } catch (IOException e) {
                out.println("rtls accept failed: " + e);
            }
        }
    }

    static void rtlsConnection(Socket s) {
        try (s) {
            s.setSoTimeout(15000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            String from = s.getRemoteSocketAddress().toString();
            char reply;
            if (line == null) {
                out.println("rtls " + from + ": connection closed without a line");
                return;
            }
            line = line.strip();
            String plain = null, how;
            try {
                plain = decrypt(line);
                how = "decrypted";
            } catch (Exception e) {
                how = "not decryptable (" + e.getClass().getSimpleName() + ")";
                // The app sends the text unencrypted on old Android versions.
                if (line.split(",", -1).length == 5) {
                    plain = line;
                    how = "plain text";
                }
            }
            String[] f = plain == null ? new String[0] : plain.split(",", -1);
            if (f.length == 5) {
                int n;
                synchronized (rtlsReports) {
                    rtlsReports.add(plain);
                    n = rtlsReports.size();
                }
                reply = '1';
                out.println("rtls report: " + plain + " (" + how + "; userid " + f[0] + ", lat " + f[1] + ", lon "
                        + f[2] + ", step " + f[3] + ", num " + f[4] + "; report #" + n + ") -> answered '1'");
            } else {
                reply = '0';
                out.println("rtls bad report: " + line + " (" + how
                        + (plain != null ? ", text '" + plain + "' has " + f.length + " fields, not 5" : "")
                        + ") -> answered '0'");
            }
            OutputStream os = s.getOutputStream();
            os.write(reply);
            os.flush();
        } catch (IOException e) {
            out.println("rtls connection failed: " + e);
        }
    }

    /** Reverses the app's AES256.encrypt: hex text, AES/CBC/PKCS5Padding, the 32-character key, zero IV. */
    static String decrypt(String hex) throws Exception {
        if (hex.isEmpty() || hex.length() % 2 != 0) throw new IllegalArgumentException("not hex");
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("not hex");
            data[i] = (byte) (hi << 4 | lo);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(new byte[16]));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
