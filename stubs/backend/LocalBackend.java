// Local stand-in for the app's server, for tests and local runs. A small in-memory HTTP backend on
// the JDK's com.sun.net.httpserver (plus Gson) that answers every endpoint the app calls, computed
// from the request and from state loaded fresh from seed.json at each start. Not for production.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** In-memory replacement backend. Start with {@link #start(int)}, stop with {@link #stop()}. */
public final class LocalBackend {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final ZoneId ZONE = ZoneId.of("Europe/London");
    /** Keys of the User JSON the server answers (the app's readUser keys, without password). */
    private static final String[] USER_KEYS = {"id", "codeId", "email", "firstName", "lastName",
            "employer", "jobTitle", "jobCategoryId", "country", "city", "zipCode", "locationId",
            "referralCode", "referralCodeId", "status"};
    /** Fields PUT v1.1/users may change (never password or status). */
    private static final String[] EDITABLE = {"email", "firstName", "lastName", "employer",
            "jobTitle", "jobCategoryId", "country", "city", "zipCode", "locationId"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    // ---- state, rebuilt from the seed at each start ----
    private final JsonObject seed;
    private final Map<String, JsonObject> locations = new LinkedHashMap<>();   // top-level, by id
    private final Map<String, List<JsonObject>> blocks = new LinkedHashMap<>(); // parent id -> blocks
    private final Map<String, JsonObject> offers = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();       // by id, with password
    private final Map<String, JsonObject> codes = new LinkedHashMap<>();       // by upper-case code
    private final Map<String, JsonObject> jobOffers = new LinkedHashMap<>();
    private final Map<String, String[]> sessions = new HashMap<>();            // token -> {userId, deviceId}
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final Map<String, List<JsonObject>> redemptions = new HashMap<>();
    private final Map<String, List<String>> views = new HashMap<>();
    private final Map<String, List<JsonObject>> applications = new HashMap<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, byte[]> proofs = new HashMap<>();
    private final Map<String, Integer> formOpens = new HashMap<>();
    private final List<String> passwordResets = new ArrayList<>();

    private LocalBackend(int port, JsonObject seed) throws IOException {
        this.seed = seed;
        loadState();
        defineRoutes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    // ---------------------------------------------------------------- public API

    /** Starts a backend on 127.0.0.1:port (0 picks a free port), loading the seed afresh. */
    public static LocalBackend start(int port) {
        try {
            return new LocalBackend(port, loadSeed());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        LocalBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println(backend.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- seed

    /** System property backend.seed, else stubs/backend/seed.json. */
    private static JsonObject loadSeed() throws IOException {
        String prop = System.getProperty("backend.seed");
        Path path = prop != null && !prop.isBlank() ? Path.of(prop) : Path.of("stubs", "backend", "seed.json");
        return JsonParser.parseString(Files.readString(path)).getAsJsonObject();
    }

    private void loadState() {
        for (JsonElement e : seed.getAsJsonArray("locations")) {
            JsonObject loc = e.getAsJsonObject();
            List<JsonObject> children = new ArrayList<>();
            if (loc.has("blocks")) {
                loc.getAsJsonArray("blocks").forEach(b -> children.add(b.getAsJsonObject()));
            }
            locations.put(str(loc, "id"), loc);
            blocks.put(str(loc, "id"), children);
        }
        index("offers", offers, "id");
        index("users", users, "id");
        index("jobOffers", jobOffers, "id");
        for (JsonElement e : seed.getAsJsonArray("referralCodes")) {
            codes.put(str(e.getAsJsonObject(), "code").toUpperCase(Locale.ROOT), e.getAsJsonObject());
        }
    }

    private void index(String key, Map<String, JsonObject> into, String idKey) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            into.put(str(e.getAsJsonObject(), idKey), e.getAsJsonObject());
        }
    }

    // ---------------------------------------------------------------- routes

    private void defineRoutes() {
        // session and account
        route("POST", "v1.0/sessions", false, this::login);
        route("POST", "v1.0/sessions/logout", true, this::logout);
        route("POST", "v1.1/users", false, this::register);
        route("GET", "v1.1/users", true, r -> ok(userJson(r.userId)));
        route("PUT", "v1.1/users", true, this::updateUser);
        route("POST", "v1.1/users/change-password", true, this::changePassword);
        route("POST", "v1.1/users/forgotten-password", false, this::forgotPassword);
        route("POST", "v1.1/users/proof-of-employment", true, this::uploadProof);
        route("POST", "v1.1/users/add-referral-code", true, this::addReferralCode);
        route("GET", "v1.0/referral-code-id/*", false, this::checkReferralCode);
        route("POST", "v1.0/user-devices", true, this::userDevice);
        route("GET", "v1.0/users/dashboard/savings", true, this::savings);
        // locations and offers
        route("GET", "v1.0/locations", false, r -> ok(array(locations.values(), LocalBackend::locationJson)));
        route("GET", "v1.0/locations/nearest", false, this::nearestLocation);
        route("GET", "v1.0/locations/*/locations", false, this::subLocations);
        route("GET", "v1.0/locations/*/offers", true, this::locationOffers);
        route("GET", "v1.0/locations/*/job-offers", true, this::locationJobOffers);
        route("GET", "v1.0/offers/nearest", true, this::nearestOffers);
        route("POST", "v1.0/offers/*/view", true, this::viewOffer);
        route("POST", "v1.1/offers/*/view", true, this::viewOffer);
        route("POST", "v1.1/offers/*/generate-code", true, this::generateCode);
        route("POST", "v1.1/offers/redeem", true, this::redeem);
        route("GET", "v1.0/favourites", true, this::getFavourites);
        route("POST", "v1.0/favourites/*", true, this::addFavourite);
        route("DELETE", "v1.0/favourites/*", true, this::deleteFavourite);
        // catalogue
        route("GET", "v1.0/offer-types", true, r -> ok(seed.getAsJsonArray("offerTypes")));
        route("GET", "v1.0/resources/menu-icons", true, r -> ok(seed.getAsJsonObject("menuIcons")));
        route("GET", "v1.0/pages/*", false, this::page);
        route("GET", "v1.0/sponsors", false, r -> ok(seed.getAsJsonObject("sponsor")));
        route("GET", "v1.0/images/*", true, r -> new Res(200, "image/png", png(r.seg(2))));
        route("GET", "v1.0/sponsors/*", false, r -> new Res(200, "image/png", png("sponsor:" + r.seg(2))));
        // jobs
        route("GET", "v1.0/job-categories", true, r -> ok(seed.getAsJsonArray("jobCategories")));
        route("GET", "v1.0/job-offers/types", true, r -> ok(seed.getAsJsonArray("jobOfferTypes")));
        route("GET", "v1.0/job-offers", true, r -> ok(array(jobOffers.values(), this::jobJson)));
        route("GET", "v1.0/job-offers/*", true, this::getJobOffer);
        route("POST", "v1.0/job-offers/*/submit-application", true, this::submitApplication);
        route("POST", "v1.0/job-offers/*/open-application-form", true, this::openApplicationForm);
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final boolean auth;
        final Function<Req, Res> handler;

        Route(String method, String[] pattern, boolean auth, Function<Req, Res> handler) {
            this.method = method;
            this.pattern = pattern;
            this.auth = auth;
            this.handler = handler;
        }

        boolean matches(List<String> seg) {
            if (seg.size() != pattern.length) {
                return false;
            }
            for (int i = 0; i < pattern.length; i++) {
                if (!pattern[i].equals("*") && !pattern[i].equals(seg.get(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    private void route(String method, String pattern, boolean auth, Function<Req, Res> handler) {
        routes.add(new Route(method, pattern.split("/"), auth, handler));
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Req {
        String method;
        String token;
        String userId;
        String contentType;
        List<String> seg = new ArrayList<>();
        Map<String, String> query = new HashMap<>();
        byte[] body;

        String seg(int i) {
            return seg.get(i);
        }

        JsonElement json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
        }

        JsonObject obj() {
            JsonElement e = json();
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    private static final class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Res ok(JsonElement body) {
        return json(200, body);
    }

    private static Res json(int status, JsonElement body) {
        return new Res(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Res error(int status, String code) {
        return json(status, obj("error", code));
    }

    private static Res empty() {
        return ok(new JsonObject());
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            res = dispatch(parseRequest(ex));
        } catch (JsonParseException | UnsupportedOperationException | IllegalStateException
                 | IllegalArgumentException | ClassCastException | IndexOutOfBoundsException e) {
            res = error(400, "BAD_REQUEST");
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = error(500, "INTERNAL_ERROR");
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        if (res.body.length > 0) {
            ex.getResponseBody().write(res.body);
        }
        ex.close();
    }

    /** Normalises the path: decodes each segment, trims it and drops empty ones (doubled slashes). */
    private static Req parseRequest(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.token = ex.getRequestHeaders().getFirst("x-auth-token");
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        r.body = ex.getRequestBody().readAllBytes();
        // The raw request target, because URI would read "//v1.0/..." as an authority.
        String target = ex.getRequestURI().toString().replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/]*", "");
        int qm = target.indexOf('?');
        String rawPath = qm >= 0 ? target.substring(0, qm) : target;
        String q = qm >= 0 ? target.substring(qm + 1) : null;
        for (String s : rawPath.split("/")) {
            String d = URLDecoder.decode(s, StandardCharsets.UTF_8).trim();
            if (!d.isEmpty()) {
                r.seg.add(d);
            }
        }
        if (q != null) {
            for (String kv : q.split("&")) {
                if (kv.isEmpty()) {
                    continue;
                }
                int eq = kv.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
                r.query.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return r;
    }

    private synchronized Res dispatch(Req r) {
        String[] session = r.token == null ? null : sessions.get(r.token.trim());
        if (session != null && users.containsKey(session[0])) {
            r.userId = session[0];
        }
        boolean pathKnown = false;
        for (Route route : routes) {
            if (!route.matches(r.seg)) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(r.method)) {
                continue;
            }
            if (route.auth && r.userId == null) {
                return error(401, "UNAUTHORIZED");
            }
            return route.handler.apply(r);
        }
        return pathKnown ? error(405, "METHOD_NOT_ALLOWED") : error(404, "NOT_FOUND");
    }

    // ---------------------------------------------------------------- session and account

    private Res login(Req r) {
        JsonObject b = r.obj();
        JsonObject user = findByEmail(str(b, "username"));
        if (user == null) {
            return error(401, "INVALID_USERNAME");
        }
        if (!Objects.equals(str(user, "password"), str(b, "password"))) {
            return error(401, "INVALID_PASSWORD");
        }
        return ok(newSession(user, str(b, "token")));
    }

    private JsonObject newSession(JsonObject user, String deviceId) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte x : bytes) {
            token.append(String.format("%02x", x));
        }
        String device = deviceId == null || deviceId.isBlank() ? UUID.randomUUID().toString() : deviceId;
        sessions.put(token.toString(), new String[]{str(user, "id"), device});
        JsonObject s = obj("userId", str(user, "id"), "sessionId", token.toString(), "deviceId", device);
        s.add("user", userJson(str(user, "id")));
        return s;
    }

    private Res logout(Req r) {
        sessions.remove(r.token.trim());
        return empty();
    }

    private Res register(Req r) {
        JsonObject b = r.obj();
        String email = trimmed(str(b, "email"));
        String password = str(b, "password");
        if (email == null || password == null || password.isEmpty()) {
            return error(400, "INVALID_REQUEST");
        }
        if (findByEmail(email) != null) {
            return error(409, "USER_ALREADY_EXISTS");
        }
        JsonObject u = new JsonObject();
        for (String k : EDITABLE) {
            u.addProperty(k, str(b, k));
        }
        u.addProperty("email", email);
        u.addProperty("password", password);
        int n = users.size();
        while (users.containsKey("user-" + n)) {
            n++;
        }
        u.addProperty("id", "user-" + n);
        u.addProperty("codeId", newCodeId());
        JsonObject code = codeById(str(b, "referralCodeId"));
        if (code == null && str(b, "referralCode") != null) {
            code = codes.get(str(b, "referralCode").toUpperCase(Locale.ROOT));
        }
        if (code != null && codeError(code) != null) {
            code = null;
        }
        u.addProperty("referralCode", code == null ? null : str(code, "code"));
        u.addProperty("referralCodeId", code == null ? null : str(code, "id"));
        // The server sets the status, never the body. A staff-incentive code skips the proof upload
        // in the app, so there is no proof to wait for.
        boolean staff = code != null && "STAFF_INCENTIVE".equals(str(code, "type"));
        u.addProperty("status", staff ? "WAITING_FOR_APPROVAL" : "WAITING_FOR_PROOF");
        u.addProperty("membershipExpiryDate", LocalDate.now(ZONE).plusYears(1).toString());
        users.put(str(u, "id"), u);
        return ok(newSession(u, str(b, "token")));
    }

    private String newCodeId() {
        while (true) {
            String id = "M" + (100000 + random.nextInt(900000));
            if (users.values().stream().noneMatch(u -> id.equals(str(u, "codeId")))) {
                return id;
            }
        }
    }

    private Res updateUser(Req r) {
        JsonObject b = r.obj();
        JsonObject u = users.get(r.userId);
        String email = trimmed(str(b, "email"));
        if (email != null) {
            JsonObject other = findByEmail(email);
            if (other != null && other != u) {
                return error(409, "USER_ALREADY_EXISTS");
            }
        }
        for (String k : EDITABLE) {
            if (str(b, k) != null) {
                u.addProperty(k, str(b, k));
            }
        }
        if (email != null) {
            u.addProperty("email", email);
        }
        return ok(userJson(r.userId));
    }

    private Res changePassword(Req r) {
        JsonObject b = r.obj();
        JsonObject u = users.get(r.userId);
        if (!Objects.equals(str(u, "password"), str(b, "oldPassword"))) {
            return error(400, "INVALID_PASSWORD");
        }
        String newPassword = str(b, "newPassword");
        if (newPassword == null || newPassword.isEmpty()) {
            return error(400, "INVALID_NEW_PASSWORD");
        }
        u.addProperty("password", newPassword);
        return empty();
    }

    private Res forgotPassword(Req r) {
        JsonObject user = findByEmail(str(r.obj(), "email"));
        if (user == null) {
            return error(404, "USER_NOT_FOUND");
        }
        passwordResets.add(str(user, "email"));
        return empty();
    }

    private Res uploadProof(Req r) {
        byte[] file = fileFromBody(r);
        if (file.length == 0) {
            return error(400, "EMPTY_FILE");
        }
        proofs.put(r.userId, file);
        JsonObject u = users.get(r.userId);
        String status = str(u, "status");
        if ("WAITING_FOR_PROOF".equals(status) || "REJECTED".equals(status)) {
            u.addProperty("status", "WAITING_FOR_APPROVAL");
        }
        return ok(userJson(r.userId));
    }

    /** The first file part of a multipart/form-data body (else its first part), or the raw body. */
    private static byte[] fileFromBody(Req r) {
        String ct = r.contentType == null ? "" : r.contentType;
        int bi = ct.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (!ct.toLowerCase(Locale.ROOT).startsWith("multipart/") || bi < 0) {
            return r.body;
        }
        String boundary = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] first = null;
        int pos = indexOf(r.body, delim, 0);
        while (pos >= 0) {
            int headStart = pos + delim.length;
            int headEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(r.body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0 || next < 0 || headEnd > next) {
                break;
            }
            byte[] part = Arrays.copyOfRange(r.body, headEnd + 4, next);
            String head = new String(r.body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
            if (head.toLowerCase(Locale.ROOT).contains("filename=")) {
                return part;
            }
            if (first == null) {
                first = part;
            }
            pos = next + 2;
        }
        return first == null ? new byte[0] : first;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private Res userDevice(Req r) {
        JsonObject b = r.obj();
        devices.put(r.userId, obj("deviceId", str(b, "deviceId"), "token", str(b, "token")));
        return empty();
    }

    // ---------------------------------------------------------------- referral codes

    private Res checkReferralCode(Req r) {
        JsonObject code = codes.get(r.seg(2).toUpperCase(Locale.ROOT));
        Res err = codeError(code);
        return err != null ? err : ok(obj("id", str(code, "id"), "type", str(code, "type")));
    }

    private Res addReferralCode(Req r) {
        String text = trimmed(str(r.obj(), "referralCode"));
        JsonObject code = text == null ? null : codes.get(text.toUpperCase(Locale.ROOT));
        Res err = codeError(code);
        if (err != null) {
            return err;
        }
        JsonObject u = users.get(r.userId);
        u.addProperty("referralCode", str(code, "code"));
        u.addProperty("referralCodeId", str(code, "id"));
        boolean free = code.has("isFree") && code.get("isFree").getAsBoolean();
        // A free code pays the membership: it activates only a member who waits for payment.
        if (free && Arrays.asList("FIRST_TIMER", "PAYMENT_REQUIRED").contains(str(u, "status"))) {
            u.addProperty("status", "ACTIVE");
        }
        JsonObject skus = obj("androidSKU", free ? null : str(code, "androidSKU"), "iosSKU", free ? null : str(code, "iosSKU"));
        JsonObject answer = new JsonObject();
        answer.add("skus", skus);
        answer.addProperty("isFree", free);
        return ok(answer);
    }

    private static Res codeError(JsonObject code) {
        if (code == null) {
            return error(404, "REFERRAL_CODE_NOT_FOUND");
        }
        String state = str(code, "state");
        if ("USED".equals(state)) {
            return error(409, "REFERRAL_CODE_ALREADY_USED");
        }
        if ("EXPIRED".equals(state)) {
            return error(409, "REFERRAL_CODE_NO_LONGER_VALID");
        }
        return null;
    }

    private JsonObject codeById(String id) {
        return id == null ? null : codes.values().stream().filter(c -> id.equals(str(c, "id"))).findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- locations and offers

    private static JsonObject locationJson(JsonObject loc) {
        JsonObject o = obj("id", str(loc, "id"), "name", str(loc, "name"));
        o.add("latitude", loc.get("latitude"));
        o.add("longitude", loc.get("longitude"));
        return o;
    }

    /** Location ids an area covers: a top-level location and its blocks, a block, or all for ID_ALL. */
    private Set<String> area(String id) {
        Set<String> ids = new LinkedHashSet<>();
        if ("ID_ALL".equals(id)) {
            ids.addAll(locations.keySet());
            blocks.values().forEach(list -> list.forEach(b -> ids.add(str(b, "id"))));
        } else if (locations.containsKey(id)) {
            ids.add(id);
            blocks.get(id).forEach(b -> ids.add(str(b, "id")));
        } else if (blocks.values().stream().anyMatch(l -> l.stream().anyMatch(b -> id.equals(str(b, "id"))))) {
            ids.add(id);
        }
        return ids;
    }

    private Res nearestLocation(Req r) {
        double[] at = coordinates(r);
        if (at == null) {
            return error(400, "INVALID_COORDINATES");
        }
        return locations.values().stream()
                .min(Comparator.comparingDouble(l -> distance(at, l)))
                .map(l -> ok(locationJson(l))).orElse(error(404, "NOT_FOUND"));
    }

    private Res subLocations(Req r) {
        String id = r.seg(2);
        if ("ID_ALL".equals(id)) {
            List<JsonObject> all = new ArrayList<>();
            blocks.values().forEach(all::addAll);
            return ok(array(all, LocalBackend::locationJson));
        }
        if (!locations.containsKey(id)) {
            return error(404, "LOCATION_NOT_FOUND");
        }
        return ok(array(blocks.get(id), LocalBackend::locationJson));
    }

    private Res locationOffers(Req r) {
        Set<String> ids = area(r.seg(2));
        if (ids.isEmpty()) {
            return error(404, "LOCATION_NOT_FOUND");
        }
        return ok(array(offers.values().stream().filter(o -> ids.contains(str(o, "locationId"))).toList(),
                o -> offerJson(o, r.userId)));
    }

    private Res nearestOffers(Req r) {
        double[] at = coordinates(r);
        if (at == null) {
            return error(400, "INVALID_COORDINATES");
        }
        String max = r.query.get("maxCount");
        int maxCount = max == null || max.isBlank() ? 100 : Integer.parseInt(max.trim());
        List<JsonObject> sorted = offers.values().stream()
                .sorted(Comparator.comparingDouble(o -> distance(at, o))).limit(Math.max(0, maxCount)).toList();
        return ok(array(sorted, o -> offerJson(o, r.userId)));
    }

    private JsonObject offerJson(JsonObject offer, String userId) {
        JsonObject o = offer.deepCopy();
        o.remove("savingValue");
        o.addProperty("isFavourite", userId != null && favourites.getOrDefault(userId, Set.of()).contains(str(offer, "id")));
        return o;
    }

    private Res viewOffer(Req r) {
        JsonObject offer = offers.get(r.seg(2));
        if (offer == null) {
            return error(404, "OFFER_NOT_FOUND");
        }
        views.computeIfAbsent(r.userId, k -> new ArrayList<>()).add(r.seg(2));
        return ok(offerJson(offer, r.userId));
    }

    private Res generateCode(Req r) {
        JsonObject offer = offers.get(r.seg(2));
        if (offer == null) {
            return error(404, "OFFER_NOT_FOUND");
        }
        JsonObject b = r.obj();
        Integer party = b.has("partySize") && !b.get("partySize").isJsonNull() ? b.get("partySize").getAsInt() : null;
        int max = offer.has("maxNumberOfPeople") ? offer.get("maxNumberOfPeople").getAsInt() : 0;
        if (party != null && (party < 1 || (max > 0 && party > max))) {
            return error(400, "INVALID_PARTY_SIZE");
        }
        JsonObject red = recordRedemption(r.userId, str(offer, "id"), null, b, party);
        return ok(obj("code", str(red, "code"), "offerId", str(offer, "id")));
    }

    private Res redeem(Req r) {
        JsonElement body = r.json();
        if (!body.isJsonArray()) {
            return error(400, "INVALID_REQUEST");
        }
        int recorded = 0;
        int total = 0;
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            String offerId = str(item, "offerId");
            String type = str(item, "type");
            String today = LocalDate.now(ZONE).toString();
            total++;
            if (!offers.containsKey(offerId)) {
                continue;
            }
            boolean seen = redemptions.getOrDefault(r.userId, List.of()).stream().anyMatch(x ->
                    offerId.equals(str(x, "offerId")) && Objects.equals(type, str(x, "type")) && today.equals(str(x, "date")));
            if (seen) {
                continue;
            }
            JsonElement p = item.get("partySize");
            recordRedemption(r.userId, offerId, type, item, p == null || p.isJsonNull() ? null : p.getAsInt());
            recorded++;
        }
        return total > 0 && recorded == 0 ? error(409, "ALREADY_REDEEMED") : empty();
    }

    private JsonObject recordRedemption(String userId, String offerId, String type, JsonObject where, Integer party) {
        List<JsonObject> list = redemptions.computeIfAbsent(userId, k -> new ArrayList<>());
        String code = String.format("%s-%04d-%04X", str(users.get(userId), "codeId"), list.size() + 1, random.nextInt(0x10000));
        JsonObject red = obj("offerId", offerId, "type", type, "date", LocalDate.now(ZONE).toString(),
                "at", LocalDateTime.now(ZONE).toString(), "code", code);
        red.add("latitude", where.get("latitude"));
        red.add("longitude", where.get("longitude"));
        red.addProperty("partySize", party);
        list.add(red);
        return red;
    }

    private Res getFavourites(Req r) {
        Set<String> ids = favourites.getOrDefault(r.userId, Set.of());
        return ok(array(ids.stream().map(offers::get).filter(Objects::nonNull).toList(), o -> offerJson(o, r.userId)));
    }

    private Res addFavourite(Req r) {
        if (!offers.containsKey(r.seg(2))) {
            return error(404, "OFFER_NOT_FOUND");
        }
        favourites.computeIfAbsent(r.userId, k -> new LinkedHashSet<>()).add(r.seg(2));
        return empty();
    }

    private Res deleteFavourite(Req r) {
        if (!offers.containsKey(r.seg(2))) {
            return error(404, "OFFER_NOT_FOUND");
        }
        favourites.getOrDefault(r.userId, new LinkedHashSet<>()).remove(r.seg(2));
        return empty();
    }

    private Res savings(Req r) {
        List<JsonObject> list = redemptions.getOrDefault(r.userId, List.of());
        double saved = 0;
        for (JsonObject red : list) {
            JsonObject offer = offers.get(str(red, "offerId"));
            if (offer != null && offer.has("savingValue")) {
                saved += offer.get("savingValue").getAsDouble();
            }
        }
        saved = Math.round(saved * 100) / 100.0;
        JsonObject last = list.isEmpty() ? null : list.get(list.size() - 1);
        JsonObject s = new JsonObject();
        s.addProperty("unlockedOffersCount", list.size());
        s.addProperty("savedAmount", saved);
        s.addProperty("currency", str(seed, "currency"));
        s.addProperty("currencyWithPrice", str(seed, "currencySymbol") + String.format(Locale.ROOT, "%.2f", saved));
        s.addProperty("lastVisitName", last == null ? null : str(offers.get(str(last, "offerId")), "establishment"));
        s.addProperty("dateOfLastVisit", last == null ? null : str(last, "date"));
        s.addProperty("membershipExpiryDate", str(users.get(r.userId), "membershipExpiryDate"));
        s.addProperty("msgSavingBase", str(seed, "msgSavingBase"));
        return ok(s);
    }

    private Res page(Req r) {
        JsonObject pages = seed.getAsJsonObject("pages");
        return pages.has(r.seg(2)) ? ok(obj("content", str(pages, r.seg(2)))) : error(404, "PAGE_NOT_FOUND");
    }

    // ---------------------------------------------------------------- jobs

    private JsonObject jobJson(JsonObject job) {
        JsonObject o = job.deepCopy();
        String image = str(job, "image");
        if (image != null && !image.matches("(?i)https?://.*")) {
            o.addProperty("image", baseUrl() + image.replaceFirst("^/+", ""));
        }
        return o;
    }

    private Res locationJobOffers(Req r) {
        Set<String> ids = area(r.seg(2));
        if (ids.isEmpty()) {
            return error(404, "LOCATION_NOT_FOUND");
        }
        String typeId = r.query.get("typeId");
        String typeName = null;
        if (typeId != null && !typeId.isBlank()) {
            for (JsonElement t : seed.getAsJsonArray("jobOfferTypes")) {
                if (typeId.equals(str(t.getAsJsonObject(), "id"))) {
                    typeName = str(t.getAsJsonObject(), "name");
                }
            }
            if (typeName == null) {
                return ok(new JsonArray());
            }
        }
        String type = "All".equals(typeName) ? null : typeName;
        return ok(array(jobOffers.values().stream().filter(j -> ids.contains(str(j, "locationId"))
                && (type == null || type.equals(str(j, "jobType")))).toList(), this::jobJson));
    }

    private Res getJobOffer(Req r) {
        JsonObject job = jobOffers.get(r.seg(2));
        return job == null ? error(404, "JOB_OFFER_NOT_FOUND") : ok(jobJson(job));
    }

    private Res submitApplication(Req r) {
        if (!jobOffers.containsKey(r.seg(2))) {
            return error(404, "JOB_OFFER_NOT_FOUND");
        }
        JsonObject application = r.obj().deepCopy();
        application.addProperty("jobOfferId", r.seg(2));
        application.addProperty("at", LocalDateTime.now(ZONE).toString());
        applications.computeIfAbsent(r.userId, k -> new ArrayList<>()).add(application);
        return empty();
    }

    private Res openApplicationForm(Req r) {
        if (!jobOffers.containsKey(r.seg(2))) {
            return error(404, "JOB_OFFER_NOT_FOUND");
        }
        formOpens.merge(r.seg(2), 1, Integer::sum);
        return empty();
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject findByEmail(String email) {
        String e = trimmed(email);
        return e == null ? null : users.values().stream()
                .filter(u -> e.equalsIgnoreCase(str(u, "email"))).findFirst().orElse(null);
    }

    private JsonObject userJson(String userId) {
        JsonObject u = users.get(userId);
        JsonObject o = new JsonObject();
        for (String k : USER_KEYS) {
            o.add(k, u.has(k) ? u.get(k) : JsonNull.INSTANCE);
        }
        o.addProperty("redemptionsCount", redemptions.getOrDefault(userId, List.of()).size());
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String trimmed(String s) {
        return s == null || s.isBlank() ? null : s.trim();
    }

    /** A JSON object from alternating keys and string values (null values become JSON null). */
    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JsonArray array(Iterable<JsonObject> items, Function<JsonObject, JsonObject> f) {
        JsonArray a = new JsonArray();
        for (JsonObject item : items) {
            a.add(f.apply(item));
        }
        return a;
    }

    private static double[] coordinates(Req r) {
        try {
            return new double[]{Double.parseDouble(r.query.get("latitude").trim()),
                    Double.parseDouble(r.query.get("longitude").trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Haversine distance in metres from a point to an object with latitude and longitude. */
    private static double distance(double[] at, JsonObject o) {
        double lat = o.get("latitude").getAsDouble();
        double lon = o.get("longitude").getAsDouble();
        double dLat = Math.toRadians(lat - at[0]);
        double dLon = Math.toRadians(lon - at[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(at[0])) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** A 32x32 PNG in one solid colour derived from the id, built by hand (RGB, no filter). */
    static byte[] png(String id) {
        int size = 32;
        int rgb = id.hashCode() & 0xFFFFFF | 0x202020;
        byte[] raw = new byte[size * (1 + 3 * size)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int p = y * (1 + 3 * size) + 1 + 3 * x;
                raw[p] = (byte) (rgb >> 16);
                raw[p + 1] = (byte) (rgb >> 8);
                raw[p + 2] = (byte) rgb;
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit depth, RGB, deflate, no filter, no interlace
            chunk(out, "IHDR", ihdr.toByteArray());
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                z.write(raw);
            }
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
