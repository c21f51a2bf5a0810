package com.elrafen.infi.ui.appStart;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.auth.fragments.CollegeListFragment;
import app.core.main.ui.listener.FragmentHost;

import com.elrafen.infi.R;

/**
 * Hosts the organisation list. The extras it was started with ("for_org_selection",
 * "requestCode") become the list's arguments.
 */
public class CollegeActivity extends AppCompatActivity implements FragmentHost {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_college);

        // After a recreation the fragment manager restores the list and its back stack.
        if (savedInstanceState == null) {
            CollegeListFragment collegeListFragment = new CollegeListFragment();
            // getExtras() is null when the intent carries none, and the list then has no
            // arguments.
            collegeListFragment.setArguments(getIntent().getExtras());
            // The list is added without a back stack entry, so back from the list leaves the
            // activity rather than showing an empty container.
            getSupportFragmentManager().beginTransaction().add(R.id.college_container, collegeListFragment).commit();
        }
    }

    /**
     * The replaced fragment goes on the back stack, so back, or popBackStack once an organisation
     * is created, returns to the list, which then loads again.
     */
    @Override
    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.college_container, fragment)
                .addToBackStack(null).commit();
    }
}
