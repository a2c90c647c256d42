/*
 * Hosts four fragments in a single container and switches between them from a navigation drawer,
 * hiding all of them and showing the chosen one so each keeps its state. The raffle fragment
 * reports found devices and raffle results back to this activity, which then refreshes the count
 * badges on the drawer's menu items. Switching away from the raffle screen first waits for the
 * raffle fragment to hide its floating buttons. At the task root, leaving the app takes two back
 * presses, the second within two seconds of the first.
 */
package org.obtenia.bluetoothraffle;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.common.base.Function;
import com.raldetia.tagview.TagView;

import java.util.List;

import javax.annotation.Nullable;

import org.obtenia.bluetoothraffle.adapter.DeviceObject;

/**
 * Registers itself as a listener on the raffle fragment so that both of its callbacks can update
 * the drawer counters.
 */
public class MainActivity extends AppCompatActivity
        implements RaffleFragment.OnRaffledListener, RaffleFragment.OnDeviceFoundListener {

    private NavigationView mNavigationView;
    private CoordinatorLayout mRootLayout;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar mToolbar;

    private RaffleFragment mRaffleFragment;
    private RaffledFragment mRaffledFragment;

    private ConfigurationFragment mConfigurationFragment;
    private AboutFragment mAboutFragment;

    /**
     * Set by the first back press at the task root; a posted task clears it 2000 ms later, so a
     * second press only exits if it comes within that window.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Decides where the exit Snackbar is anchored: on the raffle fragment's own coordinator layout
     * while that screen is shown, otherwise on the root layout.
     */
    private boolean isRaffleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The order matters: the fragments must exist before anything shows them, and the drawer
        // layout and toolbar must be set before the toggle is built, since the toggle takes both.
        initFragments();
        setupDrawerLayout();
        initToolbar();
        setupDrawerToggle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, even when coming back from another activity, so the raffle screen
        // is selected again and any other drawer choice is dropped.
        setInitialFragment();
    }

    private void setInitialFragment() {
        mNavigationView.setCheckedItem(R.id.drawer_raffle);
        mDrawerLayout.closeDrawers();
        isRaffleFragment = true;
        showFragment(mRaffleFragment, R.string.activity_main_navigation_titleRaffle);
    }

    private void initFragments() {
        // These casts work because showFragment adds each fragment under its class name as its
        // tag, so a found fragment is of the matching class.
        mRaffleFragment = (RaffleFragment) findOrInstantiate(RaffleFragment.class.getName());
        mRaffledFragment = (RaffledFragment) findOrInstantiate(RaffledFragment.class.getName());

        mConfigurationFragment = (ConfigurationFragment) findOrInstantiate(ConfigurationFragment.class.getName());
        mAboutFragment = (AboutFragment) findOrInstantiate(AboutFragment.class.getName());

        // The raffled fragment gets the results for its list, and this activity gets them to
        // refresh the counters.
        mRaffleFragment.addRaffledListener(mRaffledFragment);
        mRaffleFragment.addRaffledListener(this);

        mRaffleFragment.addDeviceFoundListener(this);

        mRaffledFragment.initializeAdapter(this);
    }

    /**
     * A recreated activity gets back from the fragment manager the fragments it had added, under
     * their class names. Those are reused, so that no second copy is added over them.
     */
    private Fragment findOrInstantiate(String className) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(className);
        return fragment != null ? fragment : Fragment.instantiate(this, className);
    }

    private void setupDrawerLayout() {
        mRootLayout = findViewById(R.id.activity_main_layoutRoot);
        mDrawerLayout = findViewById(R.id.activity_main_layoutDrawer);
        mNavigationView = findViewById(R.id.activity_main_navigationView);
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Returning true makes the drawer treat the item as selected; the drawer closes
                // once the switch has been started.
                selectMenuItem(menuItem.getItemId());
                menuItem.setChecked(true);
                mDrawerLayout.closeDrawers();
                return true;
            }
        });
    }

    private void setupDrawerToggle() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    private void updateMenuCounters() {
        // Both counts are read again from the fragments on each call, so a single event refreshes
        // both badges.
        updateMenuCounter(R.id.drawer_raffle, mRaffleFragment.getDevicesCount());
        updateMenuCounter(R.id.drawer_raffled, mRaffledFragment.getRaffledCount());
    }

    private void updateMenuCounter(int id, int counter) {
        // If the item, its action view or the tag view cannot be found, the exception is swallowed
        // and the badge keeps its old text.
        try {
            Menu menu = mNavigationView.getMenu();
            MenuItem item = menu.findItem(id);
            TagView tagView = MenuItemCompat.getActionView(item).findViewById(R.id.drawer_tag_tagView);
            tagView.setText(String.valueOf(counter));
        } catch (Exception ignored) {
        }
    }

    private void initToolbar() {
        mToolbar = findViewById(R.id.activity_main_toolbar);
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void selectMenuItem(int id) {
        // Only the raffle case sets this back to true. An unknown id leaves it false and shows no
        // fragment.
        isRaffleFragment = false;
        switch (id) {
            case R.id.drawer_raffle:
                isRaffleFragment = true;
                showFragment(mRaffleFragment, R.string.activity_main_navigation_titleRaffle);
                mRaffleFragment.showFabs();
                break;
            case R.id.drawer_raffled:
                // The raffled fragment is only shown from inside this callback, so the switch
                // happens when hideFabs calls apply, after the buttons are hidden.
                mRaffleFragment.hideFabs(new Function<Object, Object>() {
                    @Nullable
                    @Override
                    public Object apply(@Nullable Object input) {
                        showFragment(mRaffledFragment, R.string.activity_main_navigation_titleRaffled);
                        return null;
                    }
                });
                break;
            case R.id.drawer_settings:
                mRaffleFragment.hideFabs(new Function<Object, Object>() {
                    @Nullable
                    @Override
                    public Object apply(@Nullable Object input) {
                        showFragment(mConfigurationFragment, R.string.activity_main_navigation_titleSettings);
                        return null;
                    }
                });
                break;
            case R.id.drawer_about:
                mRaffleFragment.hideFabs(new Function<Object, Object>() {
                    @Nullable
                    @Override
                    public Object apply(@Nullable Object input) {
                        showFragment(mAboutFragment, R.string.activity_main_navigation_titleAbout);
                        return null;
                    }
                });
                break;
        }
    }

    private void showFragment(Fragment fragment, int titleResId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding all four first leaves exactly one fragment visible once the transaction runs,
        // whichever was shown before.
        transaction.hide(mRaffleFragment);
        transaction.hide(mRaffledFragment);
        transaction.hide(mConfigurationFragment);
        transaction.hide(mAboutFragment);
        // The fragment is added to the container, under its class name, only on its first showing.
        // Later calls just hide and show it, so each fragment keeps its state between switches.
        if (fragmentManager.findFragmentById(fragment.getId()) == null) {
            transaction.add(R.id.activity_main_layoutContainer, fragment, fragment.getClass().getName());
        }
        // The title changes right away, while the committed transaction runs later on the main
        // thread, so for a short time the title can be ahead of the content.
        mToolbar.setTitle(titleResId);
        transaction.show(fragment);
        transaction.commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after the drawer's restored state is in place, so the toolbar icon matches
        // whether the drawer is open or closed.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home icon to open or close the drawer; anything else
        // goes to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code, not the request code, is compared with the raffled activity's constant;
        // on a match the raffle fragment's button is contracted.
        if (resultCode == RaffledActivity.REQUEST_RAFFLED_ACTIVITY) {
            mRaffleFragment.contractFab();
        }
    }

    @Override
    public void onBackPressed() {
        // Only when this activity is the task root does back ask for confirmation; otherwise it
        // behaves normally.
        if (isTaskRoot()) {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            } else {
                Snackbar.make(isRaffleFragment ? mRaffleFragment.getCoordinatorLayout() : mRootLayout,
                        R.string.app_exit, Snackbar.LENGTH_SHORT).show();
                this.doubleBackToExitPressedOnce = true;
                // The Handler is created on the main thread, so the reset runs there after 2000
                // ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void raffledDevices(List<DeviceObject> deviceObjects) {
        // The list of devices is not used here; the counters are read from the fragments instead.
        updateMenuCounters();
    }

    @Override
    public void foundDevice(DeviceObject deviceObject) {
        // The found device is not used here; each one triggers a full refresh of both counters.
        updateMenuCounters();
    }

}
