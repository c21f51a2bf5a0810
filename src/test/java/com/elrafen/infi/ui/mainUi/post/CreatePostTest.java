/*
 * Exercises CreatePostActivity end to end against the test server that AppTestCase provides. Each
 * test seeds an organisation and a user, logs in, uploads a profile picture and reaches the post
 * screen through the home screen's two floating buttons. Posting goes through the toolbar menu
 * item, whose enabled state follows the status text. Picture tests run the pick-and-crop chain by
 * hand, then start the image service the activity asked for, because Robolectric runs no started
 * service by itself. A post counts as successful when the activity finishes with RESULT_OK and its
 * text or image appears as the first row of a freshly opened home feed.
 */
package com.elrafen.infi.ui.mainUi.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MenuItem;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.elrafen.infi.R;
import com.elrafen.infi.data.GetUserDetailsData;
import com.elrafen.infi.imageHandling.helper.ImageBackgroundService;
import com.elrafen.infi.ui.mainUi.Home2Activity;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;

import javax.imageio.ImageIO;

import app.session.SessionManager;
import support.AppTestCase;
import support.ShadowFileImageDecoder;

@Config(shadows = ShadowFileImageDecoder.class)
public class CreatePostTest extends AppTestCase {

    @Test
    public void postsWithoutPicture() throws Exception {
        CreatePostActivity activity = openCreatePost();
        // The header shows the seeded user's name, and the spinner preselects the organisation the
        // user belongs to.
        assertEquals("Asha Rao", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("Fergusson College", activity.orgSpinner.getSelectedItem());
        // The profile picture is the one uploaded in openCreatePost and loads asynchronously, so
        // the test polls for it.
        waitUntil(() -> activity.profileImage.getDrawable() instanceof BitmapDrawable);
        // Post stays disabled until the status has text.
        assertFalse(postButton(activity).isEnabled());

        activity.statusEdit.setText("Exams are over!");
        // Idling lets the text watcher's menu update run before the enabled state is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(postButton(activity).isEnabled());
        clickPost(activity);

        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The post is read back as the first row of a newly built home screen, so it reflects what
        // the server returns.
        assertEquals("Exams are over!", ((TextView) feedRow().findViewById(R.id.event_text)).getText().toString());
    }

    @Test
    public void postsToTheActiveOrganisationWithoutAnOrgProfile() throws Exception {
        openCreatePost();
        // Clears the user's organisation profiles in the saved session; the post screen opened
        // next reads this stripped copy, and the post must still reach the feed.
        GetUserDetailsData details = SessionManager.getInstance(null).getUserDetails();
        details.getOrgProfiles().clear();
        SessionManager.getInstance(null).saveUserDetails(details);
        // Built without an intent and after the session edit, so its setup sees the user details
        // with no organisation profiles.
        CreatePostActivity activity = Robolectric.buildActivity(CreatePostActivity.class).setup().visible().get();
        activity.statusEdit.setText("No profile yet");
        shadowOf(Looper.getMainLooper()).idle();
        clickPost(activity);
        waitUntil(activity::isFinishing);
        assertEquals("No profile yet", ((TextView) feedRow().findViewById(R.id.event_text)).getText().toString());
    }

    @Test
    public void postsCompressedPictureThroughS3() throws Exception {
        CreatePostActivity activity = openCreatePost();
        // A 1200 by 1200 noise image gets compressed, which shows as the compressed_ prefix in the
        // path the activity keeps. The 100 by 100 image in failedUploadSendsNoPost keeps its path.
        pickAndCrop(activity, jpeg(1200, 1200));
        assertTrue(activity.imagePath.contains("compressed_"));

        activity.statusEdit.setText("Our lab");
        shadowOf(Looper.getMainLooper()).idle();
        clickPost(activity);
        // The activity hands the picture to ImageBackgroundService, and the post completes only
        // once this test starts that service.
        runStartedService();

        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ImageView picture = feedRow().findViewById(R.id.imgevent);
        // The feed image also loads asynchronously, so the test waits for it.
        waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void emptyStatusOrNoNetworkSendsNothing() throws Exception {
        CreatePostActivity activity = openCreatePost();
        // Text made only of spaces counts as empty, so the button stays disabled.
        activity.statusEdit.setText("   ");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(postButton(activity).isEnabled());

        // The disabled button cannot be pressed; its handler still guards against an empty status.
        activity.statusEdit.setText("");
        // Calling the handler directly gets past the disabled item. The empty-status guard then
        // shows its warning as a red hint.
        activity.onOptionsItemSelected(postButton(activity));
        assertEquals(activity.getColor(R.color.red), activity.statusEdit.getCurrentHintTextColor());

        activity.statusEdit.setText("Hello");
        shadowOf(Looper.getMainLooper()).idle();
        // With no active network, the click stops at the connectivity check and shows a toast.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        clickPost(activity);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        // Neither the empty status nor the missing network got as far as building a post request.
        assertNull(activity.postRequest);
    }

    @Test
    public void failedUploadSendsNoPost() throws Exception {
        CreatePostActivity activity = openCreatePost();
        pickAndCrop(activity, jpeg(100, 100));
        assertFalse(activity.imagePath.contains("compressed_"));
        activity.statusEdit.setText("Our lab");
        shadowOf(Looper.getMainLooper()).idle();
        clickPost(activity);
        // Stopping the server before the service runs makes the upload fail. The activity then
        // toasts and stays open.
        server.stop();
        runStartedService();

        waitUntil(() -> "Post Creating failed, Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    private CreatePostActivity openCreatePost() throws IOException {
        // Seeds the organisation, a user in it and a 60 by 60 profile picture sent base64-encoded
        // in JSON. All of this happens before the home screen is built, so its first load sees
        // them.
        String orgId = seedOrganisation("Fergusson College", 1885, "Physics", 3);
        seedUser(orgId, "Asha Rao", "9876543210", "secret123");
        logIn("9876543210", "secret123");
        JsonObject picture = new JsonObject();
        picture.addProperty("image", Base64.getEncoder().encodeToString(Files.readAllBytes(jpeg(60, 60).toPath())));
        call("PUT", "/api/account/user/profile/image", SessionManager.getInstance(null).getAccessToken(), picture);
        // logIn returns the intent the home screen is opened with. fab then fabSecondary make home
        // start the post screen, and that start intent is replayed into a real activity.
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class, logIn("9876543210", "secret123")).setup().get();
        home.fab.performClick();
        home.fabSecondary.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(CreatePostActivity.class, next).setup().visible().get();
    }

    /**
     * Looks the item up on the toolbar's menu on every call, so callers read its current enabled
     * state.
     */
    private static MenuItem postButton(CreatePostActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.post_btn);
    }

    /**
     * Runs the item through the menu the way a tap does, so a disabled item does nothing; the
     * empty-status test calls onOptionsItemSelected directly to get past this.
     */
    private static void clickPost(CreatePostActivity activity) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.post_btn, 0);
    }

    /** Answers the picker with the file, runs the cropper on the source it is given and hands back its result. */
    private static void pickAndCrop(CreatePostActivity activity, File image) {
        activity.fab.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // Answering the picker makes the activity start the cropper on the picked file.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The cropper's result is read right after setup, and then handed back under the crop
        // intent the activity started.
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Starts the service the app asked for, as the system would. */
    private static void runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Fails at once if the app started any other service.
        assertEquals(ImageBackgroundService.class.getName(), intent.getComponent().getClassName());
        // startCommand passes no flags and a start id of 1.
        Robolectric.buildService(ImageBackgroundService.class, intent).create().startCommand(0, 1);
    }

    private static File jpeg(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The fixed seed gives the same noise on every run. Random pixels keep the JPEG large for
        // its dimensions, unlike a blank image.
        Random random = new Random(7);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                image.setRGB(x, y, random.nextInt());
        // Every call overwrites the same cache file, so a returned file is only good until the
        // next jpeg call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** The first row of the feed on a freshly opened home screen, once it is loaded. */
    private static View feedRow() {
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().visible().get();
        RecyclerView feed = home.findViewById(R.id.feed_recycler);
        // Waits until the first child is a bound row with post text, not merely any child, before
        // returning it.
        waitUntil(() -> feed.getChildCount() > 0 && feed.getChildAt(0).findViewById(R.id.event_text) != null);
        return feed.getChildAt(0);
    }
}
