/*
 * Base for the Robolectric tests that drive MainActivity through its UI. start builds and resumes
 * a fresh activity and keeps its controller for later pause and resume. The other helpers act on
 * that activity, then advance the main looper's clock so that posted work has run before the test
 * checks the screen, such as fragment changes, broadcasts and snackbars. Preferences last for the
 * whole test, so a second start sees what the first one wrote.
 */
package org.obtenia.bluetoothraffle;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity as a launcher would and acts on it as a user and the device would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    MainActivity start() {
        // setup runs create, start, post-create, resume and visible, so the activity is laid out
        // and ready for input.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // One simulated second lets delayed work posted during startup run.
        idle(1);
        return activity;
    }

    static void idle(int seconds) {
        // Moves the main looper's clock forward by the given time and runs each task due by then;
        // 0 runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle(1);
    }

    static BluetoothDevice bluetoothDevice(String address, String name) {
        // getRemoteDevice needs a well-formed hardware address; the shadow then reports the given
        // name, which may be null.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Discovery reports a device. */
    void found(String address, String name) {
        // Sends discovery's broadcast as the system would, so any receiver registered for
        // ACTION_FOUND gets it.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, bluetoothDevice(address, name)));
        // Runs the queued delivery without moving the clock.
        idle(0);
    }

    /** Taps the toolbar's navigation button. */
    static void clickNavigation(Toolbar toolbar) {
        // Clicks each ImageButton child; the navigation button is one of them.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        idle(1);
    }

    void selectDrawerItem(int id) {
        ((NavigationView) view(R.id.activity_main_navigationView)).getMenu().performIdentifierAction(id, 0);
        idle(1);
    }

    String counter(int drawerItemId) {
        NavigationView navigation = (NavigationView) view(R.id.activity_main_navigationView);
        // The drawer item's count sits in the tag view inside its action view, so this reads what
        // the user sees next to the item.
        View tag = MenuItemCompat.getActionView(navigation.getMenu().findItem(drawerItemId));
        return ((TextView) tag.findViewById(R.id.drawer_tag_tagView)).getText().toString();
    }

    int listCount(int id) {
        return ((ListView) view(id)).getCount();
    }

    /** The texts of the snackbars on screen. */
    List<String> snackbars() {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Walks the whole window depth-first, so texts come in view-tree order and each snackbar
        // still attached is collected.
        if (view.getId() == R.id.snackbar_text)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
