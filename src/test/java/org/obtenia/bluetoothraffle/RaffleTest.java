/*
 * Checks the raffle flow on top of AppTest. Found devices are split into winners and the rest. The
 * winners go to RaffledActivity and then into the history. A raffle with no devices, or too few,
 * is reported instead. The last test exercises DeviceRaffledListAdapter on its own.
 */
package org.obtenia.bluetoothraffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.obtenia.bluetoothraffle.adapter.DeviceObject;
import org.obtenia.bluetoothraffle.adapter.DeviceRaffledListAdapter;
import org.obtenia.bluetoothraffle.adapter.DeviceRaffledRound;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RaffleTest extends AppTest {

    @Test
    public void raffleShowsTheWinnersAndKeepsThemInTheHistory() {
        // commit rather than apply, so the value is written before the activity starts and reads
        // it.
        preferences().edit().putString("luckyCount", "2").commit();
        start();
        found("00:11:22:33:44:01", "uno");
        found("00:11:22:33:44:02", "dos");
        found("00:11:22:33:44:03", "tres");
        click(R.id.fragment_raffle_fabRaffle);

        // The winners are read from the shared round holder that the raffle fills.
        List<DeviceObject> round = DeviceRaffledRound.getInstance().getRoundDevices();
        assertEquals(2, round.size());
        // Equality is by address, so this checks that two different devices won.
        assertNotEquals(round.get(0), round.get(1));
        ListView devices = (ListView) view(R.id.fragment_raffle_listDevices);
        assertEquals(1, devices.getCount());
        // The one device left is not a winner; contains compares by address.
        assertFalse(round.contains(devices.getItemAtPosition(0)));
        assertEquals("1", counter(R.id.drawer_raffle));
        assertEquals("2", counter(R.id.drawer_raffled));

        // The raffle launched RaffledActivity for a result, and Robolectric only records that, so
        // the same intent starts it here.
        Intent results = shadowOf(activity).getNextStartedActivityForResult().intent;
        RaffledActivity raffled = Robolectric.buildActivity(RaffledActivity.class, results).setup().get();
        ListView list = raffled.findViewById(R.id.activity_raffled_list);
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 shows the second winner, so RaffledActivity keeps the round's order.
        assertEquals(round.get(1).getName(), ((TextView) row.findViewById(R.id.listitem_device_name)).getText());
        assertEquals(round.get(1).getAddress(), ((TextView) row.findViewById(R.id.listitem_device_address)).getText());
        clickNavigation(raffled.findViewById(R.id.activity_raffled_toolbar));
        assertTrue(raffled.isFinishing());
        // The navigation button finishes with REQUEST_RAFFLED_ACTIVITY as its result code, which
        // is then handed back to MainActivity below.
        assertEquals(RaffledActivity.REQUEST_RAFFLED_ACTIVITY, shadowOf(raffled).getResultCode());
        shadowOf(activity).receiveResult(results, shadowOf(raffled).getResultCode(), null);
        idle(1);
        // Once the result is back, the results sheet is hidden.
        assertEquals(View.INVISIBLE, view(R.id.fragment_raffle_sheetLayout).getVisibility());

        selectDrawerItem(R.id.drawer_raffled);
        ListView history = (ListView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_layoutContainer).getView();
        assertTrue(history.isShown());
        assertEquals(2, history.getCount());
        row = history.getAdapter().getView(0, null, history);
        // History rows show the raffle date that addRaffled set.
        assertEquals(View.VISIBLE, row.findViewById(R.id.listitem_device_date).getVisibility());
    }

    @Test
    public void raffleReportsAnEmptyListAndTooFewDevices() {
        preferences().edit().putString("luckyCount", "2").commit();
        start();
        click(R.id.fragment_raffle_fabRaffle);
        // With nothing found, raffling reports an empty list.
        assertTrue(snackbars().contains("No hay dispositivos para sortear"));
        found("00:11:22:33:44:01", "uno");
        click(R.id.fragment_raffle_fabRaffle);
        // One device against two winners is refused, and the device stays in the list.
        assertTrue(snackbars().contains("Hay menos dispositivos que ganadores"));
        assertEquals(1, listCount(R.id.fragment_raffle_listDevices));
    }

    @Test
    public void addRaffledRefusesADeviceAlreadyIn() {
        // A colour resource, which the constructor resolves to a colour value.
        DeviceRaffledListAdapter adapter = new DeviceRaffledListAdapter(RuntimeEnvironment.getApplication(),
                android.R.color.white);
        assertTrue(adapter.addRaffled(new DeviceObject(bluetoothDevice("00:11:22:33:44:01", "uno")), new Date()));
        // A second object with the same address is refused even though it is a new instance.
        assertFalse(adapter.addRaffled(new DeviceObject(bluetoothDevice("00:11:22:33:44:01", "uno")), new Date()));
        assertEquals(1, adapter.getDevicesRaffled().size());
    }
}
