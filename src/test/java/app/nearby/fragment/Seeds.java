/*
 * Fetches an OAuth access token for a seeded user. It sends a password-grant POST to the portal
 * token endpoint, with a Basic client header and a form body, and returns the "access_token" field
 * of the JSON reply.
 */
package app.nearby.fragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.google.gson.JsonParser;

/** Logs a seeded user in over HTTP, as LoginRequest does, for the seeding calls that need the user's token. */
final class Seeds {

    static String token(String baseUrl, String mobile, String password) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/services/portal/oauth/token?grant_type=password").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("CLIENT_ID:CLIENT_SECRET".getBytes(StandardCharsets.UTF_8)));
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Without setDoOutput, getOutputStream cannot be used and the form body could not be sent.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The mobile number and password are written into the body exactly as given.
            out.write(("username=" + mobile + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream completes the exchange, and it throws IOException if the server answers
        // with an error status, so a rejected login fails the seeding call instead of returning a
        // token.
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("access_token").getAsString();
        }
    }
}
