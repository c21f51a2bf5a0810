/*
 * Builds the main tabbed screen: a ProfileTabsAdapter feeds pages into a ViewPager, and a
 * TabLayout mirrors those pages as tabs. Each of the first four tabs gets an icon, and the
 * selected tab's icon is tinted with the primary color while the others use the icon color. A
 * floating action button is shown only on the first tab. Its click, the backdrop click and the
 * secondary button click are each handled by a listener object that is given this activity and
 * works through the public fields set in onCreate. hideFabMenu uses those same fields, so it only
 * works once onCreate has run.
 */
package com.elrafen.infi.ui.mainUi;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import common.app.main.ui.home.FabBackClickListener;
import common.app.main.ui.home.FabClickListener;
import common.app.main.ui.home.SecondaryFabClickListener;
import app.nearby.fragment.FirstTabFragment;
import app.profile.tabs.ProfileTabsAdapter;
import app.util.StringUtils;

import com.elrafen.infi.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

/**
 * Main application activity. Hosts the different tabs within the app. A {@link ProfileTabsAdapter} provides the
 * page for each of the tabs.
 */
public class Home2Activity extends AppCompatActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback {

    // The pager adapter, which provides the pages to the view pager widget.
    public ProfileTabsAdapter pagerAdapter;

    /**
     * Icon for each tab by position: index i goes to tab i, so any tab past the fourth gets no
     * icon.
     */
    @DrawableRes
    public static final int[] tabIcons = {
            R.drawable.ic_home_black_24dp,
            R.drawable.ic_compass,
            R.drawable.ic_contacts,
            R.drawable.ic_person,
    };

    public ViewPager viewPager;
    public FloatingActionButton fab, fabSecondary;
    public RelativeLayout fabBackLayout;
    public LinearLayout fabLayout;
    public Animation fabCloseAnimation;
    public Animation rotateBackwardAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home2);

        // Instantiate a ViewPager and a PagerAdapter.
        pagerAdapter = new ProfileTabsAdapter(this, getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);

        // Keeps up to three pages on either side of the current page attached, so moving between
        // nearby tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Creates one tab per adapter page; this must run before the icon loop below, since
        // getTabAt returns null for tabs that do not exist yet.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        try {
            for (int i = 0; i < tabIcons.length; i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setIcon(tabIcons[i]);
                }
            }

            // The listener was added after the first tab was already selected, so that tab's
            // selected tint is applied here by hand.
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null && tab.getIcon() != null) {
                tab.getIcon().setColorFilter(ContextCompat.getColor(this,
                        R.color.colorPrimary),
                        PorterDuff.Mode.SRC_IN);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        fabBackLayout = findViewById(R.id.fab_back);
        fab = findViewById(R.id.fab);
        fabSecondary = findViewById(R.id.fab1);
        fabLayout = findViewById(R.id.fab_layout_1);

        // Each listener is given the activity so it can reach the buttons, layouts and animations
        // held in its public fields.
        fab.setOnClickListener(new FabClickListener(this));
        fabBackLayout.setOnClickListener(new FabBackClickListener(this));
        fabSecondary.setOnClickListener(new SecondaryFabClickListener(this));
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        // Only the close and backward-rotate animations are kept in fields, because hideFabMenu
        // plays them.
        fabCloseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        rotateBackwardAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 111 only reports success with a message; any other result code is ignored.
            case 111: {
                if (resultCode == RESULT_OK) {
                    StringUtils.showMessage(this, "Post created from activity");
                }
                break;
            }
            // Request 555 with RESULT_OK reads the eventData extra and refreshes the page
            // currently shown in the pager.
            case 555: {
                if (resultCode == RESULT_OK) {
                    String createEventResult = data.getStringExtra("eventData");
                    // "android:switcher:<pager id>:<position>" is the tag the view pager's
                    // fragment adapter gives its pages; the cast holds only when the current page
                    // is a FirstTabFragment.
                    FirstTabFragment feedFragment = (FirstTabFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + viewPager.getCurrentItem());
                    feedFragment.refresh();
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // if the first tab is selected allow back navigation, otherwise
        // switch to the first tab
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            // Passing true animates the scroll back to the first page.
            viewPager.setCurrentItem(0, true);
        }
    }

    /**
     * Tints the newly selected tab's icon with the primary color and the icon of the tab just left
     * with the icon color; the main button is shown only while tab 0 is selected.
     */
    public TabLayout.OnTabSelectedListener tabSelectedListener =
            new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    tab.getIcon().setColorFilter(ContextCompat.getColor(Home2Activity.this,
                            R.color.colorPrimary),
                            PorterDuff.Mode.SRC_IN);

                    if (tab.getPosition() == 0) {
                        fab.show();
                    } else {
                        fab.hide();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    tab.getIcon().setColorFilter(ContextCompat.getColor(Home2Activity.this,
                            R.color.colorIcon),
                            PorterDuff.Mode.SRC_IN);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            };

    /**
     * Only passes the result on to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Collapses the button menu: it hides the backdrop, plays the backward rotation on the main
     * button and the close animation on the secondary layout, and makes the secondary button
     * unclickable so it cannot be tapped while hidden. It takes the activity as an argument and
     * needs the fields that onCreate sets.
     */
    public static void hideFabMenu(Home2Activity home2Activity) {
        home2Activity.fabBackLayout.setVisibility(View.GONE);
        home2Activity.fab.startAnimation(home2Activity.rotateBackwardAnimation);
        home2Activity.fabLayout.startAnimation(home2Activity.fabCloseAnimation);
        home2Activity.fabSecondary.setClickable(false);
    }
}
