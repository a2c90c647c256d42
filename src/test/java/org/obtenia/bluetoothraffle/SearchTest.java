/*
 * Drives device search from the raffle screen. It covers turning Bluetooth on through the system
 * request and listing found devices without duplicates. It also covers the running and finished
 * search states, and the permission refusal path that ends by closing the app. The last test
 * checks DeviceAllListAdapter's duplicate and removal rules without an activity.
 */
package org.obtenia.bluetoothraffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.obtenia.bluetoothraffle.adapter.DeviceAllListAdapter;
import org.obtenia.bluetoothraffle.adapter.DeviceObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends AppTest {

    @Test
    public void searchListsFoundDevicesAndCanSearchAgain() throws InterruptedException {
        // Granted up front, so the search goes straight to enabling Bluetooth instead of asking
        // for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(false);
        start();
        click(R.id.layout_raffle_tip_buttonSearch);
        // With Bluetooth off, the search asks the system to enable it; Robolectric only records
        // that request.
        Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(bluetooth).setEnabled(true);
        controller.pause(); // the system's request covers the screen
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
        controller.resume();
        idle(1);
        // The progress indicator shows that a search is running.
        assertEquals(View.VISIBLE, view(R.id.fragment_raffle_fabProgress).getVisibility());
        final int[] reports = {0};
        ((RaffleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_layoutContainer))
                .addDeviceFoundListener(new RaffleFragment.OnDeviceFoundListener() {
                    @Override
                    public void foundDevice(DeviceObject device) {
                        reports[0]++;
                    }
                });

        found("00:11:22:33:44:01", "uno");
        found("00:11:22:33:44:02", "dos");
        found("00:11:22:33:44:01", "uno");
        // The listener sees all three reports, the repeat of the first address included, while the
        // list and the counter hold two devices.
        assertEquals(3, reports[0]);
        assertEquals(2, listCount(R.id.fragment_raffle_listDevices));
        assertEquals("2", counter(R.id.drawer_raffle));
        click(R.id.fragment_raffle_fabSearch);
        // Searching again while a search runs is refused with a snackbar, and the check reads the
        // last snackbar found.
        assertTrue(snackbars().get(snackbars().size() - 1).startsWith("Ya se está buscando: quedan "));

        // Thirty simulated seconds let the search run out.
        idle(30);
        assertTrue(snackbars().contains("Búsqueda terminada"));
        assertEquals(View.INVISIBLE, view(R.id.fragment_raffle_fabProgress).getVisibility());
        assertFalse(bluetooth.isDiscovering());

        click(R.id.fragment_raffle_fabSearch);
        // Polls in real time, up to 50 × 100 ms = 5 s, because another thread starts discovery and
        // the looper clock does not drive it.
        for (int i = 0; i < 50 && !bluetooth.isDiscovering(); i++)
            Thread.sleep(100); // discovery starts on the search's own thread
        assertTrue(bluetooth.isDiscovering());
    }

    @Test
    public void refusedPermissionOffersRetryThenOnlyClosing() {
        start();
        // Set after start so it applies to the search's permission request; with it set, a refusal
        // leads to the retry dialog.
        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        click(R.id.layout_raffle_tip_buttonSearch);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The refusal is delivered by hand, as the user's deny would deliver it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle(1);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Reintentar", rationale.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Declining the retry leads to a second dialog saying the permission is needed.
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(1);
        AlertDialog needed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(rationale, needed);
        assertTrue(((TextView) needed.findViewById(android.R.id.message)).getText().toString().startsWith("Sin el permiso"));
        // Confirming that dialog closes the activity.
        needed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adapterAddsEachAddressOnceAndRemovesFromTheNotRaffledListOnly() {
        DeviceAllListAdapter adapter = new DeviceAllListAdapter(RuntimeEnvironment.getApplication());
        DeviceObject unnamed = new DeviceObject(bluetoothDevice("00:11:22:33:44:01", null));
        // With no name reported, the address stands in as the name.
        assertEquals("00:11:22:33:44:01", unnamed.getName());
        adapter.add(unnamed);
        adapter.add(new DeviceObject(bluetoothDevice("00:11:22:33:44:01", "uno")));
        // Same address, so the named device is not added.
        assertEquals(1, adapter.getCount());

        // remove acts on the shown list only; the address stays in the all-devices list, so adding
        // it again is refused.
        adapter.remove(unnamed);
        adapter.add(new DeviceObject(bluetoothDevice("00:11:22:33:44:01", "uno")));
        assertEquals(0, adapter.getCount());
        assertEquals(1, adapter.getDevicesAll().size());
    }
}
