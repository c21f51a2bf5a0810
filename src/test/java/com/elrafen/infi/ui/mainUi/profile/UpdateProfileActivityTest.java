package com.elrafen.infi.ui.mainUi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrafen.infi.R;
import com.elrafen.infi.ui.customView.SearchableSpinner;
import com.elrafen.infi.ui.mainUi.Home2Activity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Random;

import javax.imageio.ImageIO;

import app.session.SessionManager;
import crop.builder.CropOptions;
import support.ShadowFileImageDecoder;
import ui.photo.PhotoPopup;

/**
 * The shadow decodes pictures opened from file Uris, which is how the upload tests hand over their
 * photos.
 */
@Config(shadows = ShadowFileImageDecoder.class)
public class UpdateProfileActivityTest extends ProfileTestBase {

    @Test
    public void editsTheProfileFromTheProfileTab() throws Exception {
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class, logInAsAsha(1885)).setup().get();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(3).select();
        // Selecting the fourth tab starts the update screen for a result; its intent is kept so
        // the result can be delivered back to the home screen at the end.
        Intent updateIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(UpdateProfileActivity.class.getName(), updateIntent.getComponent().getClassName());
        UpdateProfileActivity update = open(updateIntent);
        // The tags field's suggestions are expected to come from the hobbies array resource, in
        // its order.
        assertEquals(update.getResources().getStringArray(R.array.hobbies)[0], update.tagsInput.getAdapter().getItem(0));

        type(update, R.id.input_name, "Asha Kulkarni");
        type(update, R.id.input_father_name, "Ramesh Rao");
        type(update, R.id.input_email, "asha@example.org");
        // The hobbies are typed as one comma-separated text; the check below expects the saved
        // list to hold Music as its second item.
        type(update, R.id.tagsEditText, "Chess, Music");
        type(update, R.id.input_working_profile, "Physicist");
        type(update, R.id.input_work_location, "Pune");
        type(update, R.id.input_about_me, "Likes stars");
        type(update, R.id.input_address_line_1, "12 MG Road");
        pick(update.stateSpinner, "Maharashtra");
        pick(update.citySpinner, "Pune");
        type(update, R.id.input_zip, "411001");
        update.findViewById(R.id.update_btn).performClick();
        // Saving goes through the network, so the test runs the main looper until the screen
        // finishes, failing after 15 seconds.
        waitUntil(update::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        assertTrue(SessionManager.getInstance(null).prefs.getBoolean("isNeedProfileUpdate", false));
        // The saved profile is read back from the server rather than from the screen.
        JsonObject user = call("GET", "/api/account/detail", token(), null).getAsJsonObject("data");
        assertEquals("Music", user.getAsJsonArray("hobbies").get(1).getAsString());
        // No country is typed, yet the saved address is expected to name India.
        assertEquals("India", user.getAsJsonObject("address").get("country").getAsString());

        // Handing RESULT_OK back to the home screen should make it reload the profile, and the
        // name changes only once that load arrives, hence the wait.
        shadowOf(home).receiveResult(updateIntent, Activity.RESULT_OK, null);
        TextView name = home.findViewById(R.id.name_text_view);
        waitUntil(() -> name.getText().toString().equals("Asha Kulkarni"));
        // The home screen is expected to show the city and the state as "city, state".
        assertEquals("Pune, Maharashtra", ((TextView) home.findViewById(R.id.city_text_view)).getText().toString());
    }

    /**
     * Each press of the button is expected to flag only the first invalid field, so the test fixes
     * one field at a time and checks that the next field has no error yet.
     */
    @Test
    public void checksNameThenFatherNameThenEmailInOrder() throws Exception {
        logInAsAsha(1885);
        UpdateProfileActivity update = open(null);
        type(update, R.id.input_name, "As");
        type(update, R.id.input_father_name, "Ra");
        type(update, R.id.input_email, "asha@");
        update.findViewById(R.id.update_btn).performClick();
        // "As" has 2 characters, one short of the 3 the name needs, so the father's name is not
        // checked on this press.
        assertEquals("at least 3 characters", update.nameInput.getError().toString());
        assertNull(update.fatherNameInput.getError());

        type(update, R.id.input_name, "Asha");
        update.findViewById(R.id.update_btn).performClick();
        assertEquals("at least 3 characters", update.fatherNameInput.getError().toString());
        assertNull(update.emailInput.getError());

        type(update, R.id.input_father_name, "Ramesh");
        update.findViewById(R.id.update_btn).performClick();
        assertEquals("enter a valid email", update.emailInput.getError().toString());
    }

