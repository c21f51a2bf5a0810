/*
 * Supplies a four-page pager with a new fragment for each position from 0 to 3, and only the page
 * on screen is moved to the resumed state.
 */
package app.profile.tabs;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.nearby.fragment.DirectoryRowListener;
import app.nearby.fragment.FirstTabFragment;
import app.nearby.fragment.NearMeFragment;
import app.nearby.fragment.UserDetailsFragment;

public class ProfileTabsAdapter extends FragmentPagerAdapter {


    public ProfileTabsAdapter(Context context, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int pos) {
        switch (pos) {
            case 0:
                return new FirstTabFragment();

            case 1:
                return new NearMeFragment();

            case 2:
                return new DirectoryRowListener();

            case 3:
                return new UserDetailsFragment();
        }

        // Any position outside 0 to 3 gets null; getCount keeps the pager within those four.
        return null;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
