/*
 * Checks the bottom navigation of HomeActivity for a logged-in user. Selecting "nearby" puts a
 * NearMeFragment into the fragment container. Selecting "home" then leaves that container
 * unchanged, and selecting "nearby" again keeps the same fragment instance instead of adding a new
 * one. The main looper is idled after each selection so that pending fragment transactions are
 * committed before the container is read.
 */
package com.elrafen.infi.ui.mainUi;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.elrafen.infi.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.nearby.fragment.NearMeFragment;
import support.AppTestCase;

public class HomeActivityTest extends AppTestCase {

    @Test
    public void nearbyShowsTheMapFragmentOnceAndHomeChangesNothing() throws Exception {
        String orgId = seedOrganisation("Fergusson College", 1885, "Physics", 3);
        seedUser(orgId, "Asha Rao", "9876543210", "secret123");
        logIn("9876543210", "secret123");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.nav_view);

        navigation.setSelectedItemId(R.id.navigation_nearby);
        // Fragment transactions commit asynchronously on the main looper; without this idle the
        // container could still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment nearby = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(nearby instanceof NearMeFragment);

        navigation.setSelectedItemId(R.id.navigation_home);
        shadowOf(Looper.getMainLooper()).idle();
        // The same instance stays in place, so selecting home adds, removes and replaces nothing.
        assertSame(nearby, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));

        navigation.setSelectedItemId(R.id.navigation_nearby);
        shadowOf(Looper.getMainLooper()).idle();
        // Reselecting nearby reuses the existing fragment instead of creating a second one.
        assertSame(nearby, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }
}
