/*
 * Holds a discovered Bluetooth device. Its address is its identity for equals and hashCode, which
 * every contains check in the adapters relies on. The raffle date is its only mutable field.
 */
package org.obtenia.bluetoothraffle.adapter;

import android.bluetooth.BluetoothDevice;

import java.util.Date;

/**
 * A found device as a row shows it. Two objects are the same device when their addresses match.
 */
public class DeviceObject {
    private final String mName;
    private final String mAddress;
    private Date mRaffledDate;

    public DeviceObject(BluetoothDevice device) {
        mAddress = device.getAddress();
        // A device that reports no name shows its address instead, as the null-name test checks.
        mName = device.getName() != null ? device.getName() : mAddress;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public Date getRaffledDate() {
        return mRaffledDate;
    }

    /**
     * Package-private, so code outside the adapter package cannot set the date; addRaffled sets
     * it.
     */
    void setRaffledDate(Date raffledDate) {
        mRaffledDate = raffledDate;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DeviceObject && mAddress.equals(((DeviceObject) other).mAddress);
    }

    @Override
    public int hashCode() {
        return mAddress.hashCode();
    }
}
