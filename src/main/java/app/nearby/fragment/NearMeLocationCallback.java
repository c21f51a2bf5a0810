package app.nearby.fragment;

import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.LatLng;

/**
 * Receives NearMeFragment's location updates. Each new location becomes the fragment's lastLatLng,
 * which updateUserLocation sends to the server and keeps as "last_known_location".
 */
public class NearMeLocationCallback extends LocationCallback {
    public NearMeFragment fragment;

    public NearMeLocationCallback(NearMeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLocationResult(@NonNull LocationResult locationResult) {
        // The last location is the newest one in the batch.
        Location location = locationResult.getLastLocation();
        // The result can hold no location, and then nothing is sent.
        if (location != null) {
            // Set before the call because updateUserLocation reads lastLatLng.
            fragment.lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            fragment.updateUserLocation();
        }
    }
}