    @Test
    public void fillsLine3ZipAndStateAndHalfASecondLaterTheCity() throws Exception {
        logInAsAsha(1885);
        // The address is saved on the server before the screen opens, so it arrives through the
        // screen's first load.
        edit("{address: {address3: 'Near the park', city: 'Pune', state: 'Maharashtra', zip: '411001'}}");
        UpdateProfileActivity update = open(null);
        assertEquals("Near the park", update.addressLine3Input.getText().toString());
        assertEquals("411001", update.zipInput.getText().toString());
        assertEquals("Maharashtra", update.stateSpinner.getSelectedItem().toString());
        // Right after opening, the state is selected but the city is not.
        assertNull(update.citySpinner.getSelectedItem());
        // The main looper's clock is moved on by 500 ms, running the posted task that selects the
        // city.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Pune", update.citySpinner.getSelectedItem().toString());
    }

    @Test
    public void cropsCompressesAndUploadsANewPictureThatTheProfileThenShows() throws Exception {
        logInAsAsha(1885);
        UpdateProfileActivity update = open(null);
        // Random pixels keep a 1200 by 1200 JPEG over 100 KB, so the size check below can tell
        // that the upload was compressed.
        File photo = jpeg(1200);
        assertTrue(photo.length() > 100 * 1024);
        uploadPicture(update, photo, R.id.cam_image);
        // uploadPicture has already checked that the button is disabled; it comes back on when the
        // upload ends.
        waitUntil(() -> update.updateButton.isEnabled());
        assertEquals("Profile Image is uploaded successfully!", ShadowToast.getTextOfLatestToast());

        // A fresh profile screen loads the uploaded picture's address; that file must be smaller
        // than the photo picked.
        ProfileActivity profile = ProfileActivityTest.open(null);
        try (InputStream in = new URL(profile.userDetails.getActualPicUrl()).openStream()) {
            assertTrue(in.readAllBytes().length < photo.length());
        }
        profile.findViewById(R.id.profile_image).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof PhotoPopup);
    }

    @Test
    public void aFailedUploadReEnablesUpdateAndSaysSo() throws Exception {
        logInAsAsha(1885);
        UpdateProfileActivity update = open(null);
        SessionManager.getInstance(null).prefs.edit().putString("access_token", "expired").apply();
        // The second tappable view starts the same picker flow, here with a small 40-pixel photo.
        uploadPicture(update, jpeg(40), R.id.image_pic);
        waitUntil(() -> update.updateButton.isEnabled());
        assertEquals("Profile Image uploaded failed, Try again", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the update screen (with the profile tab's intent, or as its button does) once the form is filled. */
    private static UpdateProfileActivity open(Intent intent) {
        // With no intent given, the screen is opened with a plain explicit intent, as its button
        // would open it.
        UpdateProfileActivity update = Robolectric.buildActivity(UpdateProfileActivity.class,
                intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), UpdateProfileActivity.class)).setup().get();
        // The form is filled from the server after the screen opens; waiting for the seeded name
        // means every test starts from the loaded values.
        waitUntil(() -> update.nameInput.getText().toString().equals("Asha Rao"));
        return update;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the spinner, which opens its search dialog, and taps the item there. */
    private static void pick(SearchableSpinner spinner, String item) {
        // A lone ACTION_UP at (0, 0) is the tap that opens the spinner's search dialog.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The dialog only exists after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_items);
        // Items are matched on their text; when none matches, nothing is clicked and the selection
        // stays as it was.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(item)) {
                // The position is passed as the row id too, and no row view is passed.
                list.performItemClick(null, i, i);
            }
        }
        // Running the looper again lets the click's selection and the dialog's closing take effect
        // before the caller reads the spinner.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view, answers the picker with the photo and the cropper (1:1, oval) with it as cropped. */
    private static void uploadPicture(UpdateProfileActivity update, File photo, int viewId) {
        update.findViewById(viewId).performClick();
        ShadowActivity shadow = shadowOf(update);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // The screen is expected to ask for the picture with request code 122.
        assertEquals(122, picker.requestCode);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Once a picture is picked, the screen is expected to start the cropper at once.
        Intent cropper = shadow.getNextStartedActivityForResult().intent;
        CropOptions options = cropper.getBundleExtra(CropImageActivity.EXTRA_BUNDLE).getParcelable(CropImageActivity.EXTRA_OPTIONS);
        assertEquals(CropImageView.CropShape.OVAL, options.cropShape);
        assertTrue(options.fixAspectRatio && options.aspectRatioX == options.aspectRatioY);
        // The photo itself is returned as the cropped picture, so the cropper stub never runs.
        shadow.receiveResult(cropper, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload has begun by now, and it keeps the update button disabled.
        assertFalse(update.updateButton.isEnabled());
    }

    /** A JPEG of random pixels, which compress badly, in the cache dir. */
    private static File jpeg(int side) throws Exception {
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        // Seeding with the side makes each size's picture the same on every run.
        Random random = new Random(side);
        for (int i = 0; i < side * side; i++) {
            // Index i walks the picture row by row: with side 1200, i = 1201 gives x = 1, y = 1.
            image.setRGB(i % side, i / side, random.nextInt());
        }
        // The file name carries the side, so the 1200 and 40 pixel photos don't overwrite each
        // other.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + side + ".jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
