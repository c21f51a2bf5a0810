package app.core.main.ui.listener;

import androidx.fragment.app.Fragment;

/**
 * Implemented by an activity that lets its fragments put another fragment in their place.
 */
public interface FragmentHost {
    /**
     * The given fragment takes the calling fragment's place in the host.
     */
    void replaceFragment(Fragment fragment);
}
