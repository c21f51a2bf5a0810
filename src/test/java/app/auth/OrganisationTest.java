/*
 * Exercises the organisation list (CollegeActivity hosting CollegeListFragment) and the
 * add-organisation form against the test server. The list is read back through the RecyclerView's
 * row views. Each test seeds organisations and reaches the list either on a first start through
 * MainActivity or as a chooser from OrgProfileActivity. It then checks search filtering, what a
 * row tap stores in SessionManager and which screen opens next. The form tests go through the real
 * picker and cropper, the year dialog and the searchable spinners from Forms.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.elrafen.infi.R;
import com.elrafen.infi.ui.appStart.AuthActivity;
import com.elrafen.infi.ui.appStart.CollegeActivity;
import com.elrafen.infi.ui.appStart.MainActivity;
import com.elrafen.infi.ui.mainUi.profile.OrgProfileActivity;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.auth.fragments.AddOrganisationFragment;
import app.auth.fragments.CollegeListFragment;
import app.session.SessionManager;
import support.AppTestCase;
import support.ShadowFileImageDecoder;

/**
 * The shadow applies to every test in the class, including those that never pick a picture.
 */
@Config(shadows = ShadowFileImageDecoder.class)
public class OrganisationTest extends AppTestCase {

    @Test
    public void choosesAnOrganisationFromTheList() throws Exception {
        String fergusson = seedOrganisation("Fergusson College", 1885, "Physics", 3);
        seedOrganisation("Symbiosis College", 1971, "Law", 5);
        CollegeActivity activity = firstStart();
        // Two seeded organisations plus the trailing "Other" row.
        waitUntil(() -> rows(activity).size() == 3);
        // The latest dialog is no longer showing once the rows are in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("Fergusson College", "Symbiosis College", "Other"), rows(activity));
        SearchView search = activity.findViewById(R.id.search);
        // Upper-case "SYMB" still matches "Symbiosis College", so the filter ignores case. "Other"
        // stays below the matches, and it stays alone when nothing matches.
        search.setQuery("SYMB", false);
        waitUntil(() -> rows(activity).equals(List.of("Symbiosis College", "Other")));
        search.setQuery("none such", false);
        waitUntil(() -> rows(activity).equals(List.of("Other")));
        // An empty query brings back all three rows.
        search.setQuery("", false);
        waitUntil(() -> rows(activity).size() == 3);

        // Row 0 is Fergusson. A first-start tap stores its id, starts AuthActivity with open_for 1
        // and finishes the list.
        row(activity, 0).performClick();
        assertEquals(fergusson, SessionManager.getInstance(activity).getOrgId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("open_for", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchesAnEmptyList() {
        CollegeActivity activity = firstStart();
        CollegeListFragment list = (CollegeListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.college_container);
        // Nothing is seeded, so there is no row count to wait for; the closed dialog marks the end
        // of the load.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((SearchView) activity.findViewById(R.id.search)).setQuery("deccan", false);
        // != compares references. Both lists can be empty here, so comparing contents could not
        // show that the filter has published its result.
        waitUntil(() -> list.adapter.items != list.adapter.allItems);
        // With nothing loaded, even the "Other" row is absent after filtering.
        assertEquals(0, list.adapter.getItemCount());
    }

    @Test
    public void handsTheChoiceBackToOrgProfile() throws Exception {
        String fergusson = seedOrganisation("Fergusson College", 1885, "Physics", 3);
        seedOrganisation("Symbiosis College", 1971, "Law", 5);
        seedUser(fergusson, "Asha Rao", "9876543210", "secret123");
        logIn("9876543210", "secret123");
        OrgProfileActivity profile = Robolectric.buildActivity(OrgProfileActivity.class).setup().get();
        // The profile's fab starts the list for a result. Its intent is replayed to build
        // CollegeActivity, so the extras reach CollegeListFragment as arguments.
        profile.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(profile).getNextStartedActivityForResult();
        CollegeActivity activity = Robolectric.buildActivity(CollegeActivity.class, choose.intent).setup().get();
        waitUntil(() -> rows(activity).size() == 3);

        // Row 1 is Symbiosis, yet the stored org id stays Fergusson's. In this mode the choice
        // travels back only through the result.
        row(activity, 1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(fergusson, SessionManager.getInstance(activity).getOrgId());
        // Delivers the list's result code and intent to the profile, as the framework would on
        // return.
        shadowOf(profile).receiveResult(choose.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // bottomSheet stays null until the result is handled, hence the null check.
        waitUntil(() -> profile.bottomSheet != null && profile.bottomSheet.isShowing());
        assertEquals("Symbiosis College", ((TextView) profile.bottomSheet.findViewById(R.id.org_name_tv)).getText().toString());
    }

    @Test
    public void addsAnOrganisationThatCanThenBeChosen() throws Exception {
        seedOrganisation("Fergusson College", 1885, "Physics", 3);
        // One seeded organisation, so the list has two rows and openForm taps "Other".
        CollegeActivity activity = openForm();
        AddOrganisationFragment form = form(activity);
        fillForm(activity, form, "Deccan College");

        form.addButton.performClick();
        waitUntil(() -> "Organization created successfully, Select your org".equals(ShadowToast.getTextOfLatestToast()));
        // A successful send clears the form.
        assertEquals("", form.nameInput.getText().toString());
        // Back on the list, which loads again; the new organisation appears before "Other".
        waitUntil(() -> rows(activity).equals(List.of("Fergusson College", "Deccan College", "Other")));
        row(activity, 1).performClick();
        // Reads the created organisation straight from the server to check what fillForm entered.
        JsonObject created = call("GET", "/api/org/" + SessionManager.getInstance(activity).getOrgId(), null, null).getAsJsonObject("data");
        assertEquals("Deccan College", created.get("name").getAsString());
        // 1821 comes from fillForm's pickYear.
        assertEquals(1821, created.get("establishedYear").getAsInt());
        // Position 1 of the duration spinner in addCourse is stored as 2.
        assertEquals(2, created.getAsJsonObject("coursesTerm").get("Archaeology").getAsInt());
        assertEquals("Pune", created.getAsJsonObject("address").get("city").getAsString());
        // The image field holds a URL on the test server.
        assertTrue(created.get("image").getAsString().startsWith(server.getBaseUrl()));
        assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checksTheFormInOrderAndReportsAFailedSend() throws Exception {
        seedOrganisation("Fergusson College", 1885, "Physics", 3);
        CollegeActivity activity = openForm();
        AddOrganisationFragment form = form(activity);
        // On an empty form the image is checked first. It shows a toast and also opens the
        // chooser.
        form.addButton.performClick();
        assertEquals("Please add organisation image.", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // Cancelling leaves the form without an image; fillForm then supplies one.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);

        // Every field but the name is filled, so the name check is the one that fails.
        fillForm(activity, form, "");
        form.addButton.performClick();
        assertEquals("at least 3 characters", form.nameInput.getError().toString());
        // "B.Sc" is rejected for its dot, so only fillForm's Archaeology course stays in the list
        // (count 1 below).
        EditText course = addCourse(form, "B.Sc");
        assertEquals("Please avoid to use \".\"", course.getError().toString());

        form.nameInput.setText("Deccan College");
        // With the server stopped the send fails, and the form keeps its name and course for a
        // retry.
        server.stop();
        form.addButton.performClick();
        waitUntil(() -> "Failed, Try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Deccan College", form.nameInput.getText().toString());
        assertEquals(1, form.courseList.getAdapter().getItemCount());
    }

    @Test
    public void opensAnOrganisationWithoutCoursesAndSurvivesOneOfAnUnknownType() throws Exception {
        // Posted through the API, built from a name and a year only.
        JsonObject company = organisationBody("Deccan Traders", 1990);
        call("POST", "/api/org", null, company);
        CollegeActivity activity = firstStart();
        waitUntil(() -> rows(activity).equals(List.of("Deccan Traders", "Other")));
        row(activity, 0).performClick();
        // Sign-up is built from the intent the tap started. The institute field still shows the
        // name although the organisation has no courses.
        AuthActivity signUp = Robolectric.buildActivity(AuthActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        EditText institute = signUp.findViewById(R.id.input_institute);
        waitUntil(() -> institute.getText().toString().equals("Deccan Traders"));

        // The same body reposted with type "TRUST". A fresh list then shows no rows at all, not
        // even "Other", and does not crash.
        company.addProperty("type", "TRUST");
        call("POST", "/api/org", null, company);
        // Built without an intent, so the list gets no extras.
        CollegeActivity again = Robolectric.buildActivity(CollegeActivity.class).setup().get();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of(), rows(again));
    }

    /** Starts the app with nothing stored and opens the screen MainActivity sends to: the organisation list. */
    private static CollegeActivity firstStart() {
        // With nothing stored, MainActivity starts the list. Its intent is reused so the list gets
        // the same extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return Robolectric.buildActivity(CollegeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Opens the list on a first start and taps its last row, "Other". */
    private CollegeActivity openForm() {
        CollegeActivity activity = firstStart();
        // Only one organisation is seeded, so row 1 is "Other".
        waitUntil(() -> rows(activity).size() == 2);
        row(activity, 1).performClick();
        // Lets the replace transaction commit. addToBackStack in replaceFragment then gives one
        // back stack entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        return activity;
    }

    private static AddOrganisationFragment form(CollegeActivity activity) {
        return (AddOrganisationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.college_container);
    }

    /** Fills every field as a user would: picture through the picker and cropper, the year, one course, state and city. */
    private static void fillForm(CollegeActivity activity, AddOrganisationFragment form, String name) throws Exception {
        form.camButton.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        // A 40×30 JPEG in the cache directory; its file URI is returned as the picker's result.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The fragment answers the picked picture by starting the cropper. The cropper is built
        // from that intent and its result is handed back unchanged.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The name comes from the caller, so a test can leave it empty.
        form.nameInput.setText(name);
        Forms.pickYear(form.yearInput, 1821);
        addCourse(form, "Archaeology");
        form.shortDescInput.setText("A postgraduate institute of archaeology");
        form.addressLine1Input.setText("Deccan College Road");
        Forms.pick(form.stateSpinner, "Maharashtra");
        Forms.pick(form.citySpinner, "Pune");
        form.zipInput.setText("411006");
    }

    /** Opens the add-course sheet, enters the name with a two-year duration and taps its add button. */
    private static EditText addCourse(AddOrganisationFragment form, String name) {
        form.addCourseLayout.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText input = sheet.findViewById(R.id.edit_course);
        input.setText(name);
        ((Spinner) sheet.findViewById(R.id.spinner_duration)).setSelection(1);
        sheet.findViewById(R.id.btn_add_course).performClick();
        // Returned so the caller can read an error on it.
        return input;
    }

    private static View row(Activity activity, int position) {
        // getChildAt indexes attached children, so positions count only rows laid out on screen.
        return ((RecyclerView) activity.findViewById(R.id.college_recycler)).getChildAt(position);
    }

    /** The organisation names the list shows, top to bottom. */
    private static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.college_recycler);
        List<String> names = new ArrayList<>();
        // The recycler is absent while the form replaces the list, and rows then reads as empty.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }
}
