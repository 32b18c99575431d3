/*
 * Stand-in for the app's dispatch server, for tests and local runs (not the real server).
 *
 * Serves <url>/auth/ajaxlogin, <url>/terminal/<call> and the latest client download on
 * 127.0.0.1 with the JDK's HTTP server. The data comes from a JSON file (see data.json next to
 * this package) read at start; all state is kept in memory, guarded by this object's lock.
 */
package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cz.obtetra.wd2.utils.Security;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.NullNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * One instance serves one data file: start() loads it and opens the HTTP server, and getUrl() may
 * only follow start(), since it reads the bound port. Handler threads reach the state only through
 * synchronized methods (login, terminal) or the volatile download fields, so tests can read
 * results while requests run.
 */
public class DispatchServer {

    /** One GPS point as the app sends it ("l" latitude, "g" longitude, "t" time). */
    public record GpsPoint(String lat, String lon, long time) {}

    /** A photo kept from sendPhotoBinary, under its file name. */
    public record Photo(String fileName, String taskCode, String hash, byte[] bytes) {}

    /** An action of a user; getActions hands out copies. type is "task", "favourite" or "travel". */
    public static class Action implements Cloneable {
        public String id, type, code, favouriteId, hash, description;
        public int taskType;
        public boolean running = true, solved;
        public int payment, contract;
        public String note;
        public Double distance;
        public List<GpsPoint> gpsPoints = new ArrayList<>();
        public String startDatetime, stopDatetime, startLat, startLon, stopLat, stopLon;
        /** Raw JSON texts as posted: position for task/favourite, from/to for travel. */
        public String position, from, to;

