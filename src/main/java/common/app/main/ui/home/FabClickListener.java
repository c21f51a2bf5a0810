package common.app.main.ui.home;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.elrafen.infi.R;
import com.elrafen.infi.ui.mainUi.Home2Activity;

/**
 * Main fab of Home2Activity: opens the fab menu, or closes it when it is open. The menu counts as
 * open while the backdrop is visible.
 */
public class FabClickListener implements View.OnClickListener {
    public Home2Activity activity;

    public FabClickListener(Home2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The backdrop's visibility is the only record of whether the menu is open.
        if (activity.fabBackLayout.getVisibility() == View.VISIBLE) {
            Home2Activity.hideFabMenu(activity);
        } else {
            // The reverse of hideFabMenu; the activity does not keep the opening animations, so
            // they are loaded here.
            activity.fabBackLayout.setVisibility(View.VISIBLE);
            activity.fab.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rotate_forward));
            activity.fabLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fab_open));
            // The post button takes taps once the menu is open.
            activity.fabSecondary.setClickable(true);
        }
    }
}
