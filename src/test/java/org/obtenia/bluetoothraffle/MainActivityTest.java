/*
 * Checks MainActivity's shell end to end: the toolbar and drawer, the first-start help showcase,
 * settings feeding the raffle, the about screen and the two-press exit. Each test begins with
 * AppTest's start and asserts the Spanish strings on screen, so changing those resources changes
 * these expectations.
 */
package org.obtenia.bluetoothraffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsToolbarDrawerAndTip() {
        start();
        Toolbar toolbar = (Toolbar) view(R.id.activity_main_toolbar);
        assertEquals("Sorteo", toolbar.getTitle());
        assertNotNull(toolbar.getNavigationIcon());

        // The loop below moves the drawer's slide on in 30 steps of 20 ms, 600 ms in all, before
        // checking that it is open.
        clickNavigation(toolbar);
        DrawerLayout drawer = (DrawerLayout) view(R.id.activity_main_layoutDrawer);
        for (int i = 0; i < 30; i++) {
            // Robolectric draws no frames: the drawer's slide advances in computeScroll.
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        Menu menu = ((android.support.design.widget.NavigationView) view(R.id.activity_main_navigationView)).getMenu();
        assertEquals("Sorteo", menu.getItem(0).getTitle());
        assertEquals("Sorteados", menu.getItem(1).getTitle());
        assertEquals("Ajustes", menu.getItem(2).getTitle());
        assertEquals("Acerca de", menu.getItem(3).getTitle());
        // Both counters read 0 before any device is found.
        assertEquals("0", counter(R.id.drawer_raffle));
        assertEquals("0", counter(R.id.drawer_raffled));

        // With no devices yet, the tip and its search button are on screen.
        assertEquals(View.VISIBLE, view(R.id.fragment_raffle_layoutTip).getVisibility());
        assertTrue(view(R.id.layout_raffle_tip_buttonSearch).isShown());
    }

    /**
     * Counts showcase overlays attached directly to the decor view, the only place this checks for
     * them.
     */
    private int showcases() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int count = 0;
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof MaterialShowcaseView)
                count++;
        return count;
    }

    @Test
    public void helpShowsOnFirstStartAndFromMenu() {
        start();
        // The first start shows one showcase and stores showHelp as false, so the second start in
        // this test, sharing those preferences, shows none.
        assertEquals(1, showcases());
        assertFalse(preferences().getBoolean("showHelp", true));

        start();
        assertEquals(0, showcases());
        // Help from the options menu shows the showcase again whatever the stored flag says.
        shadowOf(activity).clickMenuItem(R.id.menu_main_help);
        idle(1);
        assertEquals(1, showcases());
    }

    @Test
    public void luckyCountSetInSettingsIsTheOneTheRaffleUses() {
        start();
        found("00:11:22:33:44:01", "uno");
        found("00:11:22:33:44:02", "dos");
        found("00:11:22:33:44:03", "tres");
        selectDrawerItem(R.id.drawer_settings);
        assertEquals("Ajustes", ((Toolbar) view(R.id.activity_main_toolbar)).getTitle());

        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_layoutContainer);
        // Opens the luckyCount preference's dialog directly, as tapping its row would.
        settings.onDisplayPreferenceDialog(settings.findPreference("luckyCount"));
        idle(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("3");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals("3", ((EditTextPreference) settings.findPreference("luckyCount")).getText());

        selectDrawerItem(R.id.drawer_raffle);
        // Three devices and three winners: raffling empties the to-raffle list and the raffled
        // counter becomes 3.
        click(R.id.fragment_raffle_fabRaffle);
        assertEquals(0, listCount(R.id.fragment_raffle_listDevices));
        assertEquals("3", counter(R.id.drawer_raffled));
    }

    @Test
    public void aboutShowsTheAppAlsoFromAnotherScreen() {
        start();
        selectDrawerItem(R.id.drawer_settings);
        // About is opened from the settings screen, not only from the raffle screen.
        selectDrawerItem(R.id.drawer_about);
        assertEquals("Acerca de", ((Toolbar) view(R.id.activity_main_toolbar)).getTitle());
        TextView about = (TextView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_layoutContainer).getView();
        assertTrue(about.isShown());
        assertTrue(about.getText().toString().startsWith("Sorteo Bluetooth"));
    }

    @Test
    public void backLeavesOnlyOnASecondPressWithinTwoSeconds() {
        start();
        activity.onBackPressed();
        idle(0);
        // The first press only warns with a snackbar.
        assertFalse(activity.isFinishing());
        assertTrue(snackbars().contains("Pulsa atrás otra vez para salir"));
        // Three seconds pass, more than the two-second window, so the next press counts as a first
        // press again; the press right after it falls inside the window and finishes.
        idle(3);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
