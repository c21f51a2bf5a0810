/*
 * Checks the directory tab of the home screen against the test server. openDirectory signs members
 * up through the account endpoint, logs one in, switches the view pager to page 2 and waits until
 * the adapter holds the expected count. row() finds a row by name after forcing a measure and
 * layout of the list. search() types a query and waits for the adapter to publish before reading
 * its count. The tests then check row texts, row expansion, the contact intents and the call
 * permission flow.
 */
package app.nearby.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.elrafen.infi.R;
import com.elrafen.infi.ui.mainUi.Home2Activity;
import com.elrafen.infi.ui.mainUi.profile.ProfileActivity;
import com.google.gson.JsonObject;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import support.AppTestCase;

public class DirectoryRowListenerTest extends AppTestCase {

    /**
     * Set by a test before openDirectory when the organisation must exist first; otherwise
     * openDirectory seeds it.
     */
    private String orgId;
    private Home2Activity home;
    private DirectoryRowListener directory;

    @Test
    public void showsFiltersAndContactsTheMembers() throws Exception {
        openDirectory(3, false);
        View ravi = row("Ravi Kumar");
        assertEquals("9123456789", text(ravi, R.id.phone));
        assertEquals("Chemistry", text(ravi, R.id.department));
        // Batch 2019 plus a course length of 4 gives "2019- 2023", with the space after the dash
        // as the row shows it.
        assertEquals("2019- 2023", text(ravi, R.id.batch));

        // The lower-case query "ravi" still matches, so one of the three rows stays.
        directory.searchView.setQuery("ravi", false);
        waitUntil(() -> directory.adapter.getItemCount() == 1);
        // A tap expands the row's action area; the tap at the end of the test collapses it again.
        row("Ravi Kumar").performClick();
        assertEquals(View.VISIBLE, row("Ravi Kumar").findViewById(R.id.expend).getVisibility());

        ShadowActivity activity = shadowOf(home);
        row("Ravi Kumar").findViewById(R.id.send_msg).performClick();
        assertEquals("sms:9123456789", activity.getNextStartedActivity().getDataString());
        row("Ravi Kumar").findViewById(R.id.whatsapp).performClick();
        // The messaging link is wrapped as EXTRA_INTENT in the started intent, so the inner
        // intent's data is what gets checked.
        Intent whatsApp = activity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://api.whatsapp.com/send?phone=9123456789", whatsApp.getDataString());
        row("Ravi Kumar").findViewById(R.id.add_contact).performClick();
        Intent contact = activity.getNextStartedActivity();
        // Adding a contact opens the contacts insert screen prefilled with the member's name.
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("Ravi Kumar", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        row("Ravi Kumar").findViewById(R.id.thumbnail).performClick();
        Intent profile = activity.getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the member's user id, looked up here in the fragment's
        // contacts list.
        assertEquals(directory.contacts.stream().filter(user -> user.getName().equals("Ravi Kumar")).findFirst().get().getId(),
                profile.getStringExtra("userId"));

        row("Ravi Kumar").performClick();
        assertEquals(View.GONE, row("Ravi Kumar").findViewById(R.id.expend).getVisibility());
    }

    @Test
    public void filtersByNameNumberAndCourse() throws Exception {
        openDirectory(3, false);
        // Matching ignores case on names ("MEERA"), matches a fragment of the number ("91234"),
        // matches part of a course ("phys" hits both Physics members), and yields zero for a
        // course nobody has.
        assertEquals(1, search("MEERA"));
        assertEquals(1, search("91234"));
        assertEquals(2, search("phys"));
        assertEquals(0, search("history"));
    }

    @Test
    public void showsTheBatchRangeOfTheSessionsOrganisation() throws Exception {
        String otherOrg = seedOrganisation("Deccan College", 1821, "History", 3);
        // This member first joins another organisation and then adds a profile for the tested one,
        // so the row must show the profile of the session's organisation.
        signUp(otherOrg, "Kiran Shah", "9000000001", "History", 3, false);
        orgId = seedOrganisation("Fergusson College", 1885, "Physics", 3);
        JsonObject profile = new JsonObject();
        profile.addProperty("orgId", orgId);
        profile.addProperty("batch", 2020);
        profile.addProperty("course", "Economics");
        profile.addProperty("durations", 2);
        // The added profile has batch 2020 and length 2, giving department Economics and "2020-
        // 2022" below.
        call("POST", "/api/account/userOrg", Seeds.token(server.getBaseUrl(), "9000000001", "secret123"), profile);
        // A null course length makes the row show the batch year alone, "2019".
        signUp(orgId, "Nina Paul", "9000000002", "Physics", null, false);

        // Five members: the two signed up here plus the three that openDirectory adds.
        openDirectory(5, false);
        assertEquals("Economics", text(row("Kiran Shah"), R.id.department));
        assertEquals("2020- 2022", text(row("Kiran Shah"), R.id.batch));
        assertEquals("2019", text(row("Nina Paul"), R.id.batch));
    }

    @Test
    public void hiddenNumberHidesTheCallButtonAndActionRow() throws Exception {
        openDirectory(3, true);
        View meera = row("Meera Iyer");
        // A member signed up with private true shows neither number nor call button, and tapping
        // the row does not expand it.
        assertEquals(View.GONE, meera.findViewById(R.id.phone).getVisibility());
        assertEquals(View.GONE, meera.findViewById(R.id.call).getVisibility());
        meera.performClick();
        assertEquals(View.GONE, row("Meera Iyer").findViewById(R.id.expend).getVisibility());
        // Members who did not hide their number keep the call button.
        assertEquals(View.VISIBLE, row("Ravi Kumar").findViewById(R.id.call).getVisibility());
    }

    @Test
    public void callAsksForThePermissionFirst() throws Exception {
        openDirectory(3, false);
        ShadowActivity activity = shadowOf(home);

        row("Ravi Kumar").findViewById(R.id.call).performClick();
        // Without the permission, the first tap requests CALL_PHONE with request code 111 and
        // starts the permission-request activity.
        assertEquals(Manifest.permission.CALL_PHONE, activity.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(111, activity.getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, activity.getNextStartedActivity().getAction());

        // Once the system would show a rationale, the tap instead shows a toast and opens the
        // app's details settings screen.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        row("Ravi Kumar").findViewById(R.id.call).performClick();
        assertEquals("Allow call permission", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, activity.getNextStartedActivity().getAction());

        // With the permission granted, the tap places the call directly with ACTION_CALL and a
        // tel: URI.
        activity.grantPermissions(Manifest.permission.CALL_PHONE);
        row("Ravi Kumar").findViewById(R.id.call).performClick();
        Intent call = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9123456789", call.getDataString());
    }

    /**
     * Seeds the organisation (unless the test did) with Asha Rao (Physics), Ravi Kumar (Chemistry) and Meera
     * Iyer (Physics, her number hidden if asked), logs Asha in, opens the directory tab of the home screen and
     * waits for the given number of members.
     */
    private void openDirectory(int members, boolean meeraHidden) throws IOException {
        if (orgId == null) {
            orgId = seedOrganisation("Fergusson College", 1885, "Physics", 3);
        }
        // All three members have batch 2019 and a four-year course; only the course and the
        // privacy flag differ.
        signUp(orgId, "Asha Rao", "9876543210", "Physics", 4, false);
        signUp(orgId, "Ravi Kumar", "9123456789", "Chemistry", 4, false);
        signUp(orgId, "Meera Iyer", "9988776655", "Physics", 4, meeraHidden);
        // logIn gives the intent the home screen is built with.
        home = Robolectric.buildActivity(Home2Activity.class, logIn("9876543210", "secret123")).setup().get();
        home.viewPager.setCurrentItem(2);
        // Page 2's fragment is found by the tag FragmentPagerAdapter gives it.
        directory = (DirectoryRowListener) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":2");
        // Waiting on the member count covers the directory's load from the server.
        waitUntil(() -> directory.adapter.getItemCount() == members);
    }

    /** Signs a user up as SignUpRequest does, with the course, the course length (null: unknown) and the number hidden or not. */
    private void signUp(String org, String name, String mobile, String course, Integer durations, boolean hidden) throws IOException {
        JsonObject profile = new JsonObject();
        profile.addProperty("orgId", org);
        profile.addProperty("startYear", 2015);
        profile.addProperty("batch", 2019);
        profile.addProperty("course", course);
        // Gson's addProperty writes a JSON null for a null Integer, which is how an unknown course
        // length is sent.
        profile.addProperty("durations", durations);
        profile.addProperty("private", hidden);
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("mobileNumber", mobile);
        body.addProperty("emailId", mobile + "@example.com");
        body.addProperty("password", "secret123");
        body.addProperty("countryCode", "91");
        body.addProperty("userId", mobile);
        body.add("userOrgRequest", profile);
        // No token is passed, because the user is being created and has no session yet.
        call("POST", "/api/account/user", null, body);
    }

    /** Types the query into the search box and returns the number of members shown once the filter is done. */
    private int search(String query) {
        // Counts the adapter's onChanged calls so the method waits for this filter's result, not
        // the list shown before.
        int[] published = {0};
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                published[0]++;
            }
        };
        directory.adapter.registerAdapterDataObserver(observer);
        directory.searchView.setQuery(query, false);
        waitUntil(() -> published[0] > 0);
        // The observer is removed so each later search starts its own count.
        directory.adapter.unregisterAdapterDataObserver(observer);
        return directory.adapter.getItemCount();
    }

    /** The shown row of the contact with the name, after laying the list out. */
    private View row(String name) {
        // Measuring and laying out the list at 480 by 2000 pixels creates its rows as children
        // even outside a window.
        directory.directoryList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        directory.directoryList.layout(0, 0, 480, 2000);
        // Only laid-out children are searched; a name not found among them fails the test.
        for (int i = 0; i < directory.directoryList.getChildCount(); i++) {
            View row = directory.directoryList.getChildAt(i);
            if (name.equals(text(row, R.id.name))) {
                return row;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