        /**
         * clone() is shallow, so the point list is copied to keep a caller's changes out of the
         * server's list; the GpsPoint records inside are shared but cannot change.
         */
        Action copy() {
            try {
                Action a = (Action) clone();
                a.gpsPoints = new ArrayList<>(gpsPoints);
                return a;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * One field of a multipart body. fileName is null for fields sent without a filename, and
     * text() decodes with the part's own charset.
     */
    private record Part(String fileName, byte[] data, Charset charset) {
        String text() { return new String(data, charset); }
    }

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String COOKIE = "WDSESSION";
    /**
     * handle answers 404 for /terminal/ names outside this set, so the switch in call only ever
     * sees these; terminal takes sendPhotoBinary off before call.
     */
    private static final Set<String> CALLS = Set.of("checkConnection", "checkPhoto", "sendStartupData",
            "getUserTasks", "getTask", "getTaskDetail", "startTaskAction", "startFavouriteTaskAction",
            "startTravelAction", "stopTaskAction", "stopTravelAction", "runTimer", "getNetwatchTable",
            "getIpAddress", "getContractNumber", "sendLog", "sendPhotoBinary");
    /**
     * Checks only the shape; validIp adds the limit of 255 on each number.
     */
    private static final Pattern IPV4 = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");

    private final int requestedPort;
    private final File dataFile;
    private HttpServer server;
    private ExecutorService executor;

    // State, all guarded by "this".
    private String minVersion;
    /**
     * Written by load under the lock but read by handle without it, hence volatile.
     */
    private volatile String clientPath;
    private volatile byte[] clientBytes;
    private ObjectNode settings;
    private ArrayNode favouriteTasks, favouriteAddresses, shapeGroups, tariffs, netwatch;
    private final Map<String, String> passwords = new LinkedHashMap<>();
    private final Map<String, ObjectNode> tasks = new LinkedHashMap<>();          // by code
    private final Map<String, List<String>> dayPlans = new HashMap<>(), weekPlans = new HashMap<>();
    private final Map<String, List<ObjectNode>> messages = new HashMap<>();
    private final Set<String> deliveredMessages = new HashSet<>();
    private final Map<String, List<Action>> actions = new HashMap<>();
    private final Map<String, List<GpsPoint>> gps = new HashMap<>();
    private final Map<String, Map<String, String>> devices = new HashMap<>();
    /**
     * Tokens are only ever added, so a session lasts as long as the server.
     */
    private final Map<String, String> sessions = new HashMap<>();                 // token -> user
    private final Set<String> usedIps = new HashSet<>();
    private final Map<String, Photo> photos = new LinkedHashMap<>();
    private final Map<String, String> logs = new LinkedHashMap<>();
    /**
     * Action ids are shared by all users. contractSeq starts at 24000100, and load raises it to
     * the highest numeric contract number in the data, so a file holding 24000150 makes the next
     * issued number 24000151.
     */
    private long actionSeq, messageSeq, contractSeq = 24000100;

    public DispatchServer(int port, File dataFile) {
        this.requestedPort = port;
        this.dataFile = dataFile;
    }

    /**
     * A port of 0 lets the system pick a free one; the printed URL shows which.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: DispatchServer <port|0> <data.json>");
            System.exit(2);
        }
        DispatchServer s = new DispatchServer(Integer.parseInt(args[0]), new File(args[1]));
        s.start();
        System.out.println(s.getUrl());
    }

    public synchronized void start() throws IOException {
        load();
        // Bound to the loopback address only; a backlog of 0 leaves the queue length to the
        // system.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        // Each request may run on its own thread, which is why the state is guarded by this
        // object's lock.
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            // Stops at once, without waiting for open exchanges; clearing server makes a second
            // stop() do nothing.
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- accessors for tests ----

    public synchronized List<Action> getActions(String user) {
        List<Action> out = new ArrayList<>();
        for (Action a : actions.getOrDefault(user, List.of())) out.add(a.copy());
        return out;
    }

    public synchronized Map<String, Photo> getPhotos() { return new LinkedHashMap<>(photos); }

    public synchronized Map<String, String> getLogs() { return new LinkedHashMap<>(logs); }

    public synchronized List<GpsPoint> getGpsPoints(String user) {
        return new ArrayList<>(gps.getOrDefault(user, List.of()));
    }

    /** The dispatcher sends a new unread message; runTimer delivers it once. Returns its id. */
    public synchronized String postMessage(String user, String from, String subject, String text) {
        // Every known user has a message list from load, so messages.get(user) is never null here.
        // Ids continue above every id in the data, so a file whose highest id is 4 makes this one
        // 5.
        if (!passwords.containsKey(user)) throw new IllegalArgumentException("unknown user " + user);
        String id = String.valueOf(++messageSeq);
        messages.get(user).add(obj("id", id, "subject", subject, "mobile_message", text,
                "add_datetime_unix", System.currentTimeMillis() / 1000, "from_namesurname", from, "status", unreadStatus()));
        return id;
    }

    /** The network monitor reports a device down; getNetwatchTable lists the event from then on. */
    public synchronized void reportDown(String deviceName, String sourceIp, String user, String downtime) {
        // The id is the table's size plus one, so a table of 3 entries gives id 4; the event time
        // is the local time of the call.
        netwatch.add(obj("id", String.valueOf(netwatch.size() + 1), "source_ip", sourceIp, "device_name", deviceName,
                "source_name", "", "event_datetime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                "user_name", user, "disconnected_time", downtime));
    }

    public synchronized void setMinClientVersion(String version) { minVersion = version; }

    // ---- data ----

    private void load() throws IOException {
        JsonNode d = JSON.readTree(dataFile);
        // The default 0 lets every client pass checkConnection, since every version compares at
        // least equal to it.
        minVersion = text(d.path("min_client_version"), "0");
        settings = (ObjectNode) d.get("settings");
        favouriteTasks = (ArrayNode) d.get("favourite_tasks");
        favouriteAddresses = (ArrayNode) d.get("favourite_addresses");
        shapeGroups = (ArrayNode) d.get("shape_groups");
        tariffs = (ArrayNode) d.get("tariffs");
        netwatch = (ArrayNode) d.get("netwatch");
        for (JsonNode ip : d.path("used_ip_addresses")) usedIps.add(ip.asText());
        // Tasks are read before users because codes() checks each plan entry against them.
        for (JsonNode t : d.path("tasks")) {
            tasks.put(t.get("code").asText(), (ObjectNode) t);
            String number = text(t.path("contract_number"), "");
            // Only contract numbers of 1 to 17 digits count, which always fit a long; other texts
            // leave the counter alone.
            if (number.matches("\\d{1,17}")) contractSeq = Math.max(contractSeq, Long.parseLong(number));
        }
        for (JsonNode u : d.path("users")) {
            String name = u.get("name").asText();
            passwords.put(name, u.get("password").asText());
            dayPlans.put(name, codes(u.path("day_plan")));
            weekPlans.put(name, codes(u.path("week_plan")));
            List<ObjectNode> list = new ArrayList<>();
            for (JsonNode m : u.path("messages")) {
                list.add((ObjectNode) m);
                messageSeq = Math.max(messageSeq, m.path("id").asLong(0));
            }
            messages.put(name, list);
            // Every known user gets empty action and GPS lists here, and the call handlers use
            // get(user) on them without a null check.
            actions.put(name, new ArrayList<>());
            gps.put(name, new ArrayList<>());
        }
        JsonNode client = d.path("client");
        clientPath = text(client.path("path"), "/client/latest.apk");
        String file = client.path("file").isTextual() ? client.get("file").asText() : null;
        // A named client file is read from the data file's folder; without one, a small zip
        // carrying the version is built instead.
        clientBytes = file != null
                ? Files.readAllBytes(new File(dataFile.getAbsoluteFile().getParentFile(), file).toPath())
                : clientZip(text(client.path("version"), "?"));
    }

    private List<String> codes(JsonNode array) {
        List<String> out = new ArrayList<>();
        for (JsonNode c : array) {
            // A plan naming a task the data lacks stops the load with IllegalStateException.
            if (!tasks.containsKey(c.asText())) throw new IllegalStateException("no task " + c.asText());
            out.add(c.asText());
        }
        return out;
    }

    /** A small zip standing in for the latest client package. */
    private static byte[] clientZip(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Stand-in client package served by the local stand-in of the dispatch server,"
                    + " for tests and local runs. Version " + version + ".\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        // try (ex) closes the exchange whatever happens. The whole body is read first, because
        // login and terminal parse it from the byte array.
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            byte[] reply;
            if (path.equals("/auth/ajaxlogin")) {
                reply = login(ex, form(ex, body));
            } else if (path.startsWith("/terminal/") && CALLS.contains(path.substring(10))) {
                reply = terminal(ex, path.substring(10), body);
            } else if ("GET".equals(ex.getRequestMethod()) && path.equals(clientPath)) {
                send(ex, 200, "application/vnd.android.package-archive", clientBytes);
                return;
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "not found\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json; charset=UTF-8", reply);
        } catch (Exception e) {
            // Any failure becomes a 500 with a JSON error; when the headers have already gone out,
            // send fails again and that failure is ignored.
            try {
                send(ex, 500, "application/json; charset=UTF-8", "{\"error\":true}".getBytes(StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException ignored) {
                // the reply was already under way
            }
        }
    }


    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // For the JDK server, a length of 0 means a chunked body of any size, so an empty reply is
        // sent as -1, meaning no body.
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The password arrives encrypted. A wrong user, a wrong password or text that cannot be
     * decrypted all give status false and no cookie; a success stores a new random token in
     * sessions.
     */
    private synchronized byte[] login(HttpExchange ex, Map<String, String> p) throws IOException {
        String user = p.get("logname");
        String password = decrypt(p.get("password"));
        boolean ok = user != null && password != null && password.equals(passwords.get(user));
        if (ok) {
            String token = UUID.randomUUID().toString();
            sessions.put(token, user);
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/; HttpOnly");
        }
        return JSON.writeValueAsBytes(obj("status", ok));
    }

    private static String decrypt(String base64) {
        if (base64 == null) return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key is the first 16 bytes of Security.SECRET_KEY in UTF-8, padded with zero
            // bytes when shorter, which is the AES-128 key length.
            byte[] key = Arrays.copyOf(Security.SECRET_KEY.getBytes(StandardCharsets.UTF_8), 16);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            // The MIME decoder skips line breaks inside the Base64 text. Any failure (bad Base64,
            // wrong padding, an unknown cipher) is caught below and gives null, which login treats
            // as a wrong password.
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private String sessionUser(HttpExchange ex) {
        // Looks through every Cookie header and every pair in it; a stale token is skipped, so a
        // later valid one still finds the user.
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
            }
        }
        return null;
    }

    private synchronized byte[] terminal(HttpExchange ex, String call, byte[] body) throws IOException {
        String user = sessionUser(ex);
        JsonNode r;
        // Only checkConnection and checkPhoto answer without a session; any other call without one
        // gets login_error.
        if (user == null && !call.equals("checkConnection") && !call.equals("checkPhoto")) {
            r = obj("login_error", true);
        } else if (call.equals("sendPhotoBinary")) {
            r = sendPhoto(multipart(ex, body));
        } else {
            r = call(call, user, form(ex, body));
        }
        return JSON.writeValueAsBytes(r);
    }

    private JsonNode call(String call, String user, Map<String, String> p) throws IOException {
        switch (call) {
            case "checkConnection":
                // version is true when the client's version is at least minVersion: 2.10 against a
                // minimum of 2.9 gives true.
                return obj("status", true, "version", compareVersions(p.get("version"), minVersion) >= 0);
            case "checkPhoto":
                return ok("saved", p.get("hash") != null && photos.containsKey(p.get("hash")));
            case "sendStartupData": return startupData(user, p);
            case "getUserTasks":
                return obj("user", obj("day_plan", plan(dayPlans.get(user)), "week_plan", plan(weekPlans.get(user))));
            case "getTask": {
                ObjectNode t = tasks.get(p.get("code"));
                // An unknown code answers unknown_task_code; a known one returns the stored node,
                // including any status stopTask set.
                return t == null ? error("unknown_task_code") : obj("task", t);
            }
            case "getTaskDetail": {
                ObjectNode t = tasks.get(p.get("code"));
                if (t == null) return error("unknown_task_code");
                // A task without a task_detail array gets an empty array.
                return t.path("task_detail").isArray() ? t.get("task_detail") : JSON.createArrayNode();
            }
            case "startTaskAction":
            case "startFavouriteTaskAction":
            case "startTravelAction": return startAction(call, user, p);
            case "stopTaskAction": return stopTask(user, p);
            case "stopTravelAction": return stopTravel(user, p);
            case "runTimer": return runTimer(user, p);
            // Returns the live table, so events added by reportDown show from then on.
            case "getNetwatchTable": return netwatch;
            case "getIpAddress": {
                JsonNode group = byId(shapeGroups, p.get("shape_group_id"));
                ArrayNode free = JSON.createArrayNode();
                if (group != null) {
                    // Lists every address in the group's ranges that is not yet used; an unknown
                    // group or no free address answers no_ip_address.
                    for (String ip : expand(text(group.path("ranges"), ""))) if (!usedIps.contains(ip)) free.add(ip);
                }
                return free.size() == 0 ? error("no_ip_address") : ok("ip_addresses", free);
            }
            case "getContractNumber": return contractNumber(p);
            case "sendLog": return sendLog(p);
            default: throw new IllegalStateException(call);
        }
    }

    // ---- calls ----

    private JsonNode startupData(String user, Map<String, String> p) {
        Map<String, String> device = new LinkedHashMap<>();
        // Keeps the posted android_ fields of the device, replacing what this user sent before.
        p.forEach((k, v) -> { if (k.startsWith("android_")) device.put(k, v); });
        devices.put(user, device);

        ObjectNode r = ok();
        // The settings object is merged into the top level of the reply, after error false.
        r.putAll(settings);
        r.put("day_plan", plan(dayPlans.get(user)));
        r.put("week_plan", plan(weekPlans.get(user)));
        ArrayNode last = r.putArray("last_messages");
        // Every message sent here counts as delivered, so runTimer will not send it again.
        for (ObjectNode m : messages.get(user)) {
            last.add(m);
            deliveredMessages.add(m.get("id").asText());
        }
        r.put("shape_groups", shapeGroups);
        r.put("tariffs", tariffs);
        r.put("favourite_addresses", favouriteAddresses);
        ArrayNode favs = r.putArray("favourite_tasks");
        // Favourite tasks go out with id and name only.
        for (JsonNode f : favouriteTasks) favs.add(obj("id", f.path("id").asText(), "name", f.path("name").asText()));
        r.put("last_action", lastAction(running(user)));
        return r;
    }

    private JsonNode startAction(String call, String user, Map<String, String> p) {
        // A start the server already has (same hash, e.g. replayed after a lost reply) gets that action back.
        for (Action known : actions.get(user)) {
            if (known.hash != null && known.hash.equals(opt(p, "hash"))) return actionReply(known);
        }
        Action a = new Action();
        if (call.equals("startTaskAction")) {
            ObjectNode t = tasks.get(p.get("code"));
            if (t == null) return error("unknown_task_code");
            a.type = "task";
            a.code = t.get("code").asText();
            a.taskType = t.path("task_type").asInt();
            a.description = text(t.path("summary"), "");
        } else if (call.equals("startFavouriteTaskAction")) {
            JsonNode f = byId(favouriteTasks, p.get("favourite_id"));
            if (f == null) return error("unknown_task");
            a.type = "favourite";
            a.code = "";
            a.favouriteId = f.path("id").asText();
            // A favourite without task_type counts as type 1.
            a.taskType = f.path("task_type").asInt(1);
            a.description = text(f.path("name"), "");
        } else {
            a.type = "travel";
            a.code = "";
            // Trips always get task type 11 and a fixed description.
            a.taskType = 11;
            a.description = "On the road";
            a.from = opt(p, "from");
            a.to = opt(p, "to");
        }
        Action running = running(user);
        // Only one action per user may run: a second start gets action_in_progress with the
        // running action, and nothing is stored.
        if (running != null) return error("action_in_progress", "last_action", lastAction(running));
        a.id = String.valueOf(++actionSeq);
        a.hash = opt(p, "hash");
        a.position = opt(p, "position");
        // A trip's start point comes from the fields l and g; other actions send start_gps_lat and
        // start_gps_lon.
        a.startLat = opt(p, a.type.equals("travel") ? "l" : "start_gps_lat");
        a.startLon = opt(p, a.type.equals("travel") ? "g" : "start_gps_lon");
        a.startDatetime = opt(p, "start_datetime");
        actions.get(user).add(a);
        return actionReply(a);
    }

    private JsonNode stopTask(String user, Map<String, String> p) {
        Action a = action(user, p.get("action_id"));
        if (a == null) return error("unknown_action_id");
        // A second stop of the same action is refused with action_already_stopped and changes
        // nothing.
        if (!a.running) return error("action_already_stopped");
        a.running = false;
        // Only the text 1 counts as solved. A solved action gives its stored task node status 3,
        // which getTask and the plans then return.
        a.solved = "1".equals(p.get("task_solved"));
        // intOf turns a missing or non-numeric value into 0.
        a.contract = intOf(p.get("contract"));
        a.payment = intOf(p.get("payment"));
        a.note = opt(p, "note");
        a.stopDatetime = opt(p, "stop_datetime");
        if (a.solved && a.code != null && tasks.containsKey(a.code)) tasks.get(a.code).put("status", 3);
        return actionReply(a);
    }

    private JsonNode stopTravel(String user, Map<String, String> p) {
        Action a = action(user, p.get("action_id"));
        if (a == null) return error("unknown_action_id");
        if (!a.running) return error("action_already_stopped");
        String distance = p.getOrDefault("distance", "").trim();
        // The distance must be digits with an optional fraction, at most 12 digits before the
        // point: 12 and 12.5 pass, while 12km, -3 and .5 fail. The check comes before any change,
        // so a refused stop leaves the trip running.
        if (!distance.matches("\\d{1,12}(\\.\\d+)?")) return error("wrong_distance");
        a.running = false;
        a.distance = Double.valueOf(distance);
        // gpsl is a JSON list; text that is not one adds no points.
        a.gpsPoints.addAll(points(p.get("gpsl")));
        a.stopLat = opt(p, "l");
        a.stopLon = opt(p, "g");
        a.stopDatetime = opt(p, "stop_datetime");
        return actionReply(a);
    }

    private JsonNode runTimer(String user, Map<String, String> p) {
        // Posted points are added to the user's track, which is kept apart from the points of
        // trips.
        gps.get(user).addAll(points(p.get("gpsl")));
        ArrayNode unread = JSON.createArrayNode();
        for (ObjectNode m : messages.get(user)) {
            // A message goes out only while its status is the unread one, and only the first time
            // its id is added to deliveredMessages: a message posted with id 5 comes with the next
            // runTimer and not with the one after. The set holds the ids of all users together.
            if (m.path("status").asInt() == unreadStatus() && deliveredMessages.add(m.get("id").asText())) unread.add(m);
        }
        return ok("unread_messages", unread, "last_action", lastAction(running(user)));
    }

    private JsonNode contractNumber(Map<String, String> p) {
        String contractId = opt(p, "contract_id");
        ObjectNode task = null;
        for (ObjectNode t : tasks.values()) {
            // There is no break, so when several tasks share a contract_id, the last one in file
            // order wins. getTextValue gives null for a number node, so only text ids match.
            if (contractId != null && contractId.equals(t.path("contract_id").getTextValue())) task = t;
        }
        if (task == null) return error("unknown_contract");
        String tariffId = opt(p, "tariff");
        // A tariff of 0, or none at all, skips the tariff checks; otherwise the tariff must exist
        // and share the task's attribute_set_id.
        if (tariffId != null && !tariffId.equals("0")) {
            JsonNode tariff = byId(tariffs, tariffId);
            if (tariff == null) return error("unknown_tariff");
            if (!tariff.path("attribute_set_id").asText().equals(task.path("attribute_set_id").asText())) {
                return error("wrong_tariff");
            }
        }
        String ip = opt(p, "ip");
        // The IP address is optional. When given, it must be well formed and free, and it is then
        // marked used before the number is issued, so a later request for it gets ip_used.
        if (ip != null) {
            if (!validIp(ip)) return error("wrong_ip_format");
            if (usedIps.contains(ip)) return error("ip_used");
            usedIps.add(ip);
        }
        String number = String.valueOf(++contractSeq);
        // The new number is stored on the task, so getTask returns it from then on.
        task.put("contract_number", number);
        return ok("contract_number", number);
    }

    private JsonNode sendLog(Map<String, String> p) {
        String name = opt(p, "name");
        // log is Base64 of a gzip stream. The unpacked text is stored under name, with an absent
        // name stored as the empty string, and it replaces an earlier log of that name. Bad Base64
        // or a body that is not gzip answers error true.
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(
                Base64.getMimeDecoder().decode(p.getOrDefault("log", ""))))) {
            logs.put(name == null ? "" : name, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return ok();
        } catch (IOException | IllegalArgumentException e) {
            return obj("error", true);
        }
    }

    private JsonNode sendPhoto(Map<String, Part> parts) {
        Part file = parts.get("file");
        // The name comes from a filename field if one was sent, else from the file part's own
        // filename.
        String name = parts.containsKey("filename") ? parts.get("filename").text() : file == null ? null : file.fileName();
        if (file == null || name == null || name.isBlank()) return error("cannot_save_photo");
        // Photos are kept by name, so a second photo with the same name replaces the first.
        photos.put(name, new Photo(name, parts.containsKey("taskCode") ? parts.get("taskCode").text() : null,
                parts.containsKey("hash") ? parts.get("hash").text() : null, file.data()));
        return ok();
    }

    // ---- helpers ----

    /** The text of a value node; def for missing or null. */
    private static String text(JsonNode n, String def) {
        return n == null || n.isMissingNode() || n.isNull() ? def : n.asText();
    }

    /**
     * Without message_unread_status in the settings, the unread status is 2.
     */
    private int unreadStatus() { return settings.path("message_unread_status").asInt(2); }

    private ArrayNode plan(List<String> codes) {
        ArrayNode a = JSON.createArrayNode();
        // Codes were checked at load and tasks are never removed, so every entry is the live task
        // node, and later status changes show.
        for (String c : codes) a.add(tasks.get(c));
        return a;
    }

    private Action running(String user) {
        // Returns the first running action; startAction keeps at most one per user.
        for (Action a : actions.get(user)) if (a.running) return a;
        return null;
    }

    private Action action(String user, String id) {
        for (Action a : actions.get(user)) if (a.id.equals(id)) return a;
        return null;
    }

    private static JsonNode lastAction(Action a) {
        // No running action gives a JSON null for last_action.
        if (a == null) return NullNode.getInstance();
        return obj("action", obj("id", a.id, "code", a.code, "hash", a.hash, "task_type", a.taskType,
                "description", a.description), "in_action", a.running);
    }

    private static ObjectNode actionReply(Action a) { return ok("last_action", lastAction(a)); }

    /** An object from name/value pairs (JSON nodes, booleans, ints, longs, else text or null). */
    private static ObjectNode obj(Object... kv) {
        // kv alternates names and values, so its length must be even; an odd length throws
        // ArrayIndexOutOfBoundsException at the last name.
        ObjectNode o = JSON.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonNode n) o.put(k, n);
            else if (v instanceof Boolean b) o.put(k, b);
            else if (v instanceof Integer n) o.put(k, n);
            else if (v instanceof Long n) o.put(k, n);
            else if (v == null) o.putNull(k);
            else o.put(k, v.toString());
        }
        return o;
    }

    private static ObjectNode ok(Object... kv) {
        // error false comes first, then the given pairs; error() builds its reply the same way,
        // with error true and the code.
        ObjectNode o = obj("error", false);
        o.putAll(obj(kv));
        return o;
    }

    private static ObjectNode error(String code, Object... kv) {
        ObjectNode o = obj("error", true, "error_code", code);
        o.putAll(obj(kv));
        return o;
    }

    /** Entry of the array whose "id" reads as the given text, else null. */
    private static JsonNode byId(ArrayNode array, String id) {
        // The id is trimmed and compared with the node's id as text, so a number id 3 matches "3
        // "; a null id matches nothing.
        for (JsonNode n : array) if (id != null && n.path("id").asText().equals(id.trim())) return n;
        return null;
    }

    /** The value, or null when absent, empty or the text "null" (how the app posts a null). */
    private static String opt(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    private static int intOf(String s) {
        // At most 9 digits are allowed, so the value fits an int: " 42 " gives 42, while
        // 1234567890 and 4.5 give 0.
        return s != null && s.trim().matches("-?\\d{1,9}") ? Integer.parseInt(s.trim()) : 0;
    }

    private static List<GpsPoint> points(String json) {
        List<GpsPoint> out = new ArrayList<>();
        try {
            // A null text reads as an empty list; a point lacking a field keeps an empty text or
            // time 0.
            for (JsonNode n : JSON.readTree(json == null ? "[]" : json)) {
                out.add(new GpsPoint(n.path("l").asText(), n.path("g").asText(), n.path("t").asLong()));
            }
        } catch (IOException e) {
            // not a list of points: nothing to keep
        }
        return out;
    }

    /** Compares dotted versions number by number ("2.100" > "2.9"); missing parts count as 0. */
    static int compareVersions(String a, String b) {
        // x and y are the dotted parts. A null version has no parts, so it compares like 0.
        String[] x = a == null ? new String[0] : a.trim().split("\\."), y = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Each part counts by its leading digits: 2.100 against 2.9 compares 100 with 9, 3b
            // counts as 3, a part with no leading digits counts as 0, and 1.2 equals 1.2.0.
            int c = Long.compare(i < x.length ? leadingNumber(x[i]) : 0, i < y.length ? leadingNumber(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static long leadingNumber(String s) {
        // At most 18 digits are read, so the number always fits a long.
        Matcher m = Pattern.compile("^\\d{1,18}").matcher(s);
        return m.find() ? Long.parseLong(m.group()) : 0;
    }

    private static boolean validIp(String ip) {
        Matcher m = IPV4.matcher(ip);
        if (!m.matches()) return false;
        for (int i = 1; i <= 4; i++) if (Integer.parseInt(m.group(i)) > 255) return false;
        return true;
    }

    private static long ipToLong(String ip) {
        long v = 0;
        for (String part : ip.split("\\.")) v = v * 256 + Integer.parseInt(part);
        return v;
    }

    /** "a.b.c.x-a.b.c.y, d.e.f.g" (the end may also be just the last number) to single addresses. */
    static List<String> expand(String ranges) {
        List<String> out = new ArrayList<>();
        for (String range : ranges.split(",")) {
            String[] ends = range.trim().split("\\s*-\\s*", 2);
            // A range whose start or end is not a valid address is skipped.
            if (!validIp(ends[0])) continue;
            String end = ends.length < 2 ? ends[0]
                    : ends[1].contains(".") ? ends[1] : ends[0].substring(0, ends[0].lastIndexOf('.') + 1) + ends[1];
            if (!validIp(end)) continue;
            // At most 65536 addresses come from one range, and an end below the start lists
            // nothing.
            for (long v = ipToLong(ends[0]), last = Math.min(ipToLong(end), v + 65535); v <= last; v++) {
                // Splits the value back into its four numbers.
                out.add((v >> 24) + "." + ((v >> 16) & 255) + "." + ((v >> 8) & 255) + "." + (v & 255));
            }
        }
        return out;
    }

    // ---- request bodies ----

    private static Charset charset(String contentType, Charset fallback) {
        // Matches charset= in any case, with optional quotes; a missing or unknown name gives the
        // fallback.
        Matcher m = Pattern.compile("(?i)charset=\"?([^\";\\s]+)").matcher(contentType == null ? "" : contentType);
        try {
            return m.find() ? Charset.forName(m.group(1)) : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * Query string plus, for url-encoded bodies, the form fields. Decoded with the declared charset;
     * without one, as UTF-8 when the bytes are valid UTF-8, else ISO-8859-1 (what HttpClient 4
     * uses when the app gives none).
     */
    private static Map<String, String> form(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Charset cs = charset(type, null);
        Map<String, String> p = new LinkedHashMap<>();
        // The query is read first, always as UTF-8, so body fields of the same name replace query
        // fields.
        decodePairs(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, p);
        if (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            // Only url-encoded bodies, or bodies without a Content-Type, add fields. The bytes
            // become ISO-8859-1 text so that each byte is one char, which urlDecode writes back as
            // the same byte.
            decodePairs(new String(body, StandardCharsets.ISO_8859_1), cs, p);
        }
        return p;
    }

    private static void decodePairs(String raw, Charset cs, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            into.put(urlDecode(kv[0], cs), kv.length > 1 ? urlDecode(kv[1], cs) : "");
        }
    }

    private static String urlDecode(String s, Charset cs) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Needs two hex digits after %: %41 gives the byte 41 hex, while %zz or a trailing %4
            // stay as they are; + becomes a space.
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(c == '+' ? ' ' : c);
            }
        }
        byte[] b = bytes.toByteArray();
        // A declared charset decides. Otherwise the strict UTF-8 decoder throws on bad bytes: C3
        // A1 reads as á in UTF-8, while a lone E1 falls back to ISO-8859-1, also giving á.
        if (cs != null) return new String(b, cs);
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, StandardCharsets.ISO_8859_1);
        }
    }

    /** Parts of a multipart/form-data body by field name. */
    private static Map<String, Part> multipart(HttpExchange ex, byte[] body) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        // Without a multipart type and a boundary the map stays empty, which sendPhoto answers
        // with cannot_save_photo.
        if (type == null || !type.toLowerCase().startsWith("multipart/") || !bm.find()) return parts;
        // Each delimiter is a CRLF, two dashes and the boundary.
        byte[] delimiter = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // Treat the body as if it began with CRLF, so every delimiter looks alike.
        byte[] b = new byte[body.length + 2];
        System.arraycopy(new byte[] {'\r', '\n'}, 0, b, 0, 2);
        System.arraycopy(body, 0, b, 2, body.length);
        int pos = indexOf(b, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // Two dashes right after a delimiter mark the closing one.
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            // Headers start after the CRLF that ends the delimiter line and run to the blank line.
            // The content ends where the next delimiter's CRLF begins, so that CRLF is not part of
            // the data.
            int headersAt = indexOf(b, "\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 2;
            int contentAt = indexOf(b, headerEnd, headersAt - 2);
            int next = indexOf(b, delimiter, Math.max(contentAt, start));
            // headersAt below 2 means no CRLF was found; any missing marker stops parsing and
            // keeps the parts found so far.
            if (headersAt < 2 || contentAt < 0 || next < 0) break;
            String headers = new String(b, headersAt, contentAt - headersAt, StandardCharsets.UTF_8);
            // name= must follow a semicolon or whitespace, so the name inside filename= is not
            // taken as the field name.
            Matcher name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            // A part's own charset decides how its text is read, with UTF-8 when none is declared.
            Matcher ct = Pattern.compile("(?im)^content-type:(.*)$").matcher(headers);
            // Parts without a name are skipped, and a repeated name keeps the last part.
            if (name.find()) {
                parts.put(name.group(1), new Part(file.find() ? file.group(1) : null,
                        Arrays.copyOfRange(b, contentAt + 4, next),
                        charset(ct.find() ? ct.group(1) : null, StandardCharsets.UTF_8)));
            }
            pos = next;
        }
        return parts;
    }

    /**
     * A plain search for pattern starting at from: a negative from starts at 0, and -1 means not
     * found.
     */
    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
