package app.nearby.fragment;

import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * The device's location settings do not satisfy NearMeFragment's request. When the user can fix
 * them, the system dialog is shown; the fragment checks the settings again on its next resume.
 */
public class LocationSettingsErrorListener implements OnFailureListener {
    public NearMeFragment fragment;

    public LocationSettingsErrorListener(NearMeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        if (e instanceof ResolvableApiException) {
            // Started with the activity, so the answer under request code 2 reaches the activity's
            // onActivityResult.
            try {
                ((ResolvableApiException) e).startResolutionForResult(fragment.getActivity(), 2);
            } catch (IntentSender.SendIntentException sendException) {
                sendException.printStackTrace();
            }
        } else {
            // These failures cannot be fixed through a system dialog, so they are only logged.
            e.printStackTrace();
        }
    }
}
