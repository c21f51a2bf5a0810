/*
 * Tests the near-me map tab against the test server. Members are signed up and their locations
 * sent to the account location endpoint. The home screen is built, the first screen it starts is
 * cancelled, and page 1 is opened and waited on until its map exists. A GPS fix is simulated
 * through the platform LocationManager, and the activity is paused and resumed before markers are
 * awaited. The map is read through MapStandIn for markers, circles and clicks, while the server
 * and stored preferences show which location was sent and kept.
 */
package app.nearby.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elrafen.infi.R;
import com.elrafen.infi.ui.mainUi.Home2Activity;
import com.elrafen.infi.ui.mainUi.profile.ProfileActivity;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import app.client.core.ui.util.PermissionRationaleDialog;
import app.map.cluster.ClusterItemAdapter;
import app.map.cluster.MultiDrawable;
import app.session.SessionManager;
import playservices.MapStandIn;
import support.AppTestCase;

public class NearMeFragmentTest extends AppTestCase {

    /**
     * Created on first use by organisation(), together with the logged-in user.
     */
    private String orgId;
    /**
     * Kept so tests can pause, resume and recreate the home screen.
     */
    private ActivityController<Home2Activity> controller;
    /**
     * Fetched again after recreate, since a new fragment instance replaces the old one.
     */
    private NearMeFragment nearMe;

