/*
 * Adapter over two lists. The first is the ArrayAdapter's own storage and holds the devices still
 * to raffle. The second holds every address ever added. add checks only the second list, so
 * removing a device from the shown list never lets discovery put it back.
 */
package org.obtenia.bluetoothraffle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.obtenia.bluetoothraffle.R;

/**
 * Shows the devices not raffled yet and keeps every device ever found, so that a device that
 * discovery reports again is not added twice.
 */
public class DeviceAllListAdapter extends ArrayAdapter<DeviceObject> {
    private final int mResource;
    private final List<DeviceObject> mDevicesNotRaffled;
    private final List<DeviceObject> mDevicesAll;

    public DeviceAllListAdapter(Context context) {
        this(context, R.layout.listitem_device, new ArrayList<DeviceObject>(), new ArrayList<DeviceObject>());
    }

    public DeviceAllListAdapter(Context context, int resource, List<DeviceObject> devicesNotRaffled,
                                List<DeviceObject> devicesAll) {
        // The not-raffled list becomes the ArrayAdapter's storage, so remove and clear change it
        // while the all-devices list stays untouched.
        super(context, resource, devicesNotRaffled);
        mResource = resource;
        mDevicesNotRaffled = devicesNotRaffled;
        mDevicesAll = devicesAll;
    }

    @Override
    public void add(DeviceObject device) {
        // Equality is by address, so a device found again with a different name still counts as a
        // duplicate.
        if (!mDevicesAll.contains(device)) {
            mDevicesAll.add(device);
            super.add(device);
        }
    }

    public List<DeviceObject> getDevicesNotRaffled() {
        return mDevicesNotRaffled;
    }

    public List<DeviceObject> getDevicesAll() {
        return mDevicesAll;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Binds rows with the layout given at construction; the date line shows only for a device
        // whose raffle date has been set.
        return DeviceRaffledListAdapter.bindRow(getContext(), mResource, getItem(position), convertView, parent, 0);
    }
}
