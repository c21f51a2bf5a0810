package common.app.main.ui.home;

import android.content.Intent;
import android.view.View;

import com.elrafen.infi.ui.mainUi.Home2Activity;
import com.elrafen.infi.ui.mainUi.post.CreatePostActivity;

/**
 * The fab menu's post button: closes the menu and opens CreatePostActivity. Its result comes back
 * to Home2Activity with request code 111.
 */
public class SecondaryFabClickListener implements View.OnClickListener {
    public Home2Activity activity;

    public SecondaryFabClickListener(Home2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The menu is closed first, so it is not still open when the user comes back from the new
        // screen.
        Home2Activity.hideFabMenu(activity);
        activity.startActivityForResult(new Intent(activity, CreatePostActivity.class), 111);
    }
}
