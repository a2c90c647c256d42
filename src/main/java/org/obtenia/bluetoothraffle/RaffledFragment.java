package org.obtenia.bluetoothraffle;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import org.obtenia.bluetoothraffle.adapter.DeviceObject;
import org.obtenia.bluetoothraffle.adapter.DeviceRaffledListAdapter;

/**
 * Lists every device raffled so far, with the date it won.
 */
public class RaffledFragment extends Fragment implements RaffleFragment.OnRaffledListener {
    private DeviceRaffledListAdapter mAdapter;

    /**
     * Builds the history's adapter, before the view exists, so that winners can be kept from the
     * first raffle on.
     */
    public void initializeAdapter(Context context) {
        mAdapter = new DeviceRaffledListAdapter(context, android.R.color.black);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setAdapter(mAdapter);
        return list;
    }

    @Override
    public void raffledDevices(List<DeviceObject> devices) {
        for (DeviceObject device : devices)
            mAdapter.addRaffled(device, device.getRaffledDate());
    }

    public int getRaffledCount() {
        return mAdapter.getCount();
    }
}
