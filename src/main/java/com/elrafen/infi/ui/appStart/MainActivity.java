/*
 * Routes app start-up by laying out its view, starting exactly one next screen and then finishing
 * itself. A stored is_logged_in flag leads to the home screen. Otherwise a non-empty organisation
 * id in the session leads to sign-in, and its absence leads to college selection.
 */
package com.elrafen.infi.ui.appStart;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.session.SessionManager;
import app.util.StringUtils;

import com.elrafen.infi.R;
import com.elrafen.infi.ui.mainUi.Home2Activity;

public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (SessionManager.getInstance(this).prefs.getBoolean("is_logged_in", false)) {
            Intent intent = new Intent(MainActivity.this, Home2Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else{
            //check for college
            if(StringUtils.isNotEmpty(SessionManager.getInstance(this).getOrgId())){
                //show login page
                startActivity(new Intent(this, AuthActivity.class));

            }else{
                //show college page
                startActivity(new Intent(this, CollegeActivity.class));
            }
        }
        // Finishing in every branch keeps this routing screen off the back stack.
        finish();

    }
}
