package app.profile.update;

import com.elrafen.infi.data.GetUserDetailsData;
import com.elrafen.infi.ui.mainUi.profile.UpdateProfileActivity;

import java.util.TimerTask;

/**
 * Selects the user's saved city in the city spinner. UpdateProfileActivity posts it to a Handler,
 * so it runs on the main thread once the chosen state has filled the city list.
 */
public class ProfileFetchTask extends TimerTask {
    public final UpdateProfileActivity activity;
    public final GetUserDetailsData userData;

    public ProfileFetchTask(UpdateProfileActivity activity, GetUserDetailsData data) {
        this.activity = activity;
        this.userData = data;
    }

    @Override
    public void run() {
        activity.citySpinner.selectItem(userData.getAddress().getCity());
    }
}
