// Stand-in for the app's portal server (the address in app.network.BaseRequest.buildUrl) and for the
// Amazon S3 endpoint the uploads go to (app.core.common.cloud.aws.S3TransferHelper). Keeps users,
// organisations, posts, comments, likes, locations and uploaded objects in memory, starting empty.
// Point the app at it with the system properties "infi.server" and "infi.s3" set to getBaseUrl().
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves an in-memory imitation of a portal JSON API and an S3-style object store on one loopback
 * HttpServer. handle passes paths under the oauth and api prefixes to api, and every other path to
 * storage. In api, the token, sign-up and organisation requests are answered without a login, and
 * the rest only for a bearer token that token issued. All records live in the maps of one instance
 * and take their ids from the single counter in nextId, so organisations, users, posts and saved
 * pictures draw from one sequence.
 */
public class StubServer {

    static final String CLIENT_ID = "CLIENT_ID";
    static final String CLIENT_SECRET = "CLIENT_SECRET";
    static final String API = "/services/portal/api";
    static final String IMAGES = "/services/portal/images/";
    static final double DEFAULT_RADIUS_KM = 50;

    final HttpServer http;
    final String baseUrl;
    long lastId;
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, JsonObject> orgs = new LinkedHashMap<>();
    final Map<String, JsonObject> posts = new LinkedHashMap<>();
    final Map<String, byte[]> objects = new HashMap<>();
    final Map<String, String> objectTypes = new HashMap<>();

    StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Serving on " + server.getBaseUrl());
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/services/portal/oauth/") || path.startsWith(API + "/")) {
                api(ex, ex.getRequestMethod(), path.substring("/services/portal".length()), query(ex.getRequestURI().getRawQuery()));
            } else {
                storage(ex, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 400, fail("Bad request: " + e));
        } finally {
            ex.close();
        }
    }

    // ---- portal API ----

    void api(HttpExchange ex, String method, String path, Map<String, String> q) throws IOException {
        if (path.equals("/oauth/token") && method.equals("POST")) {
            token(ex, q);
            return;
        }
        path = path.substring("/api".length());
        if (path.equals("/account/user") && method.equals("POST")) {
            signUp(ex, body(ex));
            return;
        }
        if (path.equals("/org") && method.equals("POST")) {
            send(ex, 200, ok("Organisation created", createOrg(body(ex))));
            return;
        }
        if (path.equals("/org") && method.equals("GET")) {
            JsonArray list = new JsonArray();
            orgs.values().forEach(list::add);
            send(ex, 200, ok("Organisations", list));
            return;
        }
        if (path.startsWith("/org/") && method.equals("GET")) {
            JsonObject org = orgs.get(path.substring("/org/".length()));
            send(ex, org == null ? 404 : 200, org == null ? fail("No such organisation") : ok("Organisation", org));
            return;
        }
        // everything below needs the bearer token of a signed-in user
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String userKey = auth != null && auth.toLowerCase().startsWith("bearer ") ? tokens.get(auth.substring(7)) : null;
        if (userKey == null) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_token");
            error.addProperty("error_description", "Invalid access token");
            send(ex, 401, error);
            return;
        }
        JsonObject me = users.get(userKey);
        switch (method + " " + path) {
            case "GET /account/detail":
                send(ex, 200, ok("User details", me));
                return;
            case "GET /account/detail/byId":
                JsonObject user = users.get(q.get("id"));
                send(ex, user == null ? 404 : 200, user == null ? fail("No such user") : ok("User details", user));
                return;
            case "GET /account/search/detail":
                send(ex, 200, ok("Users", orgUsers(q)));
                return;
            case "GET /account/search/nearme":
                send(ex, 200, ok("Users near", nearMe(q)));
                return;
            case "PUT /account/location":
                JsonObject location = body(ex);
                me.add("latitude", location.get("latitude"));
                me.add("longitude", location.get("longitude"));
                send(ex, 200, ok("Location updated", null));
                return;
            case "POST /account/user/profile":
            case "PUT /account/user/profile":
                JsonObject edits = body(ex);
                for (String key : new String[]{"name", "fatherName", "mailId", "workingIn", "workProfile", "aboutMe", "hobbies"}) {
                    if (edits.has(key))
                        me.add(key, edits.get(key));
                }
                if (edits.has("address"))
                    me.add("address", address(edits.getAsJsonObject("address")));
                send(ex, 200, ok("Profile updated", me));
                return;
            case "POST /account/user/profile/image":
            case "PUT /account/user/profile/image":
                String url = saveImage(body(ex).get("image").getAsString());
                me.addProperty("thumbnailPicUrl", url);
                me.addProperty("actualPicUrl", url);
                send(ex, 200, ok("Profile image updated", new JsonPrimitive(url)));
                return;
            case "POST /account/userOrg":
            case "PUT /account/userOrg":
                JsonObject request = body(ex);
                JsonObject existing = orgProfile(me, str(request, "orgId"));
                if (!orgs.containsKey(str(request, "orgId"))) {
                    send(ex, 404, fail("No such organisation"));
                    return;
                }
                // a profile is added once (POST) and then changed (PUT)
                if (method.equals("POST") ? existing != null : existing == null) {
                    send(ex, existing == null ? 404 : 409, fail(existing == null ? "No such organisation profile" : "Organisation profile exists"));
                    return;
                }
                me.getAsJsonArray("orgProfiles").remove(existing);
                me.getAsJsonArray("orgProfiles").add(newOrgProfile(request));
                send(ex, 200, ok("Organisation profile saved", me));
                return;
            case "POST /comments":
                JsonObject post = newPost(body(ex), userKey);
                if (post == null) {
                    send(ex, 404, fail("No such parent comment"));
                    return;
                }
                send(ex, 200, ok("Comment created", view(post)));
                return;
            case "PUT /comments/like":
            case "PUT /comments/unlike":
                JsonObject liked = posts.get(str(body(ex), "commentId"));
                if (liked == null) {
                    send(ex, 404, fail("No such comment"));
                    return;
                }
                JsonArray likedBy = liked.getAsJsonArray("likedBy");
                likedBy.remove(new JsonPrimitive(userKey));
                if (path.endsWith("/like"))
                    likedBy.add(userKey);
                send(ex, 200, ok(path.endsWith("/like") ? "Liked" : "Unliked", view(liked)));
                return;
            case "GET /comments/search/comment/user":
                send(ex, 200, page(q, "orgId", q.get("orgId"), true));
                return;
            case "GET /comments/search/comment/parentCommentId":
                send(ex, 200, page(q, "parentCommentId", q.get("parentCommentId"), false));
                return;
        }
        if (method.equals("DELETE") && path.startsWith("/account/userOrg/")) {
            JsonObject profile = orgProfile(me, path.substring("/account/userOrg/".length()));
            if (profile == null) {
                send(ex, 404, fail("No such organisation profile"));
                return;
            }
            me.getAsJsonArray("orgProfiles").remove(profile);
            send(ex, 200, ok("Organisation profile deleted", me));
            return;
        }
        send(ex, 404, fail("No such request: " + method + " " + path));
    }

    /** The OAuth password grant: client credentials in Basic authorization, user's in the form. */
    void token(HttpExchange ex, Map<String, String> q) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String client = auth != null && auth.startsWith("Basic ")
                ? new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8) : "";
        JsonObject res = new JsonObject();
        if (!client.equals(CLIENT_ID + ":" + CLIENT_SECRET)) {
            res.addProperty("error", "unauthorized");
            res.addProperty("error_description", "Bad client credentials");
            send(ex, 401, res);
            return;
        }
        Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String userKey = null;
        for (JsonObject user : users.values()) {
            if (user.get("userId").getAsString().equals(form.get("username")))
                userKey = user.get("id").getAsString();
        }
        if (!"password".equals(q.get("grant_type")) || userKey == null || !passwords.get(userKey).equals(form.get("password"))) {
            res.addProperty("error", "invalid_grant");
            res.addProperty("error_description", "Bad credentials");
            send(ex, 400, res);
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        tokens.put(accessToken, userKey);
        res.addProperty("access_token", accessToken);
        res.addProperty("token_type", "bearer");
        res.addProperty("refresh_token", UUID.randomUUID().toString());
        res.addProperty("expires_in", 43199);
        res.addProperty("scope", "read write");
        send(ex, 200, res);
    }

    void signUp(HttpExchange ex, JsonObject req) throws IOException {
        JsonObject orgRequest = req.getAsJsonObject("userOrgRequest");
        for (JsonObject other : users.values()) {
            if (other.get("userId").getAsString().equals(str(req, "userId"))) {
                send(ex, 200, fail("User already exists"));
                return;
            }
        }
        if (orgRequest == null || !orgs.containsKey(str(orgRequest, "orgId"))) {
            send(ex, 200, fail("No such organisation"));
            return;
        }
        JsonObject user = new JsonObject();
        String id = nextId();
        user.addProperty("id", id);
        user.addProperty("userId", str(req, "userId"));
        user.addProperty("name", str(req, "name"));
        user.addProperty("fatherName", "");
        user.addProperty("activeMobileNumber", str(req, "mobileNumber"));
        user.addProperty("mailId", str(req, "emailId"));
        user.addProperty("workingIn", "");
        user.addProperty("workProfile", "");
        user.addProperty("aboutMe", "");
        user.addProperty("countryCode", str(req, "countryCode"));
        user.add("hobbies", JsonNull.INSTANCE);
        user.add("address", JsonNull.INSTANCE);
        user.add("latitude", JsonNull.INSTANCE);
        user.add("longitude", JsonNull.INSTANCE);
        user.addProperty("thumbnailPicUrl", "");
        user.addProperty("actualPicUrl", "");
        user.addProperty("verified", false);
        user.addProperty("isPrivate", orgRequest.has("private") && orgRequest.get("private").getAsBoolean());
        user.add("orgProfiles", new JsonArray());
        user.getAsJsonArray("orgProfiles").add(newOrgProfile(orgRequest));
        users.put(id, user);
        passwords.put(id, str(req, "password"));
        send(ex, 200, ok("User registered successfully", null));
    }

    JsonObject newOrgProfile(JsonObject req) {
        JsonObject profile = new JsonObject();
        profile.addProperty("orgId", str(req, "orgId"));
        profile.addProperty("orgName", orgs.get(str(req, "orgId")).get("name").getAsString());
        profile.add("startYear", req.has("startYear") ? req.get("startYear") : JsonNull.INSTANCE);
        profile.addProperty("batch", req.has("batch") ? req.get("batch").getAsInt() : 0);
        profile.addProperty("course", str(req, "course"));
        profile.add("durations", req.has("durations") ? req.get("durations") : JsonNull.INSTANCE);
        profile.addProperty("verified", false);
        profile.addProperty("private", req.has("private") && req.get("private").getAsBoolean());
        return profile;
    }

    JsonObject orgProfile(JsonObject user, String orgId) {
        for (JsonElement profile : user.getAsJsonArray("orgProfiles")) {
            if (str(profile.getAsJsonObject(), "orgId").equals(orgId))
                return profile.getAsJsonObject();
        }
        return null;
    }

    JsonObject createOrg(JsonObject req) {
        String id = nextId();
        req.addProperty("id", id);
        if (req.has("orgImage")) {
            String url = saveImage(req.remove("orgImage").getAsString());
            req.addProperty("thumbnail", url);
            req.addProperty("image", url);
        }
        req.remove("imageContentType");
        if (!req.has("coursesTerm"))
            req.add("coursesTerm", new JsonObject());
        req.add("address", address(req.has("address") ? req.getAsJsonObject("address") : new JsonObject()));
        orgs.put(id, req);
        return req;
    }

    JsonObject address(JsonObject in) {
        JsonObject address = new JsonObject();
        for (String key : new String[]{"address1", "address2", "address3", "locality", "city", "state", "country", "zip", "addressType"})
            address.addProperty(key, str(in, key));
        return address;
    }

    /** Users with a profile in the organisation, optionally only those of one batch and course. */
    JsonArray orgUsers(Map<String, String> q) {
        JsonArray list = new JsonArray();
        for (JsonObject user : users.values()) {
            JsonObject profile = orgProfile(user, q.get("orgId"));
            if (profile != null && (q.get("batch") == null || q.get("batch").equals(profile.get("batch").getAsString()))
                    && (q.get("course") == null || q.get("course").equals(str(profile, "course"))))
                list.add(user);
        }
        return list;
    }

    /** The organisation's users whose last location lies within the radius (km) of the given point. */
    JsonArray nearMe(Map<String, String> q) {
        double lat = Double.parseDouble(q.get("latitude"));
        double lng = Double.parseDouble(q.get("longitude"));
        double radius = q.containsKey("radius") ? Double.parseDouble(q.get("radius")) : DEFAULT_RADIUS_KM;
        JsonArray near = new JsonArray();
        for (JsonElement element : orgUsers(q)) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("latitude").isJsonNull())
                continue;
            double dLat = Math.toRadians(user.get("latitude").getAsDouble() - lat);
            double dLng = Math.toRadians(user.get("longitude").getAsDouble() - lng);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(user.get("latitude").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
            if (2 * 6371 * Math.asin(Math.sqrt(a)) <= radius)
                near.add(user);
        }
        return near;
    }

    /** A post, or a comment when the body names a parent; null when that parent does not exist. */
    JsonObject newPost(JsonObject req, String authorKey) {
        if (req.has("parentCommentId") && !posts.containsKey(str(req, "parentCommentId")))
            return null;
        JsonObject post = new JsonObject();
        String id = nextId();
        long now = System.currentTimeMillis();
        post.addProperty("id", id);
        post.add("batch", req.has("batch") ? req.get("batch") : JsonNull.INSTANCE);
        for (String key : new String[]{"course", "parentCommentId", "orgId", "eventId", "comment", "title", "url"})
            post.addProperty(key, str(req, key));
        post.addProperty("createdTimestamp", now);
        post.addProperty("updatedTimestamp", now);
        post.addProperty("authorId", authorKey);
        post.add("likedBy", new JsonArray());
        posts.put(id, post);
        return post;
    }

    /** A stored post as the app reads it: with its author, its likes and its number of comments. */
    JsonObject view(JsonObject post) {
        JsonObject view = post.deepCopy();
        view.remove("authorId");
        view.remove("likedBy");
        view.add("author", author(post.get("authorId").getAsString()));
        JsonArray likes = new JsonArray();
        for (JsonElement liker : post.getAsJsonArray("likedBy"))
            likes.add(author(liker.getAsString()));
        view.add("likes", likes);
        int comments = 0;
        for (JsonObject other : posts.values()) {
            if (str(other, "parentCommentId").equals(str(post, "id")))
                comments++;
        }
        view.addProperty("totalComments", comments);
        return view;
    }

    JsonObject author(String userKey) {
        JsonObject user = users.get(userKey);
        JsonObject author = new JsonObject();
        for (String key : new String[]{"id", "name", "userId", "thumbnailPicUrl"})
            author.add(key, user.get(key));
        return author;
    }

    /** One page of the posts whose field has the value: newest first for posts, oldest first for comments. */
    JsonObject page(Map<String, String> q, String field, String value, boolean topLevel) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject post : posts.values()) {
            if (str(post, field).equals(value) && (!topLevel || str(post, "parentCommentId").isEmpty()))
                found.add(topLevel ? 0 : found.size(), post);
        }
        int start = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 10;
        JsonArray results = new JsonArray();
        for (int i = start; i < Math.min(found.size(), start + limit); i++)
            results.add(view(found.get(i)));
        JsonObject res = ok(topLevel ? "Posts" : "Comments", null);
        res.addProperty("start", start);
        res.addProperty("limit", limit);
        res.addProperty("total", found.size());
        res.addProperty("lastPage", start + limit >= found.size());
        res.add("results", results);
        return res;
    }

    /** Stores a Base64 picture sent inline and gives back the URL this server serves it at. */
    String saveImage(String base64) {
        String path = IMAGES + nextId() + ".jpg";
        objects.put(path, Base64.getMimeDecoder().decode(base64));
        objectTypes.put(path, "image/jpeg");
        return baseUrl + path;
    }

    // ---- S3 (path-style /bucket/key) and the served pictures ----

    void storage(HttpExchange ex, String path) throws IOException {
        // Any PUT stores the body under the full path without checking a request signature, a
        // bucket or a key. S3, by contrast, rejects unsigned or wrongly signed requests unless the
        // bucket allows them.
        if (ex.getRequestMethod().equals("PUT")) {
            byte[] data = ex.getRequestBody().readAllBytes();
            objects.put(path, data);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            objectTypes.put(path, type == null ? "application/octet-stream" : type);
            // the SDK checks the upload against the MD5 in the ETag
            ex.getResponseHeaders().set("ETag", etag(data));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        // Every method other than PUT, DELETE included, reads the object here, and a Range header
        // is ignored. S3 instead removes the object on DELETE and returns only the requested bytes
        // for a Range request.
        byte[] data = objects.get(path);
        if (data == null) {
            // The error body holds only Code and Key, with the full request path as the key. S3's
            // NoSuchKey error also carries a Message, a RequestId and a HostId.
            byte[] error = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code><Key>" + path
                    + "</Key></Error>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/xml");
            ex.sendResponseHeaders(404, error.length);
            ex.getResponseBody().write(error);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", objectTypes.get(path));
        ex.getResponseHeaders().set("ETag", etag(data));
        ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
    }

    static String etag(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(data))
                hex.append(String.format("%02x", b));
            return hex.append('"').toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    String nextId() {
        return String.valueOf(++lastId);
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static JsonObject ok(String message, JsonElement data) {
        JsonObject res = new JsonObject();
        res.addProperty("status", "SUCCESS");
        res.addProperty("message", message);
        if (data != null)
            res.add("data", data);
        return res;
    }

    static JsonObject fail(String message) {
        JsonObject res = new JsonObject();
        res.addProperty("status", "FAILURE");
        res.addProperty("message", message);
        return res;
    }

    static JsonObject body(HttpExchange ex) throws IOException {
        return JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    static void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
    }
}
