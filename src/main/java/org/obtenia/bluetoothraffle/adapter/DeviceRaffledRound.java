/*
 * Holds the latest raffle's winners for the whole process through one eagerly created instance,
 * and starts with an empty list.
 */
package org.obtenia.bluetoothraffle.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the winners of the latest raffle for RaffledActivity.
 */
public class DeviceRaffledRound {
    private static final DeviceRaffledRound INSTANCE = new DeviceRaffledRound();
    private List<DeviceObject> mRoundDevices = new ArrayList<>();

    public static DeviceRaffledRound getInstance() {
        return INSTANCE;
    }

    public void newRound(List<DeviceObject> devices) {
        // Keeps the caller's list itself and replaces the previous round.
        mRoundDevices = devices;
    }

    public List<DeviceObject> getRoundDevices() {
        return mRoundDevices;
    }
}
