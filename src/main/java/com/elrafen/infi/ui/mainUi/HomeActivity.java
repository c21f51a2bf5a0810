/*
 * Shows one fragment at a time in a container, chosen from a bottom navigation bar. The item
 * listener maps each menu id to a string key, and showFragment swaps the matching fragment into
 * the container. A fragment already registered under that key is reused; for the nearby key, a new
 * NearMeFragment is created and tagged when none exists.
 */
package com.elrafen.infi.ui.mainUi;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.nearby.fragment.NearMeFragment;

import com.elrafen.infi.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Home screen that switches between fragments from a bottom navigation bar.
 */
@Deprecated
public class HomeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        BottomNavigationView navigation = findViewById(R.id.nav_view);
        navigation.setOnNavigationItemSelectedListener(navigationListener);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.commit();
    }

    /**
     * Returning true marks the tapped item as selected; any id other than the two handled returns
     * false, so the selection stays where it was.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navigationListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.navigation_home:
                            showFragment(HomeActivity.this, "home_fragment");
                            return true;
                        case R.id.navigation_nearby:
                            showFragment(HomeActivity.this, "nearby_fragment");
                            return true;
                    }
                    return false;
                }
            };

    /**
     * Static helper that works through the given activity's fragment manager; an unknown key
     * commits a transaction with no changes.
     */
    public static void showFragment(HomeActivity homeActivity, String key) {

        FragmentManager fm = homeActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        switch (key) {
            case "home_fragment":
                if (fm.findFragmentByTag("home_fragment") != null)
                    ft.replace(R.id.fragment_container, fm.findFragmentByTag("home_fragment"));
                break;
            case "nearby_fragment":
                // Reuses the fragment tagged nearby_fragment when present; otherwise a new
                // NearMeFragment is added under that tag so the next tap finds it.
                if (fm.findFragmentByTag("nearby_fragment") != null)
                    ft.replace(R.id.fragment_container, fm.findFragmentByTag("nearby_fragment"));
                else
                    ft.replace(R.id.fragment_container, NearMeFragment.newInstance(), "nearby_fragment");
                break;
        }

        ft.commit();
    }
}