    @Test
    public void showsTheUsersNearTheSharedLocation() throws Exception {
        // Distances from the fix at 18.52: 18.88 is 0.36 degrees north, about 40 km. 18.25 and
        // 18.251 are about 30 km south and almost together. 19.5 is about 109 km away, outside the
        // 50 km circle.
        String ravi = member("Ravi Kumar", "9123456789", 18.88, 73.85);
        member("Meera Iyer", "9988776655", 18.25, 73.85);
        member("Kiran Shah", "9000000001", 18.251, 73.851);
        member("Far Away", "9000000002", 19.5, 73.85);

        openNearMe(true);
        locate(18.52, 73.85);
        controller.pause().resume();
        // Three markers: the user, the member to the north, and one cluster for the two close
        // southern members; the far member is not shown.
        List<MarkerOptions> markers = markers(3);

        MarkerOptions raviMarker = markers.stream().filter(m -> "Ravi Kumar".equals(m.getTitle())).findFirst().get();
        assertTrue(markers.stream().anyMatch(m -> "Asha Rao".equals(m.getTitle())));
        // The circle is centred on the fix, with the 50000 metre default radius.
        CircleOptions circle = map().getCircles().get(0);
        assertEquals(new LatLng(18.52, 73.85), circle.getCenter());
        assertEquals(50000, circle.getRadius(), 0);
        assertEquals(new LatLng(18.52, 73.85), nearMe.googleMap.getCameraPosition().target);
        // The fix is stored in preferences as JSON and also sent to the server.
        assertEquals("{\"latitude\":18.52,\"longitude\":73.85}", SessionManager.getInstance(null).prefs.getString("last_known_location", ""));
        assertEquals(18.52, me().get("latitude").getAsDouble(), 0);

        // Clicking a person's marker opens their profile with the id that member() returned.
        map().clickMarker(raviMarker);
        Intent profile = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(ravi, profile.getStringExtra("userId"));

        // The cluster marker is the one without a title; clicking it shows a toast with the member
        // count and zooms in on the cluster near latitude 18.25.
        map().clickMarker(markers.stream().filter(m -> m.getTitle() == null).findFirst().get());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("2 (including "));
        assertTrue(nearMe.googleMap.getCameraPosition().zoom > 12);
        assertEquals(18.25, nearMe.googleMap.getCameraPosition().target.latitude, 0.001);
    }

    @Test
    public void oneUserIsAPersonTwoOrMoreAreACluster() throws Exception {
        openNearMe(true);
        locate(18.52, 73.85);
        controller.pause().resume();
        MarkerOptions alone = markers(1).get(0);
        ClusterItemAdapter renderer = (ClusterItemAdapter) nearMe.clusterManager.getRenderer();
        assertEquals("Asha Rao", alone.getTitle());
        // A lone person's marker shows only the first name.
        assertEquals("Asha", renderer.personName.getText().toString());
        assertTrue(MapStandIn.iconOf(alone) instanceof Bitmap);

        member("Ravi Kumar", "9123456789", 18.521, 73.85);
        // A second member 0.001 degrees away joins the user in one cluster, counted "2" with two
        // pictures.
        assertCluster(renderer, "2", 2);
        for (int i = 0; i < 4; i++) {
            // Four more members, 0 to 0.003 degrees north, bring the cluster count to "6", while
            // the asserted picture count is four.
            member("Member " + i, "900000001" + i, 18.52 + i / 1000.0, 73.85);
        }
        assertCluster(renderer, "6", 4);
    }

    @Test
    public void clusterShowsThePicturesOnceTheyArrive() throws Exception {
        organisation();
        picture("9876543210");
        openNearMe(true);
        locate(18.52, 73.85);
        controller.pause().resume();
        markers(1);

        member("Ravi Kumar", "9123456789", 18.521, 73.85);
        // The picture is added after the member joined, so the cluster must update once the images
        // arrive.
        picture("9123456789");
        controller.pause().resume();
        ClusterItemAdapter renderer = (ClusterItemAdapter) nearMe.clusterManager.getRenderer();
        // Waits until every drawable in the cluster image is a BitmapDrawable.
        waitUntil(() -> renderer.clusterImage.getDrawable() instanceof MultiDrawable
                && ((MultiDrawable) renderer.clusterImage.getDrawable()).drawables.stream().allMatch(d -> d instanceof BitmapDrawable));
    }

    /** Gives the member a profile picture, as the profile screen does. */
    private void picture(String mobile) throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 40 by 40 RGB image is encoded as JPEG, then as base64 for the JSON body.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        JsonObject picture = new JsonObject();
        picture.addProperty("image", Base64.getEncoder().encodeToString(jpeg.toByteArray()));
        call("PUT", "/api/account/user/profile/image", Seeds.token(server.getBaseUrl(), mobile, "secret123"), picture);
    }

    /** After a new location update, the map shows one cluster marker with the count and the number of pictures. */
    private void assertCluster(ClusterItemAdapter renderer, String count, int pictures) {
        controller.pause().resume();
        // The count text is the view with id amu_text inside the cluster image's parent.
        TextView countView = ((View) renderer.clusterImage.getParent()).findViewById(R.id.amu_text);
        waitUntil(() -> count.equals(countView.getText().toString()));
        // A single marker with no title means every member is in one cluster.
        waitUntil(() -> map().getMarkers().size() == 1 && map().getMarkers().get(0).getTitle() == null);
        assertEquals(pictures, ((MultiDrawable) renderer.clusterImage.getDrawable()).drawables.size());
    }

    @Test
    public void seekBarSetsTheRadiusIn500MetreSteps() throws Exception {
        openNearMe(true);
        locate(18.52, 73.85);
        controller.pause().resume();
        markers(1);
        // Progress 100 gives 100 × 500 = 50000 metres.
        assertEquals(100, nearMe.radiusSeekBar.getProgress());
        assertEquals(50000, map().getCircles().get(0).getRadius(), 0);
        // Progress 21 gives 21 × 500 = 10500 metres.
        nearMe.radiusSeekBar.setProgress(21);
        assertEquals(10500, map().getCircles().get(0).getRadius(), 0);
    }

    @Test
    public void asksForTheLocationPermissionAndSendsNothingWithoutIt() throws Exception {
        openNearMe(false);
        Home2Activity home = controller.get();
        locate(18.52, 73.85);
        // Without the permission, the last request made is for fine location.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Passing back a denial sets permissionDenied.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(nearMe.permissionDenied);

        // With a rationale due, the resume shows PermissionRationaleDialog under the tag "dialog";
        // idling the main looper lets that fragment transaction run.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        PermissionRationaleDialog dialog = (PermissionRationaleDialog) home.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button asks again, so the last request is a new object.
        assertNotSame(request, shadowOf(home).getLastRequestedPermission());

        // Nothing reached the map, the server's location fields or the preferences.
        assertTrue(map().getMarkers().isEmpty());
        assertTrue(me().get("latitude").isJsonNull());
        assertEquals("", SessionManager.getInstance(null).prefs.getString("last_known_location", ""));
    }

    @Test
    public void usesTheStoredLocationWhenNoneCameYet() throws Exception {
        member("Ravi Kumar", "9123456789", 18.88, 73.85);
        openNearMe(true);
        // The stored fix is written before recreate, and no GPS fix is reported, so the new tab
        // has only this stored location.
        SessionManager.getInstance(null).prefs.edit().putString("last_known_location", "{\"latitude\":18.52,\"longitude\":73.85}").apply();

        controller.recreate(); // the phone turns: a new tab resumes before its map is ready
        nearMe = fragment();
        waitUntil(() -> nearMe.googleMap != null);
        controller.pause().resume();

        // Two markers: the user at the stored point and the member at 18.88, within 50 km; the
        // stored fix is also sent to the server.
        assertEquals(2, markers(2).size());
        assertEquals(new LatLng(18.52, 73.85), nearMe.googleMap.getCameraPosition().target);
        assertEquals(18.52, me().get("latitude").getAsDouble(), 0);
    }

    /**
     * Logs Asha Rao in, backs out of the profile-update screen the home screen opens first, and opens the
     * near-me tab.
     */
    private void openNearMe(boolean granted) throws IOException {
        organisation();
        if (granted) {
            // Granted on the application before the activity is built, so the tab has the
            // permission from the start.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        controller = Robolectric.buildActivity(Home2Activity.class, logIn("9876543210", "secret123")).setup();
        // Cancels the first activity the home screen starts, which returns control to the home
        // screen.
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        controller.get().viewPager.setCurrentItem(1);
        nearMe = fragment();
        // The map arrives asynchronously, and the tests use googleMap only after this wait.
        waitUntil(() -> nearMe.googleMap != null);
    }

    private NearMeFragment fragment() {
        return (NearMeFragment) controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
    }

    /** Signs a member of Asha Rao's organisation up and shares the member's location as UpdateLocationRequest does; returns the id. */
    private String member(String name, String mobile, double latitude, double longitude) throws IOException {
        // Every member joins the shared organisation, which is created on first use.
        seedUser(organisation(), name, mobile, "secret123");
        String token = Seeds.token(server.getBaseUrl(), mobile, "secret123");
        JsonObject location = new JsonObject();
        location.addProperty("latitude", latitude);
        location.addProperty("longitude", longitude);
        call("PUT", "/api/account/location", token, location);
        // The member's id is read from the account detail with the member's own token.
        return call("GET", "/api/account/detail", token, null).getAsJsonObject("data").get("id").getAsString();
    }

    /** The organisation, with Asha Rao signed up, made on first use. */
    private String organisation() throws IOException {
        if (orgId == null) {
            orgId = seedOrganisation("Fergusson College", 1885, "Physics", 3);
            seedUser(orgId, "Asha Rao", "9876543210", "secret123");
        }
        return orgId;
    }

    /** Asha Rao's details on the server. */
    private JsonObject me() throws IOException {
        // Fetches a fresh token from the logged-in user's credentials for each read.
        return call("GET", "/api/account/detail", Seeds.token(server.getBaseUrl(), "9876543210", "secret123"), null).getAsJsonObject("data");
    }

    /** The device's GPS reports the location. */
    private void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Accuracy, wall time and elapsed realtime are all set so the reported fix is complete and
        // current.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(controller.get().getSystemService(LocationManager.class)).simulateLocation(location);
    }

    private MapStandIn map() {
        return MapStandIn.of(nearMe.googleMap);
    }

    /** Waits until the map shows the number of markers, and returns them. */
    private List<MarkerOptions> markers(int count) {
        // Waits for the exact count, then returns the markers shown at that moment.
        waitUntil(() -> map().getMarkers().size() == count);
        return map().getMarkers();
    }
}
