/*
 * Drives sign-up on AuthActivity opened with open_for 1, the way the organisation list opens it,
 * with the chosen organisation id saved in SessionManager first. The tests cover a full sign-up
 * followed by login and a restart through MainActivity. They also cover the order in which the
 * form's checks fail, and replies that refuse, can't be read, or arrive after the screen is
 * destroyed. shown idles the main looper so fragment switches commit before the container is read.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.elrafen.infi.R;
import com.elrafen.infi.model.OrgProfile;
import com.elrafen.infi.ui.appStart.AuthActivity;
import com.elrafen.infi.ui.appStart.CollegeActivity;
import com.elrafen.infi.ui.appStart.MainActivity;
import com.elrafen.infi.ui.mainUi.Home2Activity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.auth.fragments.LoginFragment;
import app.auth.fragments.SignUpFragment;
import app.network.RequestQueueProvider;
import app.session.SessionManager;
import support.AppTestCase;

public class SignUpTest extends AppTestCase {

    @Test
    public void signsUpThenLogsInAndStaysLoggedIn() throws Exception {
        // The organisation was established in 2000, and the admission-year wheel below starts at
        // that year.
        AuthActivity activity = openSignUp(seedOrganisation("Fergusson College", 2000, "Physics", 3)).get();
        SignUpFragment form = (SignUpFragment) shown(activity);
        fill(form, "9876543210");
        assertEquals(2000, Forms.pickYear(form.admissionYearInput, 2016).getMinValue());
        // Batch 2019 is after admission 2016, so the batch check passes.
        Forms.pickYear(form.batchInput, 2019);
        form.signUpButton.performClick();
        waitUntil(() -> "User registered successfully".equals(ShadowToast.getTextOfLatestToast()));

        // After a successful sign-up the screen switches to LoginFragment.
        LoginFragment login = (LoginFragment) shown(activity);
        login.loginIdInput.setText("9876543210");
        login.passwordInput.setText("secret123");
        login.loginButton.performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Home2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SessionManager session = SessionManager.getInstance(activity);
        // The stored country code is the one the picker had selected.
        assertEquals(form.countryCodePicker.getSelectedCountryCode(), session.getUserDetails().countryCode);
        OrgProfile profile = session.getUserDetails().getOrgProfiles().get(0);
        assertEquals("Physics", profile.getCourse());
        assertEquals(2019, profile.getBatch());

        // A fresh start skips the list and login and opens Home2Activity, so the session
        // persisted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Home2Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void needsAnOrganisationAndChecksTheFormInOrder() throws Exception {
        // With nothing stored, AuthActivity shows a toast, starts the list and finishes.
        AuthActivity first = openSignUp(null).get();
        assertEquals("Select your organisation first", ShadowToast.getTextOfLatestToast());
        Intent choose = shadowOf(first).getNextStartedActivity();
        assertEquals(CollegeActivity.class.getName(), choose.getComponent().getClassName());
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(choose.getBooleanExtra("for_org_selection", true));
        assertTrue(first.isFinishing());

        AuthActivity activity = openSignUp(seedOrganisation("Fergusson College", 2000, "Physics", 3)).get();
        SignUpFragment form = (SignUpFragment) shown(activity);
        // A nine-digit mobile fails before the unset years are checked.
        fill(form, "987654321");
        form.signUpButton.performClick();
        assertEquals("enter a valid mobile number", form.mobileInput.getError().toString());

        form.mobileInput.setText("9876543210");
        Forms.pickYear(form.admissionYearInput, 2016);
        Forms.pickYear(form.batchInput, 2016);
        // Admission moves to 2018 after batch 2016 was picked, so the batch is now earlier than
        // admission and must be rejected.
        Forms.pickYear(form.admissionYearInput, 2018);
        form.signUpButton.performClick();
        assertEquals("please select a valid batch", ShadowToast.getTextOfLatestToast());
        // The same message appears both as a toast and on the batch field.
        assertEquals("please select a valid batch", form.batchInput.getError().toString());

        // The links switch between the two fragments in both directions.
        form.loginLink.performClick();
        LoginFragment login = (LoginFragment) shown(activity);
        login.signUpLink.performClick();
        assertTrue(shown(activity) instanceof SignUpFragment);
    }

    @Test
    public void reportsARefusedOrUnreadableSignUpAndDropsOneThatEndsAfterLeaving() throws Exception {
        String orgId = seedOrganisation("Fergusson College", 2000, "Physics", 3);
        // A user with the same mobile already exists, so the server refuses the sign-up and the
        // form stays.
        seedUser(orgId, "Ravi Rao", "9876543210", "secret123");
        ActivityController<AuthActivity> screen = openSignUp(orgId);
        AuthActivity activity = screen.get();
        SignUpFragment form = (SignUpFragment) shown(activity);
        fill(form, "9876543210");
        Forms.pickYear(form.admissionYearInput, 2016);
        Forms.pickYear(form.batchInput, 2019);
        form.signUpButton.performClick();
        waitUntil(() -> "User already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(activity) instanceof SignUpFragment);

        // An empty JSON object as the reply gives the generic message and keeps the form.
        answerEveryRequestWith("{}");
        form.signUpButton.performClick();
        waitUntil(() -> "Something went wrong, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(activity) instanceof SignUpFragment);

        System.setProperty("infi.server", server.getBaseUrl());
        // A number different from the seeded user's.
        form.mobileInput.setText("9876543211");
        List<Request<?>> finished = new ArrayList<>();
        // Records each request on the queue when it finishes, succeeded or failed.
        RequestQueueProvider.getInstance(activity).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.add(request);
        });
        form.signUpButton.performClick();
        // The screen is destroyed right after sending. The test ends once that request finishes,
        // so its late reply must not break anything.
        screen.pause().stop().destroy();
        waitUntil(() -> !finished.isEmpty());
    }

    /** Opens AuthActivity as the organisation list does right after a choice, with that organisation stored. */
    private ActivityController<AuthActivity> openSignUp(String orgId) {
        // null stores nothing, for the case where no organisation was chosen.
        if (orgId != null) {
            SessionManager.getInstance(RuntimeEnvironment.getApplication()).saveOrgId(orgId);
        }
        // The same open_for value the list's tap sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class).putExtra("open_for", 1);
        return Robolectric.buildActivity(AuthActivity.class, intent).setup();
    }

    /** Waits for the organisation to load, then fills the form but for the years. */
    private static void fill(SignUpFragment form, String mobile) {
        // Every test seeds "Fergusson College"; its name in the field shows the organisation has
        // loaded.
        waitUntil(() -> form.instituteInput.getText().toString().equals("Fergusson College"));
        form.nameInput.setText("Asha Rao");
        form.mobileInput.setText(mobile);
        form.emailInput.setText("asha@example.com");
        // "Physics" is the course each test seeds with the organisation.
        Forms.pick(form.courseSpinner, "Physics");
        form.passwordInput.setText("secret123");
        form.confirmPasswordInput.setText("secret123");
    }

    private static Fragment shown(AuthActivity activity) {
        // Commits pending fragment transactions so the container holds the current fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.auth_container);
    }
}
