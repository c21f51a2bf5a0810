package common.app.main.ui.home;

import android.view.View;

import com.elrafen.infi.ui.mainUi.Home2Activity;

/**
 * A tap on the backdrop behind the open fab menu closes the menu.
 */
public class FabBackClickListener implements View.OnClickListener {
    public Home2Activity activity;

    public FabBackClickListener(Home2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This does the same as tapping the main fab while the menu is open.
        Home2Activity.hideFabMenu(activity);
    }
}
