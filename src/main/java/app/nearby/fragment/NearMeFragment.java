/*
 * Shows a Google map of nearby users for the current organization, grouped into clusters, with a
 * shaded circle whose radius follows a seek bar. On resume it checks fine-location permission.
 * Once the map is ready, it turns on the my-location layer and checks location settings, and if no
 * position is known yet it loads the last one saved in preferences. A known position is sent with
 * UpdateLocationRequest, and a successful reply triggers GetNearMeUsersRequest. That result
 * recenters the camera, replaces the cluster items and places or moves the circle, with lastLatLng
 * as the position shared by every step.
 */
package app.nearby.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.network.BaseRequest;
import app.network.request.GetNearMeUsersRequest;
import app.network.request.UpdateLocationRequest;
import app.session.SessionManager;
import app.map.cluster.ClusterItemAdapter;
import app.client.core.ui.util.PermissionRationaleDialog;
import app.util.StringUtils;

import com.elrafen.infi.R;
import com.elrafen.infi.data.GetNearMeUserData;
import com.elrafen.infi.model.NearMeUser;
import com.elrafen.infi.ui.mainUi.profile.ProfileActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NearMeFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener
        , OnSuccessListener<Location>, SeekBar.OnSeekBarChangeListener, ClusterManager.OnClusterItemClickListener<NearMeUser>
        , ClusterManager.OnClusterItemInfoWindowClickListener<NearMeUser>, ClusterManager.OnClusterInfoWindowClickListener<NearMeUser>
        , ClusterManager.OnClusterClickListener<NearMeUser>, UpdateLocationRequest.LocationCallback
        , GetNearMeUsersRequest.NearMeRequestCallback
{
    public static final String TAG = NearMeFragment.class.getName();

    /**
     * Null until onMapReady runs; onResume only does map work once it is set.
     */
    public GoogleMap googleMap;
    public FusedLocationProviderClient locationClient;
    /**
     * Set by onRequestPermissionsResult when fine location is refused, and cleared again at the
     * start of the next onResume.
     */
    public boolean permissionDenied = false;

    /**
     * Built in onMapReady; it takes the map's camera-idle, marker and info-window events and holds
     * the users from the latest successful near-me response.
     */
    public ClusterManager<NearMeUser> clusterManager;
    private Random random = new Random(1984);

    public SessionManager session;
    public AppCompatSeekBar radiusSeekBar;

    public boolean firstResume = true;
    /**
     * Set when a user marker opens ProfileActivity, so the following resume skips the permission
     * and location setup once; onResume clears it.
     */
    public boolean skipResume = false;

    /**
     * Built by createLocationRequest and used by startLocationUpdates; null until the first
     * settings check runs.
     */
    public LocationRequest locationRequest;
    public LocationCallback locationCallback;

    /**
     * Created on the first successful near-me response and only moved afterwards; null until then,
     * which the seek bar handler checks.
     */
    public CircleOverlay circle;

    public NearMeFragment() {
        // Required empty public constructor
    }

    public static NearMeFragment newInstance(){
        return new NearMeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super .onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_nearby, container, false);

        StringUtils.logDebug();

        // The map lives in a child fragment of this layout, and onMapReady can arrive after
        // onResume, which is why onResume tests googleMap before any map work.
        SupportMapFragment mapFragment = (SupportMapFragment)this.getChildFragmentManager().findFragmentById(R.id.map_fragment);
        if(mapFragment != null)
            mapFragment.getMapAsync(this);


        radiusSeekBar = view.findViewById(R.id.circle_seek_bar);
        radiusSeekBar.setOnSeekBarChangeListener(this);

        session = SessionManager.getInstance(getContext());

        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        // One callback object is kept so stopLocationUpdates removes the same registration that
        // startLocationUpdates adds.
        locationCallback = new NearMeLocationCallback(this);

        return view;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false keeps the map's default action of moving the camera to the device
        // location.
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        StringUtils.logDebug();

        // Location updates are tied to the visible period; removal uses the same locationCallback
        // instance that startLocationUpdates registers.
        stopLocationUpdates();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each seek bar step is 500 m, so progress 100 gives 50000 m, the radius the circle is
        // first drawn with. Moves before the first near-me response are ignored because circle is
        // still null.
        if(circle != null)
            circle.updateRadius(progress * 500);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            // Request code 1 is the one onResume uses for both the direct request and the
            // rationale dialog.
            case 1: {

                boolean granted = false;
                // Only the fine-location entry decides. An empty result array, as when the request
                // is interrupted, leaves granted false and marks the permission denied.
                for(int i = 0; i < permissions.length; i++) {

                    if(android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {

                        if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
                            granted = true;
                        break;
                    }
                }

                if (!granted) {
                    permissionDenied = true;
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        StringUtils.logDebug();

        // A refusal is only remembered until the next resume, so the permission check below runs
        // again each time.
        if (permissionDenied) {
            permissionDenied = false;
        }

        if(firstResume) {
            firstResume = false;
        }

        if(!skipResume) {

            StringUtils.logDebug();
            if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // When the system says an explanation should be shown, the dialog is opened with
                // the same request code 1; otherwise the permission is asked for directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                    PermissionRationaleDialog permissionRationaleDialog = PermissionRationaleDialog.newInstance(1, false, this);
                    permissionRationaleDialog.show(getParentFragmentManager(), "dialog");
                } else {

                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},1);
                }

            } else {

                // Location work needs the map; if onMapReady has not run yet, it waits for a later
                // resume.
                if(googleMap != null) {

                    googleMap.setMyLocationEnabled(true);

                    // onSuccess only logs the last known location, so this call does not fill
                    // lastLatLng.
                    locationClient.getLastLocation().addOnSuccessListener(this);

                    createLocationRequest();
                }
            }
        }
        else {
            skipResume = false;
        }

        // Falls back to the location saved by updateUserLocation. An empty string means nothing
        // was ever saved. Like the location work above, it waits for a resume after the map is ready.
        if(lastLatLng == null && googleMap != null) {

            String json = session.prefs.getString("last_known_location", "");
            Gson gson = new Gson();
            LatLng latLng = null;
            if (!json.isEmpty()) {
                latLng = gson.fromJson(json, LatLng.class);
            }
            if (latLng != null) {
                lastLatLng = latLng;
                // Zoom 9.5 with no tilt or bearing, the same view onGetNearMeUsersResponse
                // restores.
                CameraPosition cameraPos = new CameraPosition(lastLatLng, 9.5f, 0.0f, 0.0f);
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPos));

                // Sends the saved position to the server, which starts the update-then-fetch chain
                // and rewrites the same preference.
                updateUserLocation();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        StringUtils.logDebug();

        this.googleMap = googleMap;

        this.googleMap.setOnMyLocationButtonClickListener(this);

        // The renderer and listeners need the map, so clustering can only be set up here.
        clusterManager = new ClusterManager<>(getContext(), this.googleMap);
        ClusterItemAdapter clusterRenderer = new ClusterItemAdapter(getActivity(),this.googleMap,clusterManager);
        clusterManager.setRenderer(clusterRenderer);

        // The map has one listener slot per event, so the cluster manager takes them and forwards
        // marker and cluster clicks to the four handlers registered below.
        this.googleMap.setOnCameraIdleListener(clusterManager);
        this.googleMap.setOnMarkerClickListener(clusterManager);
        this.googleMap.setOnInfoWindowClickListener(clusterManager);

        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterItemInfoWindowClickListener(this);
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterInfoWindowClickListener(this);

    }

    @Override
    public void onSuccess(Location location) {

        StringUtils.logDebug();

    }

    /**
     * Asks for high-accuracy fixes about once an hour and no faster than once a minute, then
     * checks the device settings against that request; the outcome goes to
     * LocationSettingsListener or LocationSettingsErrorListener.
     */
    private void createLocationRequest() {

        StringUtils.logDebug();

        locationRequest = new LocationRequest();
        locationRequest.setInterval(3600000);
        locationRequest.setFastestInterval(60000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        locationRequests.add(locationRequest);
        LocationServices.getSettingsClient(this.getActivity()).checkLocationSettings(new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build()).addOnSuccessListener(new LocationSettingsListener(this)).addOnFailureListener(new LocationSettingsErrorListener(this));
    }

    public final void startLocationUpdates() {

        StringUtils.logDebug();

        // Callbacks are delivered on the main thread; locationRequest must already have been built
        // by createLocationRequest.
        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    private void stopLocationUpdates() {

        locationClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public boolean onClusterClick(Cluster<NearMeUser> cluster) {

        StringUtils.logDebug();

        // Show a toast with some info when the cluster is clicked.
        String firstName = cluster.getItems().iterator().next().getName();
        // The toast shows the item count and whichever name the cluster's iterator yields first,
        // e.g. "5 (including ...)".
        Toast.makeText(getContext(), cluster.getSize() + " (including " + firstName + ")", Toast.LENGTH_SHORT).show();

        // Zoom in the cluster. Need to create LatLngBounds and including all the cluster items
        // inside of bounds, then update the camera to the bounds.

        // Create the builder to collect all essential cluster items for the bounds.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }
        // Get the LatLngBounds
        final LatLngBounds bounds = builder.build();

        // Update the camera to the bounds
        try {
            // Padding is 100 pixels on each side. An exception from the camera move is printed and
            // otherwise ignored, so the click still counts as handled.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning true stops the default cluster behavior after the custom zoom.
        return true;
    }

    @Override
    public void onClusterItemInfoWindowClick(NearMeUser nearMeUser) {

        StringUtils.logDebug();


    }

    @Override
    public boolean onClusterItemClick(NearMeUser nearMeUser) {

        StringUtils.logDebug();
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        // The clicked user's id is passed under the key userId.
        intent.putExtra("userId", nearMeUser.getId());
        getActivity().startActivity(intent);

        // Keeps the return from the profile screen from repeating the permission and location
        // setup.
        skipResume = true;
        // Returning false lets the map run its default marker behavior as well.
        return false;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<NearMeUser> cluster) {

        StringUtils.logDebug();

    }

    /**
     * Position shared by the update and near-me requests, the camera and the circle; in this class
     * it is only filled from the saved preference in onResume.
     */
    public LatLng lastLatLng;

    @Override
    public void onUpdateUserLocationResponse(BaseRequest.ResponseCode responseCode, String message) {


        StringUtils.logDebug();

        // Only a successful update leads to the near-me lookup, which uses the session's org id
        // and the same lastLatLng.
        if (responseCode == BaseRequest.ResponseCode.COMMON_RES_SUCCESS) {

            GetNearMeUsersRequest request = new GetNearMeUsersRequest(getContext(), session.getOrgId(), lastLatLng, this);
            request.execute();

        }

    }

    /**
     * Sends lastLatLng to the server and saves it as JSON under last_known_location, which
     * onResume reads back when no position is known. The save happens whether or not the request
     * later succeeds.
     */
    public final void updateUserLocation()
    {
        UpdateLocationRequest request = new UpdateLocationRequest(getContext(), lastLatLng, this);
        request.execute();

        session.editor = session.prefs.edit();
        session.editor.putString("last_known_location", new Gson().toJson(lastLatLng));
        session.editor.apply();
    }

    @Override
    public void onGetNearMeUsersResponse(BaseRequest.ResponseCode responseCode, GetNearMeUserData data) {

        StringUtils.logDebug();

        if (responseCode == BaseRequest.ResponseCode.COMMON_RES_SUCCESS) {

            List<NearMeUser> users = data.getUsers();

            StringUtils.logDebug();

            // Recenters at zoom 9.5 on the position the users were fetched for.
            CameraPosition cameraPos = new CameraPosition(lastLatLng, 9.5f, 0.0f, 0.0f);
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPos));

            // Clearing first drops users from an earlier response, and cluster() makes the manager
            // redraw after the items change.
            clusterManager.clearItems();
            clusterManager.addItems(users);
            clusterManager.cluster();

            // The first response creates the circle with a 50000 m radius; later ones only move
            // its center and keep whatever radius the seek bar set.
            if(circle == null)
                circle = new CircleOverlay(lastLatLng, 50000);
            else
                circle.updateLatLng(lastLatLng);
        }
    }

    /**
     * An inner class because it draws on the outer googleMap, so it can only be built after
     * onMapReady.
     */
    public class CircleOverlay {

        public final Circle circleOverlay;

        public CircleOverlay(LatLng center, double radius) {

            // Stroke and fill are partly transparent (alpha 50 and 100 of 255), so markers under
            // the circle stay visible.
            circleOverlay = googleMap.addCircle(new CircleOptions()
                    .center(center)
                    .radius(radius)
                    .strokeWidth(5.0f)
                    .strokeColor(Color.argb(50, 192, 104, 0))
                    .fillColor(Color.argb(100, 249, 150, 29))
                    .clickable(true));
        }

        private void updateLatLng(LatLng center) {
            circleOverlay.setCenter(center);
        }

        private void updateRadius(double radius) {
            circleOverlay.setRadius(radius);
        }

    }
}
