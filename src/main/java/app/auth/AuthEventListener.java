package app.auth;

/**
 * Implemented by the activity hosting the login and sign-up forms, so each form can switch to the
 * other.
 */
public interface AuthEventListener {
    /**
     * Shows the login form; openSignUp shows the sign-up form.
     */
    void openLogin();

    void openSignUp();
}
