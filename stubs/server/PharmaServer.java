/*
 * Stand-in for the PharmaTool back-end (the sync service the app talks to). JDK only.
 *
 * It speaks the app's protocol for real: JSON over HTTP POST <base>/<Endpoint>, a login against
 * the SystemUser rows of its store, per-employee paged forward data, sync back into its store,
 * file info, file download, upload and delete, and a simple road snapping. Its tables live in
 * memory, seeded from a JSON data file (stubs/server/seed.json). It also answers plain GETs sent
 * to it as an HTTP proxy for hosts outside this machine with a generated one-colour PNG, so the
 * app's static-map request never leaves this machine; another port of this machine fails (502).
 *
 * Run:   java stubs/server/PharmaServer.java --port 8080 --data stubs/server/seed.json [--base /svc]
 * Tests: PharmaServer s = PharmaServer.start(0, Path.of("stubs/server/seed.json")); s.url(); s.stop();
 *
 * The data file: "tables" {Table: [rows]} with the app's table and column names; "meta" with "pk"
 * {Table: [key columns]}, "filter" {Table: ["Column in Source", ...]} (see visibleRows), "sync" and
 * "syncBack" (the GetTableNames lists); "passwords" {UserName: plain password}, hashed at load the
 * way the app hashes; "files" {"Uploads/...": {"png": "#RRGGBB"} or {"text": "..."}}. Values may
 * hold {day:N}, {monthStart:N}, {monthEnd:N}, {period:N} and {ServerUrl} (see fill).
 */
