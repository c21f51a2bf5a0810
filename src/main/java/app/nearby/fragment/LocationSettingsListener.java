package app.nearby.fragment;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * The device's location settings satisfy NearMeFragment's request, so its location updates start.
 */
public class LocationSettingsListener implements OnSuccessListener<LocationSettingsResponse> {
    public NearMeFragment fragment;

    public LocationSettingsListener(NearMeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(LocationSettingsResponse response) {
        // Called only after the settings check passes, so updates are not requested while location
        // is off.
        fragment.startLocationUpdates();
    }
}
