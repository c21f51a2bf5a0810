package support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elrafen.infi.R;
import com.elrafen.infi.ui.appStart.AuthActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import app.network.RequestQueueProvider;
import app.session.SessionManager;
import server.StubServer;

/**
 * Runs each test against a fresh stand-in server (API and S3) on this machine, with the app's
 * singletons reset, and gives the waits and the seeding calls the job tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StubServer server;
    private HttpServer brokenServer;

    @Before
    public void startStandIns() throws IOException {
        // Port 0 takes any free port, so tests don't clash over a fixed one.
        server = StubServer.start(0);
        System.setProperty("infi.server", server.getBaseUrl());
        System.setProperty("infi.s3", server.getBaseUrl());
        // Resets the singletons so no session or request queue carries over from the previous
        // test.
        SessionManager.instance = null;
        RequestQueueProvider.instance = null;
    }

    @After
    public void stopStandIns() {
        // The request queue is stopped before the server, so no request from it reaches a stopped
        // server.
        if (RequestQueueProvider.instance != null) {
            RequestQueueProvider.instance.getRequestQueue().stop();
        }
        server.stop();
        // Set only when answerEveryRequestWith ran in this test.
        if (brokenServer != null) {
            brokenServer.stop(0);
        }
    }

    /** From now on points the app at a server that answers every request with 200 and this body. */
    protected void answerEveryRequestWith(String body) throws IOException {
        // Loopback only, on any free port. A backlog of 0 lets the system pick its default.
        brokenServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        brokenServer.createContext("/", exchange -> {
            // The request body is read fully before replying.
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        brokenServer.start();
        System.setProperty("infi.server", "http://127.0.0.1:" + brokenServer.getAddress().getPort());
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        // A 15-second deadline: a condition still false after that fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // idle runs the main looper's due tasks. The sleep gives background threads, such as
            // network replies, time to post theirs.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Logs in through the login form of AuthActivity, as a user would, and returns the intent of
     * the screen that follows (Home2Activity).
     */
    protected Intent logIn(String mobile, String password) {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_login_id)).setText(mobile);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        // Peeks so the wait does not consume the intent the next line returns.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Sends a JSON request to the stand-in server and returns its reply. */
    protected JsonObject call(String method, String path, String token, JsonObject body) throws IOException {
        // Paths are given relative to /services/portal.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/services/portal" + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Replies of 400 and above are read from the error stream. Either way the body has to be a
        // JSON object.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Creates an organisation founded in the given year with one course; returns its id. */
    protected String seedOrganisation(String name, int establishedYear, String course, int years) throws IOException {
        JsonObject body = organisationBody(name, establishedYear);
        JsonObject courses = new JsonObject();
        // Maps the course name to its years, for example {"Physics": 3}.
        courses.addProperty(course, years);
        body.add("coursesTerm", courses);
        // Expects the reply to hold the new id under data.id.
        return call("POST", "/api/org", null, body).getAsJsonObject("data").get("id").getAsString();
    }

    /** The body that creates a college in Pune founded in the given year, with no courses. */
    protected static JsonObject organisationBody(String name, int establishedYear) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("type", "COLLEGE");
        body.addProperty("establishedYear", establishedYear);
        body.addProperty("shortDesc", name);
        body.addProperty("city", "Pune");
        body.addProperty("country", "India");
        body.addProperty("latitude", 18.52);
        body.addProperty("longitude", 73.85);
        return body;
    }

    /** Signs a user up with a first profile in the organisation, as SignUpRequest does. */
    protected void seedUser(String orgId, String name, String mobile, String password) throws IOException {
        JsonObject profile = new JsonObject();
        profile.addProperty("orgId", orgId);
        profile.addProperty("startYear", 2015);
        profile.addProperty("batch", 2019);
        profile.addProperty("course", "Physics");
        profile.addProperty("durations", 4);
        profile.addProperty("private", false);
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("mobileNumber", mobile);
        body.addProperty("emailId", name.toLowerCase().replace(' ', '.') + "@example.com");
        body.addProperty("password", password);
        body.addProperty("countryCode", "91");
        // The user id is the mobile number, which is what logIn types into the login field.
        body.addProperty("userId", mobile);
        body.add("userOrgRequest", profile);
        call("POST", "/api/account/user", null, body);
    }
}
