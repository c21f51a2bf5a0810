/*
 * Checks ProfileActivity for the signed-in user and for other users opened by id, using data
 * seeded on the test server through ProfileTestBase. Tests change profile fields with edit and
 * open the screen with open, which waits until the activity holds its loaded userDetails. They
 * then compare text views, hobby chips, the organisation list and the intents started by the call
 * and message icons. Privacy is checked by logging several users in turn, each marking their
 * organisation profile private, and then opening every profile as the last user logged in.
 */
package com.elrafen.infi.ui.mainUi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrafen.infi.R;
import com.google.android.material.chip.Chip;
import com.elrafen.infi.data.GetUserDetailsData;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.network.BaseRequest;
import app.session.SessionManager;

public class ProfileActivityTest extends ProfileTestBase {

    @Test
    public void showsTheSignedInUsersProfileAndCallsOrMessagesThem() throws Exception {
        logInAsAsha(1885);
        // Every address part is set so that both the short form and the full multi-line form can
        // be checked.
        edit("{workProfile: 'Physicist', aboutMe: 'Likes stars', hobbies: ['Chess', 'Music'], address: {address1: '12 MG Road',"
                + " address2: 'Camp', city: 'Pune', state: 'Maharashtra', country: 'India', zip: '411001'}}");
        ProfileActivity profile = open(null);
        assertEquals("Asha Rao", text(profile, R.id.name_text_view));
        assertEquals("asha.rao@example.com", text(profile, R.id.email_text_view));
        assertEquals("9876543210", text(profile, R.id.mobile_text));
        ChipGroup chips = profile.findViewById(R.id.hobbies_chips);
        assertEquals(2, chips.getChildCount());
        assertEquals("Music", ((Chip) chips.getChildAt(1)).getText().toString());
        assertEquals("Physicist", text(profile, R.id.work_profile_text));
        assertEquals("Likes stars", text(profile, R.id.about_me_text));
        // The short address joins only city, state and country with commas; the full address puts
        // each part, zip included, on its own line.
        assertEquals("Pune, Maharashtra, India", text(profile, R.id.address_text_view));
        assertEquals("12 MG Road\nCamp\nPune\nMaharashtra\nIndia\n411001", text(profile, R.id.full_address_text_view));
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.profile_org_recycler)).getAdapter().getItemCount());

        // The two section buttons swap which section is visible.
        profile.findViewById(R.id.experiencebtn).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.experience).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.personalinfo).getVisibility());
        profile.findViewById(R.id.personalinfobtn).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.personalinfo).getVisibility());

        profile.findViewById(R.id.profile_image).performClick();
        // No photo was uploaded for this user, so tapping the picture shows a toast.
        assertEquals("No profile photo", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once CALL_PHONE is granted, the call icon starts a direct ACTION_CALL to the user's
        // number, and the message icon starts an sms URI to the same number.
        profile.findViewById(R.id.call_iv).performClick();
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9876543210", call.getDataString());
        profile.findViewById(R.id.msg_iv).performClick();
        assertEquals("sms:9876543210", shadowOf(profile).getNextStartedActivity().getDataString());
    }

    @Test
    public void hidesTheNumberOfAnotherUserWhoIsPrivateInTheViewersOrganisation() throws Exception {
        logInAsAsha(1885);
        String school = seedOrganisation("Modern School", 1950, "Science", 2);
        seedUser(orgId, "Ravi Joshi", "9000000002", "secret123");
        seedUser(school, "Meena Iyer", "9000000003", "secret123");
        // Each logIn switches the session. The viewer logs in last, so every profile is opened as
        // that user.
        String privateHere = logInPrivately(orgId, "9000000002");
        String privateElsewhere = logInPrivately(school, "9000000003");
        String viewer = logInPrivately(orgId, "9876543210");

        // The number is hidden for the user who is private in the viewer's organisation. It shows
        // for the user private only in another organisation, and the viewer still sees their own
        // number although they are private too.
        assertNumberShown(privateHere, "9000000002", false);
        assertNumberShown(privateElsewhere, "9000000003", true);
        assertNumberShown(viewer, "9876543210", true);
    }

    @Test
    public void shortAddressSkipsLinesAndZipFullAddressSkipsEmptyParts() throws Exception {
        logInAsAsha(1885);
        edit("{address: {address1: '12 MG Road', state: 'Maharashtra', zip: '411001'}}");
        ProfileActivity profile = open(null);
        // City and country are missing, yet the short form keeps the separator before the state,
        // giving ", Maharashtra". The full form drops the empty parts and keeps the zip.
        assertEquals(", Maharashtra", text(profile, R.id.address_text_view));
        assertEquals("12 MG Road\nMaharashtra\n411001", text(profile, R.id.full_address_text_view));
    }

    @Test
    public void photoTapWithoutDetailsAndMessageTapWithoutNumberOpenNothing() throws Exception {
        logInAsAsha(1885);
        // A bad token makes the profile load fail, so the screen has no details once its progress
        // dialog closes.
        SessionManager.getInstance(null).prefs.edit().putString("access_token", "expired").apply();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitUntil(() -> !profile.progressDialog.isShowing());
        profile.findViewById(R.id.profile_image).performClick();
        assertEquals("No profile photo", ShadowToast.getTextOfLatestToast());

        // Feeds a successful result by hand whose details have a name but no mobile number, so the
        // message icon starts nothing.
        profile.onResult(BaseRequest.ResponseCode.COMMON_RES_SUCCESS, new Gson().fromJson("{name: 'Ravi', orgProfiles: []}", GetUserDetailsData.class));
        profile.findViewById(R.id.msg_iv).performClick();
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    /** Logs the user in and makes their profile in the organisation private; returns their id. */
    private String logInPrivately(String orgId, String mobile) throws Exception {
        logIn(mobile, "secret123");
        // Marks the profile of the user just logged in as private in that organisation, on the
        // server.
        call("PUT", "/api/account/userOrg", token(), JsonParser.parseString("{private: true, orgId: '" + orgId + "'}").getAsJsonObject());
        return SessionManager.getInstance(null).getUserDetails().getId();
    }

    private static void assertNumberShown(String userId, String mobile, boolean shown) {
        ProfileActivity profile = open(userId);
        assertEquals(mobile, text(profile, R.id.mobile_text));
        // The number text is filled even when hidden; only its row and the call and message icons
        // change visibility.
        int visibility = shown ? View.VISIBLE : View.GONE;
        assertEquals(visibility, profile.findViewById(R.id.mobile_text_layout).getVisibility());
        assertEquals(visibility, profile.findViewById(R.id.call_message_layout).getVisibility());
    }

    /** Opens the profile as the profile tab (no id) or a list of users (an id) does. */
    static ProfileActivity open(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
        // Without a userId extra, the screen shows the signed-in user.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, userId == null ? intent : intent.putExtra("userId", userId)).setup().get();
        // Polls until the asynchronous load sets userDetails, so callers can read the views at
        // once.
        waitUntil(() -> profile.userDetails != null);
        return profile;
    }

    private static String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }
}
