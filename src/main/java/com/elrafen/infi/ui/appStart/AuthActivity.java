package com.elrafen.infi.ui.appStart;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.auth.AuthEventListener;
import app.auth.fragments.LoginFragment;
import app.auth.fragments.SignUpFragment;

import com.elrafen.infi.R;

/**
 * Hosts the login and sign-up forms, one at a time. The forms switch through AuthEventListener
 * without a back stack, so back leaves the screen.
 */
public class AuthActivity extends AppCompatActivity implements AuthEventListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        // After a recreation the fragment manager restores the form that was showing.
        if (savedInstanceState == null) {
            // open_for 1 is sent right after an organisation was chosen, so a new user signs up
            // first; every other start shows the login form.
            if (getIntent().getIntExtra("open_for", 0) == 1) {
                openSignUp();
            } else {
                openLogin();
            }
        }
    }

    @Override
    public void openLogin() {
        // commit() throws once the activity's state has been saved, so forms switch only while the
        // screen is in the foreground.
        getSupportFragmentManager().beginTransaction().replace(R.id.auth_container, new LoginFragment()).commit();
    }

    @Override
    public void openSignUp() {
        // A new fragment each time, so what was typed into the other form is not kept.
        getSupportFragmentManager().beginTransaction().replace(R.id.auth_container, new SignUpFragment()).commit();
    }
}