package com.caltabex.pharmatool.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public class PharmaServer {

    /** Rows per SyncForwardPaged page; a full page tells the app to ask for the next one. */
    public static final int PAGE_SIZE = 2500;
    private static final String DB_DATE = "yyyy-MM-dd HH:mm:ss";
    private static final String FILE_DATE = "dd-MM-yyyy HH:mm:ss";

    private final HttpServer http;
    private final ExecutorService executor;
    private final String host;
    private final String base;

    // store
    private final Map<String, Table> tables = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private List<String> syncList = new ArrayList<>();
    private List<String> syncBackList = new ArrayList<>();
    private final Map<String, List<String>> filters = new HashMap<>();

    // logins and sync sessions
    private final Map<String, Login> tokens = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();

    private static class Table {
        final List<String> pk = new ArrayList<>();
        final LinkedHashMap<String, Map<String, Object>> rows = new LinkedHashMap<>();
        int counter;
    }

    private static class StoredFile {
        byte[] data;
        long modified;

        StoredFile(byte[] data, long modified) {
            this.data = data;
            this.modified = modified;
        }
    }

    private static class Login {
        Object userId;
        Object employeeId;
    }

    private static class Session {
        Login login;
        Set<String> doctors, clinics, orgs;
    }

    private PharmaServer(String host, int port, String base) throws IOException {
        this.host = host;
        this.base = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "pharma-standin");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 picks a free port) with the store seeded from the given file. */
    public static PharmaServer start(int port, Path seed) throws IOException {
        return start("127.0.0.1", port, "/svc", seed);
    }

    public static PharmaServer start(String host, int port, String base, Path seed) throws IOException {
        PharmaServer server = new PharmaServer(host, port, base);
        server.load(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The service URL to give the app (MyApplication.syncURL): every endpoint is url() + "/Name". */
    public String url() {
        return serverUrl() + base;
    }

    /** The root the files are served from (ApplicationSetting.ServerUrl): serverUrl() + "/Uploads/...". */
    public String serverUrl() {
        return "http://" + host + ":" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** A copy of the rows the store holds for a table (empty when the table is unknown). */
    public synchronized List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> list = new ArrayList<>();
        Table t = tables.get(table);
        if (t != null)
            for (Map<String, Object> row : t.rows.values())
                list.add(new LinkedHashMap<>(row));
        return list;
    }

    /** Inserts or replaces a row of a table, as a sync back of an unchanged row would. */
    public synchronized void putRow(String table, Map<String, Object> row) {
        upsert(table(table, row), new LinkedHashMap<>(row));
    }

    /** The bytes of a stored file ("Uploads/..."), or null. */
    public synchronized byte[] file(String path) {
        StoredFile f = files.get(cleanPath(path));
        return f == null ? null : f.data.clone();
    }

    public static void main(String[] args) throws Exception {
        int port = 8080;
        String data = "stubs/server/seed.json";
        String base = "/svc";
        String host = "127.0.0.1";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--data": data = args[i + 1]; break;
                case "--base": base = args[i + 1]; break;
                case "--host": host = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        System.setProperty("java.awt.headless", "true");
        PharmaServer server = start(host, port, base, Path.of(data));
        System.out.println("PharmaTool stand-in back-end: service URL " + server.url() + ", files at " + server.serverUrl() + "/Uploads/");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ seed

    @SuppressWarnings("unchecked")
    private synchronized void load(String seedText) {
        Map<String, Object> seed = (Map<String, Object>) Json.parse(fill(seedText));
        Map<String, Object> meta = map(seed.get("meta"));
        Map<String, Object> pks = map(meta.get("pk"));
        for (Map.Entry<String, Object> e : map(meta.get("filter")).entrySet()) {
            List<String> rules = new ArrayList<>();
            for (Object o : (List<Object>) e.getValue())
                rules.add((String) o);
            filters.put(e.getKey(), rules);
        }
        syncList = strings(meta.get("sync"));
        syncBackList = strings(meta.get("syncBack"));

        for (Map.Entry<String, Object> e : map(seed.get("tables")).entrySet()) {
            Table t = new Table();
            if (pks.containsKey(e.getKey()))
                t.pk.addAll(strings(pks.get(e.getKey())));
            tables.put(e.getKey(), t);
            for (Object row : (List<Object>) e.getValue())
                upsert(t, normalise(map(row)));
        }
        for (String name : pks.keySet())
            if (!tables.containsKey(name)) {
                Table t = new Table();
                t.pk.addAll(strings(pks.get(name)));
                tables.put(name, t);
            }

        // plain passwords become the hash the app checks: sha256_hex(pwd + "." + lower(key) + ".1000")
        Map<String, Object> passwords = map(seed.get("passwords"));
        Table users = tables.get("SystemUser");
        if (users != null)
            for (Map<String, Object> user : users.rows.values()) {
                Object plain = passwords.get(str(user.get("UserName")));
                if (plain != null)
                    user.put("Password", hash(str(plain), str(user.get("PasswordKey"))));
            }

        // the file server is this server
        Table settings = tables.get("ApplicationSetting");
        if (settings != null)
            for (Map<String, Object> row : settings.rows.values())
                row.put("ServerUrl", serverUrl());

        long now = System.currentTimeMillis();
        for (Map.Entry<String, Object> e : map(seed.get("files")).entrySet()) {
            Map<String, Object> spec = map(e.getValue());
            byte[] data;
            if (spec.containsKey("png"))
                data = png(Color.decode(str(spec.get("png"))), 64, 64);
            else
                data = str(spec.get("text")).getBytes(StandardCharsets.UTF_8);
            files.put(cleanPath(e.getKey()), new StoredFile(data, now));
        }
    }

    private static final Pattern TEMPLATE = Pattern.compile("\\{(ServerUrl|day|monthStart|monthEnd|period)(?::(-?\\d+))?\\}");

    /**
     * Seed values relative to today: {day:N} is today+N days (yyyy-MM-dd), {monthStart:N} and
     * {monthEnd:N} the first and last day of the month N months away, {period:N} that month's
     * PeriodID (yyyyMM); {ServerUrl} is this server's root. A quoted value that is just a period
     * becomes a number.
     */
    private String fill(String text) {
        text = text.replaceAll("\"\\{period:(-?\\d+)\\}\"", "{period:$1}");
        Matcher m = TEMPLATE.matcher(text);
        StringBuilder sb = new StringBuilder();
        LocalDate today = LocalDate.now();
        while (m.find()) {
            int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
            String value;
            switch (m.group(1)) {
                case "ServerUrl": value = serverUrl(); break;
                case "day": value = today.plusDays(n).toString(); break;
                case "monthStart": value = today.withDayOfMonth(1).plusMonths(n).toString(); break;
                case "monthEnd": value = today.withDayOfMonth(1).plusMonths(n + 1).minusDays(1).toString(); break;
                default: value = today.withDayOfMonth(1).plusMonths(n).format(DateTimeFormatter.ofPattern("yyyyMM"));
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // ------------------------------------------------------------------ store

    private Table table(String name, Map<String, Object> sample) {
        Table t = tables.get(name);
        if (t == null) {
            t = new Table();
            for (String col : sample.keySet())
                if (col.equalsIgnoreCase(name + "ID")) {
                    t.pk.add(col);
                    break;
                }
            if (t.pk.isEmpty())
                for (String col : sample.keySet())
                    if (!col.startsWith("FK_") && (col.endsWith("ID") || col.endsWith("Id"))) {
                        t.pk.add(col);
                        break;
                    }
            tables.put(name, t);
        }
        return t;
    }

    private String key(Table t, Map<String, Object> row) {
        if (t.pk.isEmpty()) {
            Map<String, Object> copy = new LinkedHashMap<>(row);
            copy.remove("ROW_STATE");
            return Json.write(copy);
        }
        StringBuilder sb = new StringBuilder();
        for (String col : t.pk) {
            if (sb.length() > 0)
                sb.append('\u0001');
            sb.append(str(row.get(col)));
        }
        return sb.toString();
    }

    private void upsert(Table t, Map<String, Object> row) {
        if (row.containsKey("ROW_STATE"))
            row.put("ROW_STATE", 0L);
        String k = key(t, row);
        Map<String, Object> old = t.rows.get(k);
        if (old != null)
            old.putAll(row);
        else
            t.rows.put(k, row);
    }

    private static final Pattern INT = Pattern.compile("-?(0|[1-9]\\d{0,17})");
    private static final Pattern DEC = Pattern.compile("-?(0|[1-9]\\d{0,14})\\.\\d{1,15}");

    /** The app sends every column as a string (cursor.getString): numbers go back to numbers. */
    private static Map<String, Object> normalise(Map<String, Object> row) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : row.entrySet()) {
            Object v = e.getValue();
            if (v instanceof String) {
                String s = (String) v;
                if (INT.matcher(s).matches())
                    v = Long.parseLong(s);
                else if (DEC.matcher(s).matches())
                    v = Double.parseDouble(s);
            } else if (v instanceof Boolean)
                v = ((Boolean) v) ? 1L : 0L;
            out.put(e.getKey(), v);
        }
        return out;
    }

    // ------------------------------------------------------------------ visibility

    private Set<String> employeeTeam(Login login) {
        Set<String> team = new LinkedHashSet<>();
        String me = str(login.employeeId);
        team.add(me);
        for (String logTable : new String[]{"EmployeeLog", "EmployeeLogManagers"}) {
            Table t = tables.get(logTable);
            if (t != null)
                for (Map<String, Object> row : t.rows.values())
                    if (me.equals(str(row.get("FK_ManagerID"))) && row.get("FK_EmployeeID") != null)
                        team.add(str(row.get("FK_EmployeeID")));
        }
        return team;
    }

    /** The customers of the employee's team (EmployeeCustomers), with the doctors of their clinics and organizations. */
    private void buildScope(Session s) {
        Set<String> team = employeeTeam(s.login);
        s.doctors = new HashSet<>();
        s.clinics = new HashSet<>();
        s.orgs = new HashSet<>();
        for (Map<String, Object> ec : allRows("EmployeeCustomers"))
            if (team.contains(str(ec.get("FK_EmployeeID")))) {
                addIfSet(s.doctors, ec.get("FK_DoctorID"));
                addIfSet(s.clinics, ec.get("FK_DoctorClinicID"));
                addIfSet(s.orgs, ec.get("FK_OrganizationID"));
            }
        for (Map<String, Object> dc : allRows("DoctorClinic"))
            if (s.clinics.contains(str(dc.get("DoctorClinicID"))))
                addIfSet(s.doctors, dc.get("FK_DoctorID"));
        for (Map<String, Object> dorg : allRows("DoctorOrganization"))
            if (s.orgs.contains(str(dorg.get("FK_OrganizationID"))))
                addIfSet(s.doctors, dorg.get("FK_DoctorID"));
    }

    private static void addIfSet(Set<String> set, Object v) {
        if (v != null)
            set.add(str(v));
    }

    private Collection<Map<String, Object>> allRows(String table) {
        Table t = tables.get(table);
        return t == null ? new ArrayList<>() : t.rows.values();
    }

    /**
     * The rows of a table the user may download. Each rule of meta.filter is "Column in Source";
     * a row passes when any rule holds. Sources: user (the login's UserID), employee, team (the
     * employee and those he manages), doctors/clinics/orgs (the session's customer scope), or
     * Table.Column (that column over the visible rows of another table).
     */
    private List<Map<String, Object>> visibleRows(String table, Session s, Set<String> stack) {
        List<String> rules = filters.get(table);
        List<Map<String, Object>> out = new ArrayList<>();
        if (rules == null || rules.isEmpty()) {
            out.addAll(allRows(table));
            return out;
        }
        List<String> cols = new ArrayList<>();
        List<Set<String>> sources = new ArrayList<>();
        Set<String> inner = new HashSet<>(stack);
        inner.add(table);
        for (String rule : rules) {
            String[] parts = rule.trim().split("\\s+in\\s+");
            String src = parts[1].trim();
            Set<String> values;
            switch (src) {
                case "user": values = Set.of(str(s.login.userId)); break;
                case "employee": values = Set.of(str(s.login.employeeId)); break;
                case "team": values = employeeTeam(s.login); break;
                case "doctors": values = s.doctors; break;
                case "clinics": values = s.clinics; break;
                case "orgs": values = s.orgs; break;
                default:
                    String[] tc = src.split("\\.");
                    // a table already being resolved is taken by its direct rules only (no cycles)
                    if (stack.contains(tc[0]))
                        continue;
                    values = new HashSet<>();
                    for (Map<String, Object> r : visibleRows(tc[0], s, inner))
                        addIfSet(values, r.get(tc[1]));
            }
            cols.add(parts[0].trim());
            sources.add(values);
        }
        for (Map<String, Object> row : allRows(table))
            for (int i = 0; i < cols.size(); i++)
                if (row.get(cols.get(i)) != null && sources.get(i).contains(str(row.get(cols.get(i))))) {
                    out.add(row);
                    break;
                }
        return out;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String method = ex.getRequestMethod();
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            boolean get = method.equals("GET") || method.equals("HEAD");

            if (uri.getHost() != null && !isOwnHost(uri.getHost(), uri.getPort())) {
                // used as an HTTP proxy for a host outside this machine: a placeholder image; another
                // port of this machine is not reachable
                if (get && !isOwnHost(uri.getHost(), port()))
                    send(ex, 200, "image/png", placeholder(uri.getRawQuery()));
                else
                    send(ex, 502, "text/plain", "no outside hosts".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (get && (path.equals(base) || path.equals(base + "/"))) {
                send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (get && path.startsWith("/Uploads/")) {
                String p = URLDecoder.decode(path.substring(1), StandardCharsets.UTF_8);
                byte[] data = file(p);
                if (data == null || p.contains(".."))
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else
                    send(ex, 200, contentType(p), data);
                return;
            }
            if (method.equals("POST") && path.startsWith(base + "/")) {
                String endpoint = path.substring(base.length() + 1);
                byte[] body = readAll(ex.getRequestBody());
                String reply = endpoint(endpoint, new String(body, StandardCharsets.UTF_8), token(ex));
                if (reply == null) {
                    send(ex, 404, "text/plain", ("no endpoint " + endpoint).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                String enc = ex.getRequestHeaders().getFirst("accept-encoding");
                if (out.length > 8192 && enc != null && enc.contains("gzip")) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                        gz.write(out);
                    }
                    ex.getResponseHeaders().set("Content-Encoding", "gzip");
                    out = bos.toByteArray();
                }
                send(ex, 200, "application/json; charset=utf-8", out);
                return;
            }
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private boolean isOwnHost(String h, int p) {
        return (h.equals(host) || h.equals("localhost") || h.equals("127.0.0.1")) && p == port();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static String token(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null)
            for (String header : cookies)
                for (String part : header.split(";")) {
                    String p = part.trim();
                    if (p.startsWith("token="))
                        return p.substring(6);
                }
        return null;
    }

    private static String contentType(String p) {
        String l = p.toLowerCase(Locale.ROOT);
        if (l.endsWith(".png")) return "image/png";
        if (l.endsWith(".jpg") || l.endsWith(".jpeg")) return "image/jpeg";
        if (l.endsWith(".pdf")) return "application/pdf";
        if (l.endsWith(".txt")) return "text/plain";
        if (l.endsWith(".html") || l.endsWith(".htm")) return "text/html";
        if (l.endsWith(".zip")) return "application/zip";
        if (l.endsWith(".mp4")) return "video/mp4";
        if (l.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------ endpoints

    private String endpoint(String name, String bodyText, String token) {
        Map<String, Object> req;
        try {
            Object parsed = bodyText.trim().isEmpty() ? new LinkedHashMap<String, Object>() : Json.parse(bodyText);
            req = parsed instanceof Map ? map(parsed) : new LinkedHashMap<>();
        } catch (RuntimeException e) {
            return res(false, "Bad request: " + e.getMessage());
        }
        synchronized (this) {
            if (name.equals("Authenticate"))
                return authenticate(req);
            Login login = token == null ? null : tokens.get(token);
            boolean paged = name.equals("SyncForwardPaged") || name.equals("SyncForwardPagedTemp");
            if (login == null) {
                switch (name) {
                    case "SyncForwardPaged": case "SyncForwardPagedTemp": case "SyncStartSyncSession":
                    case "SyncEndSyncSession": case "ClearUserSession": case "GetTableNames": case "SyncBack":
                    case "ClearUserTable": case "CreateEmployeeCustomers": case "GetFileInfo": case "UploadFile":
                    case "DeleteFile": case "SnapToRoads": case "GetCurrentDateTime":
                        return paged ? "{\"d\":[],\"Error_MSG\":\"Not authenticated\"}" : res(false, "Not authenticated");
                    default:
                        return null;
                }
            }
            switch (name) {
                case "SyncStartSyncSession": {
                    Session s = new Session();
                    s.login = login;
                    sessions.put(str(req.get("SID")), s);
                    return res(true, "");
                }
                case "SyncEndSyncSession":
                case "ClearUserSession":
                    sessions.remove(str(req.get("SID")));
                    return res(true, "");
                case "GetTableNames":
                    return "{\"TableNames\":" + Json.write(Json.write("syncBack".equals(req.get("type")) ? syncBackList : syncList)) + "}";
                case "ClearUserTable":
                    for (Session s : sessions.values())
                        if (s.login == login)
                            s.doctors = s.clinics = s.orgs = null;
                    return res(true, "");
                case "CreateEmployeeCustomers": {
                    Session s = session(str(req.get("SID")), login);
                    buildScope(s);
                    return res(true, "");
                }
                case "SyncForwardPaged":
                case "SyncForwardPagedTemp":
                    return forward(req, login);
                case "SyncBack":
                    return syncBack(req);
                case "GetFileInfo":
                    return fileInfo(req);
                case "UploadFile": {
                    String p = serverPath(str(req.get("url")));
                    if (p == null || req.get("data") == null)
                        return res(false, "url and data are required");
                    byte[] data;
                    try {
                        data = Base64.getMimeDecoder().decode(str(req.get("data")));
                    } catch (IllegalArgumentException e) {
                        return res(false, "data is not Base64");
                    }
                    files.put(p, new StoredFile(data, System.currentTimeMillis()));
                    return res(true, "");
                }
                case "DeleteFile": {
                    String p = serverPath(str(req.get("url")));
                    if (p == null)
                        return res(false, "url is required");
                    files.remove(p);
                    return res(true, "");
                }
                case "SnapToRoads":
                    return Json.write(snap(str(req.get("path"))));
                case "GetCurrentDateTime":
                    return "{0:" + new SimpleDateFormat(DB_DATE, Locale.US).format(new Date()) + "}";
                default:
                    return null;
            }
        }
    }

    private static String res(boolean ok, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Res", ok);
        m.put("ErrorMsg", msg == null ? "" : msg);
        return Json.write(m);
    }

    private String authenticate(Map<String, Object> req) {
        String userName = str(req.get("username")).trim();
        String plain;
        try {
            plain = new String(Base64.getMimeDecoder().decode(str(req.get("password")).replaceAll("\\s", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return res(false, "Invalid user name or password");
        }
        for (Map<String, Object> user : allRows("SystemUser")) {
            if (!userName.equalsIgnoreCase(str(user.get("UserName"))))
                continue;
            if (!hash(plain, str(user.get("PasswordKey"))).equals(str(user.get("Password"))))
                break;
            if (!"1".equals(str(user.get("Active"))))
                return res(false, "User is not active");
            Login login = new Login();
            login.userId = user.get("UserID");
            login.employeeId = user.get("FK_EmployeeID");
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, login);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Res", true);
            m.put("token", token);
            m.put("ErrorMsg", "");
            return Json.write(m);
        }
        return res(false, "Invalid user name or password");
    }

    /** The app's SystemUserDAL.Hash: sha256 hex of "password.lower(key).1000" (no key gives "password..1000"). */
    static String hash(String plain, String key) {
        try {
            String data = plain + "." + (key == null ? "" : key.toLowerCase(Locale.ROOT)) + ".1000";
            byte[] d = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Session session(String sid, Login login) {
        Session s = sessions.get(sid);
        if (s == null || s.login != login) {
            s = new Session();
            s.login = login;
            sessions.put(sid, s);
        }
        return s;
    }

    private String forward(Map<String, Object> req, Login login) {
        String tableName = str(req.get("tableName"));
        int page = req.get("page") instanceof Number ? ((Number) req.get("page")).intValue() : 0;
        String sid = "";
        Object p = req.get("parameters");
        if (p instanceof String && !((String) p).trim().isEmpty()) {
            try {
                Object params = Json.parse((String) p);
                if (params instanceof Map)
                    sid = str(map(params).get("SID"));
            } catch (RuntimeException e) {
                return "{\"d\":[],\"Error_MSG\":" + Json.write("parameters: " + e.getMessage()) + "}";
            }
        }
        Session s = session(sid, login);
        if (s.doctors == null)
            buildScope(s);

        List<Map<String, Object>> rows = visibleRows(tableName, s, new HashSet<>());
        if (tableName.equals("SystemUser")) {
            // the app takes the first SystemUser row as the logged-in user: only that row goes out
            List<Map<String, Object>> own = new ArrayList<>();
            for (Map<String, Object> r : rows)
                if (str(r.get("UserID")).equals(str(login.userId)))
                    own.add(r);
            rows = own;
        }
        Table t = tables.get(tableName);
        if (t != null && !t.pk.isEmpty())
            rows.sort((a, b) -> compareKeys(key(t, a), key(t, b)));
        List<Object> d = new ArrayList<>();
        for (int i = page * PAGE_SIZE; i < Math.min(rows.size(), (page + 1) * PAGE_SIZE); i++) {
            Map<String, Object> row = new LinkedHashMap<>(rows.get(i));
            if (row.containsKey("ROW_STATE"))
                row.put("ROW_STATE", 0L);
            d.add(row);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("d", d);
        out.put("Error_MSG", "");
        return Json.write(out);
    }

    private static int compareKeys(String a, String b) {
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    @SuppressWarnings("unchecked")
    private String syncBack(Map<String, Object> req) {
        String tableName = str(req.get("tblName"));
        if (tableName.isEmpty())
            return res(false, "tblName is required");
        Object records = req.get("clientRecords");
        try {
            if (records instanceof String)
                records = Json.parse((String) records);
        } catch (RuntimeException e) {
            return res(false, "clientRecords: " + e.getMessage());
        }
        if (!(records instanceof List))
            return res(false, "clientRecords must be an array");
        // the back-end owns its settings: the device's copy is not taken
        if (tableName.equals("ApplicationSetting"))
            return res(true, "");
        for (Object o : (List<Object>) records) {
            if (!(o instanceof Map))
                return res(false, "clientRecords must hold objects");
            Map<String, Object> row = normalise(map(o));
            Table t = table(tableName, row);
            // a message is delivered when the back-end takes its recipient row
            if (tableName.equals("MessageRecipient") && str(row.get("DeliverDate")).isEmpty())
                row.put("DeliverDate", new SimpleDateFormat(DB_DATE, Locale.US).format(new Date()));
            if ("3".equals(str(row.get("ROW_STATE"))))
                t.rows.remove(key(t, row));
            else
                upsert(t, row);
        }
        return res(true, "");
    }

    private String fileInfo(Map<String, Object> req) {
        String p = serverPath(str(req.get("url")));
        StoredFile f = p == null ? null : files.get(p);
        Map<String, Object> m = new LinkedHashMap<>();
        if (f == null) {
            m.put("size", -1L);
        } else {
            m.put("size", (long) f.data.length);
            m.put("date", new SimpleDateFormat(FILE_DATE, Locale.US).format(new Date(f.modified)));
        }
        return Json.write(m);
    }

    /** "~/Uploads/x", "/Uploads/x" or a full URL to the store's "Uploads/x"; null when not under Uploads or escaping it. */
    private static String serverPath(String url) {
        int i = url.indexOf("Uploads/");
        if (i < 0 || url.contains(".."))
            return null;
        return cleanPath(url.substring(i));
    }

    private static String cleanPath(String p) {
        p = p.replace('\\', '/');
        while (p.startsWith("/") || p.startsWith("~"))
            p = p.substring(1);
        return p.replaceAll("/+", "/");
    }

    /** The points of "lat,lng|lat,lng", rounded to 6 decimals, without repeats of the previous point, each followed by "|". */
    static String snap(String path) {
        StringBuilder sb = new StringBuilder();
        String last = null;
        for (String point : path.split("\\|")) {
            String[] ll = point.trim().split(",");
            if (ll.length != 2)
                continue;
            String p;
            try {
                p = String.format(Locale.US, "%.6f,%.6f", Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()));
            } catch (NumberFormatException e) {
                continue;
            }
            if (!p.equals(last))
                sb.append(p).append('|');
            last = p;
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ images

    private static final Pattern SIZE = Pattern.compile("(?:^|&)size=(\\d{1,4})x(\\d{1,4})");

    private static byte[] placeholder(String query) throws IOException {
        int w = 64, h = 64;
        if (query != null) {
            Matcher m = SIZE.matcher(query);
            if (m.find()) {
                w = Math.max(1, Math.min(1024, Integer.parseInt(m.group(1))));
                h = Math.max(1, Math.min(1024, Integer.parseInt(m.group(2))));
            }
        }
        return png(new Color(0xB0, 0xC4, 0xDE), w, h);
    }

    private static byte[] png(Color color, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = color.getRGB();
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, rgb);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", bos);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }

    // ------------------------------------------------------------------ helpers

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<String> strings(Object o) {
        List<String> list = new ArrayList<>();
        if (o instanceof List)
            for (Object v : (List<Object>) o)
                list.add(str(v));
        return list;
    }

    private static String str(Object o) {
        if (o == null)
            return "";
        if (o instanceof Double) {
            double d = (Double) o;
            if (d == Math.rint(d) && Math.abs(d) < 1e15)
                return String.valueOf((long) d);
            return BigDecimal.valueOf(d).toPlainString();
        }
        return o.toString();
    }

    /** A small JSON reader and writer: objects are LinkedHashMaps, arrays Lists, numbers Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            j.ws();
            Object v = j.value();
            j.ws();
            if (j.i != j.s.length())
                throw j.error("trailing text");
            return v;
        }

        private RuntimeException error(String what) {
            return new IllegalArgumentException(what + " at " + i);
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i)))
                i++;
        }

        private Object value() {
            if (i >= s.length())
                throw error("unexpected end");
            char c = s.charAt(i);
            switch (c) {
                case '{': {
                    i++;
                    Map<String, Object> m = new LinkedHashMap<>();
                    ws();
                    if (peek('}'))
                        return m;
                    while (true) {
                        ws();
                        if (i >= s.length() || s.charAt(i) != '"')
                            throw error("expected a key");
                        String k = string();
                        ws();
                        expect(':');
                        ws();
                        m.put(k, value());
                        ws();
                        if (peek('}'))
                            return m;
                        expect(',');
                    }
                }
                case '[': {
                    i++;
                    List<Object> l = new ArrayList<>();
                    ws();
                    if (peek(']'))
                        return l;
                    while (true) {
                        ws();
                        l.add(value());
                        ws();
                        if (peek(']'))
                            return l;
                        expect(',');
                    }
                }
                case '"':
                    return string();
                case 't':
                    word("true");
                    return Boolean.TRUE;
                case 'f':
                    word("false");
                    return Boolean.FALSE;
                case 'n':
                    word("null");
                    return null;
                default:
                    return number();
            }
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c))
                throw error("expected '" + c + "'");
        }

        private void word(String w) {
            if (!s.startsWith(w, i))
                throw error("expected " + w);
            i += w.length();
        }

        private Object number() {
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
                i++;
            String n = s.substring(start, i);
            if (n.isEmpty())
                throw error("unexpected '" + s.charAt(i) + "'");
            try {
                if (n.contains(".") || n.contains("e") || n.contains("E"))
                    return Double.parseDouble(n);
                return Long.parseLong(n);
            } catch (NumberFormatException e) {
                throw error("bad number " + n);
            }
        }

        private String string() {
            i++;
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length())
                    throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"')
                    return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                if (i >= s.length())
                    throw error("unterminated string");
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (i + 4 > s.length())
                            throw error("bad escape");
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: sb.append(e);
                }
            }
        }

        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(sb, o);
            return sb.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(StringBuilder sb, Object o) {
            if (o == null) {
                sb.append("null");
            } else if (o instanceof String) {
                quote(sb, (String) o);
            } else if (o instanceof Double || o instanceof Float) {
                double d = ((Number) o).doubleValue();
                if (Double.isNaN(d) || Double.isInfinite(d))
                    sb.append("null");
                else
                    sb.append(str(d));
            } else if (o instanceof Number || o instanceof Boolean) {
                sb.append(o);
            } else if (o instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                    if (!first)
                        sb.append(',');
                    first = false;
                    quote(sb, e.getKey());
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (o instanceof Collection) {
                sb.append('[');
                boolean first = true;
                for (Object v : (Collection<Object>) o) {
                    if (!first)
                        sb.append(',');
                    first = false;
                    write(sb, v);
                }
                sb.append(']');
            } else {
                quote(sb, o.toString());
            }
        }

        private static void quote(StringBuilder sb, String v) {
            sb.append('"');
            for (int k = 0; k < v.length(); k++) {
                char c = v.charAt(k);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20)
                            sb.append(String.format("\\u%04x", (int) c));
                        else
                            sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
