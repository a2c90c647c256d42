/*
 * Adapts raffled devices for display and supplies the row binding that DeviceAllListAdapter
 * shares. Both public constructors lead to the private one, which makes the given list the
 * ArrayAdapter's storage and fixes the text colour. addRaffled stamps the date on the device and
 * appends it, and getView then draws each row through bindRow in that colour.
 */
package org.obtenia.bluetoothraffle.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.obtenia.bluetoothraffle.R;

/**
 * Raffled devices, each with the date it won, in the order they won.
 */
public class DeviceRaffledListAdapter extends ArrayAdapter<DeviceObject> {
    private final List<DeviceObject> mDevicesRaffled;
    private final int mTextColor;

    public DeviceRaffledListAdapter(Context context, int colorResId) {
        // The colour resource is resolved once, here; a resource that resolves to 0 is treated
        // exactly like no colour at all.
        this(context, new ArrayList<DeviceObject>(), ContextCompat.getColor(context, colorResId));
    }

    public DeviceRaffledListAdapter(Context context, List<DeviceObject> devices) {
        // The caller's list is used as storage, so later additions appear in it.
        this(context, devices, 0);
    }

    private DeviceRaffledListAdapter(Context context, List<DeviceObject> devices, int textColor) {
        super(context, R.layout.listitem_device, devices);
        mDevicesRaffled = devices;
        mTextColor = textColor;
    }

    /**
     * Returns false, and adds nothing, when the device is already in.
     */
    public boolean addRaffled(DeviceObject device, Date raffledDate) {
        // Compared by address rather than by object, so a fresh DeviceObject for a device already
        // listed is refused.
        if (mDevicesRaffled.contains(device))
            return false;
        // The date is set on the caller's own object before adding, so the row's first draw
        // already shows it, and any other list holding that object sees the date too.
        device.setRaffledDate(raffledDate);
        add(device);
        return true;
    }

    public List<DeviceObject> getDevicesRaffled() {
        return mDevicesRaffled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(getContext(), R.layout.listitem_device, getItem(position), convertView, parent, mTextColor);
    }

    /**
     * Fills a row of the given layout with the device's name, address and, once raffled, date.
     * A text colour of 0 keeps the layout's.
     */
    static View bindRow(Context context, int resource, DeviceObject device, View row, ViewGroup parent,
                        int textColor) {
        if (row == null)
            row = LayoutInflater.from(context).inflate(resource, parent, false);
        TextView name = row.findViewById(R.id.listitem_device_name);
        TextView address = row.findViewById(R.id.listitem_device_address);
        TextView date = row.findViewById(R.id.listitem_device_date);
        name.setText(device.getName());
        address.setText(device.getAddress());
        if (device.getRaffledDate() != null) {
            // Uses the default locale's date-and-time format.
            date.setText(DateFormat.getDateTimeInstance().format(device.getRaffledDate()));
            date.setVisibility(View.VISIBLE);
        } else {
            // Hiding the date also clears a recycled row that showed a date for an earlier device.
            date.setVisibility(View.GONE);
        }
        if (textColor != 0) {
            name.setTextColor(textColor);
            address.setTextColor(textColor);
            date.setTextColor(textColor);
        }
        return row;
    }
}
