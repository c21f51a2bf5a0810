package com.elrafen.infi.data;

/**
 * Login credentials going out, and the tokens or the error text coming back.
 */
public class LoginData {

    public String username;
    public String password;
    public String accessToken;
    public String refreshToken;
    /**
     * Lifetime of the access token in seconds, as the token response gives it.
     */
    public int expiresIn;
    /**
     * Stays null until setMessage is called.
     */
    public String message;

    /**
     * Only the credentials are set here; the tokens stay null and expiresIn 0 until the response
     * fills them.
     */
    public LoginData(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
