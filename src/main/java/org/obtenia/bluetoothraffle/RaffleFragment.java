/*
 * Runs a raffle among nearby Bluetooth devices. A search, started from the search FAB or the tip
 * card, checks the fine location permission and asks to turn Bluetooth on if it is off. It then
 * restarts discovery every ten seconds until a main-thread timeout stops it, and each ACTION_FOUND
 * broadcast adds a device to the list adapter and tells the registered listeners. A raffle,
 * started from the raffle FAB or by a shake while the fragment is visible, draws the configured
 * number of distinct devices and removes them from the list. It publishes them as a new round and
 * expands a sheet whose animation end opens RaffledActivity.
 */
package org.obtenia.bluetoothraffle;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dmitrymalkovich.android.ProgressFloatingActionButton;
import com.github.fabtransitionactivity.SheetLayout;
import com.google.common.base.Function;
import com.konifar.fab_transformation.FabTransformation;
import com.nineoldandroids.animation.Animator;

import io.codetail.animation.arcanimator.ArcAnimator;
import io.codetail.animation.arcanimator.Side;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.obtenia.bluetoothraffle.adapter.DeviceAllListAdapter;
import org.obtenia.bluetoothraffle.adapter.DeviceObject;
import org.obtenia.bluetoothraffle.adapter.DeviceRaffledListAdapter;
import org.obtenia.bluetoothraffle.adapter.DeviceRaffledRound;
import org.obtenia.bluetoothraffle.sensor.IShakeDetector;
import org.obtenia.bluetoothraffle.sensor.IShakeDetectorListener;
import org.obtenia.bluetoothraffle.sensor.ShakeDetectorInstance;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Acts as the sheet's animation-end listener, so a fully expanded sheet leads to the results
 * screen.
 */
public class RaffleFragment extends Fragment
        implements SheetLayout.OnFabAnimationEndListener {

    private static final String TAG = RaffleFragment.class.getName();
    private CoordinatorLayout mCoordinatorLayout;
    private FloatingActionButton mFabRaffle;
    private FloatingActionButton mFabSearch;
    private FloatingActionButton mFabRaffleSheet;
    private SheetLayout mSheetLayout;
    private ListView mListDevices;
    private LinearLayout mTipLayout;
    private FloatingActionButton mFabTransition;
    private ProgressFloatingActionButton mFabSearchWrapper;
    private ProgressBar mFabProgress;

    private DeviceAllListAdapter mListDevicesAdapter;
    /**
     * The two request codes are kept apart so that onActivityResult and onRequestPermissionsResult
     * can tell the Bluetooth prompt from the location permission prompt.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 1;
    private static final int REQUEST_ENABLE_LOCATION = 2;
    /**
     * Null on a device without Bluetooth; every search path checks this before using it.
     */
    private BluetoothAdapter mBluetooth;
    /**
     * A new pool is created by each search and shut down by that search's timeout.
     */
    private ScheduledExecutorService mScheduledService;
    /**
     * Seconds left in the current search, decremented by the executor thread and read on the main
     * thread, hence volatile. A new search starts only while it is zero.
     */
    private volatile long mRemainingDiscoverTime;
    private IntentFilter mDiscoverFilter;
    private SharedPreferences mSharedPreferences;
    /**
     * Read in onCreate but acted on in onActivityCreated, once the raffle FAB exists as a showcase
     * target.
     */
    private boolean mShowHelp = false;
    private IShakeDetector mShakeDetector;
    private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener;
    private IShakeDetectorListener mShakeListener;
    /**
     * Listeners are called in the order added; nothing removes them, and adding one twice makes it
     * fire twice.
     */
    private List<OnRaffledListener> mRaffledListeners = new ArrayList<>();
    private List<OnDeviceFoundListener> mDeviceFoundListeners = new ArrayList<>();

    public void addRaffledListener(OnRaffledListener listener) {
        mRaffledListeners.add(listener);
    }

    public void addDeviceFoundListener(OnDeviceFoundListener listener) {
        mDeviceFoundListeners.add(listener);
    }

    private void notifyRaffled(List<DeviceObject> devices) {
        for (OnRaffledListener listener : mRaffledListeners)
            listener.raffledDevices(devices);
    }

    private void notifyDeviceFound(DeviceObject device) {
        for (OnDeviceFoundListener listener : mDeviceFoundListeners)
            listener.foundDevice(device);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // bindComponents must run before updateRaffleTip, which reads the progress bar and the
        // adapter it creates.
        View view = inflater.inflate(R.layout.fragment_raffle, container, false);
        bindComponents(view);
        updateRaffleTip();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If the adapter from bindComponents already holds devices, a new adapter is built from
        // its two lists; otherwise a new empty adapter replaces it. Either way the list view is
        // bound again.
        List<DeviceObject> devicesAll = mListDevicesAdapter.getDevicesAll();
        List<DeviceObject> devicesNotRaffled = mListDevicesAdapter.getDevicesNotRaffled();
        if (devicesAll != null && devicesAll.size() > 0 && devicesNotRaffled != null) {
            mListDevicesAdapter = new DeviceAllListAdapter(getActivity(), R.layout.listitem_device, devicesNotRaffled, devicesAll);
        }
        else {
            mListDevicesAdapter = new DeviceAllListAdapter(getActivity());
        }
        mListDevices.setAdapter(mListDevicesAdapter);
        mListDevicesAdapter.notifyDataSetChanged();

        // Turning the preference off after the first showing keeps help from appearing on later
        // starts; the help menu item can still show it.
        if (mShowHelp) {
            showHelp();
            mSharedPreferences
                    .edit()
                    .putBoolean(getString(R.string.preference_showHelp), false)
                    .apply();
        }
    }

    /**
     * Points a one-time showcase at the raffle FAB after 500 ms. A fresh random id on each call
     * means no earlier single-use record stops it, so every call shows it.
     */
    private void showHelp() {
        new MaterialShowcaseView.Builder(getActivity())
                .setTarget(mFabRaffle)
                .setDismissText(R.string.app_help_ok)
                .setContentText(R.string.app_help_text)
                .setDelay(500)
                .singleUse(UUID.randomUUID().toString()).setListener(new IShowcaseListener() {
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {
                    }

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
                    }
                }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Remains null when the device has no Bluetooth adapter.
        mBluetooth = BluetoothAdapter.getDefaultAdapter();
        mDiscoverFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Re-reading the sensibility when the preference changes applies a new threshold without
        // restarting the fragment. SharedPreferences keeps listeners weakly, so this one is a field.
        mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (getString(R.string.preference_shakeSensibility).equals(key))
                    setShakeSensibility();
            }
        };
        mSharedPreferences.registerOnSharedPreferenceChangeListener(mPreferenceListener);
        mShakeDetector = ShakeDetectorInstance.getInstance(getActivity()).getShakeDetector();
        setShakeSensibility();
        // The detector is shared by the whole application, so onDestroy removes this listener.
        mShakeListener = new IShakeDetectorListener() {
            @Override
            public void shakeDetected() {
                boolean isShakeToRaffle = mSharedPreferences.getBoolean(
                        getString(R.string.preference_shakeToRaffle),
                        getResources().getBoolean(R.bool.default_useShakeToRaffle));
                // Shakes are reported even when another screen covers the fragment; only a visible
                // fragment reacts, either raffling or explaining that shake-to-raffle is off.
                if (isVisible()) {
                    if (isShakeToRaffle)
                        onRaffle();
                    else
                        Toast.makeText(getActivity(), R.string.app_msg_shakeToRaffleDisabled, Toast.LENGTH_LONG).show();
                }
            }
        };
        mShakeDetector.addListener(mShakeListener);

        // Registered on the application context and unregistered from that same context in
        // onDestroy, so each found device reaches the adapter while the fragment lives.
        getActivity()
                .getApplicationContext()
                .registerReceiver(discoveryResult, mDiscoverFilter);

        // The resource default applies until onActivityCreated has shown help once and turned the
        // flag off.
        mShowHelp = mSharedPreferences.getBoolean(getString(R.string.preference_showHelp), getResources().getBoolean(R.bool.default_showHelp));
    }

    /**
     * The sensibility preference is stored as a string and parsed to an int; a non-numeric value
     * throws NumberFormatException.
     */
    private void setShakeSensibility() {
        mShakeDetector.setMinimumEachDirection(Integer.parseInt(
                mSharedPreferences.getString(getString(R.string.preference_shakeSensibility), getString(R.string.default_shakeSensibility))));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The shared detector is resumed and paused along with this fragment, so it listens only
        // while the fragment is in the foreground.
        mShakeDetector.onResume();

        updateRaffleTip();
    }

    /**
     * The tip card shows only when no search is in progress (progress bar not visible) and the
     * list is empty; otherwise the search FAB shows. For example, with no devices yet but a search
     * running, the tip stays hidden.
     */
    private void updateRaffleTip() {
        if (mFabProgress.getVisibility() != View.VISIBLE &&
                (mListDevicesAdapter == null || mListDevicesAdapter.getCount() <= 0)) {
            mTipLayout.setVisibility(View.VISIBLE);
            mFabSearchWrapper.setVisibility(View.INVISIBLE);
        } else {
            mTipLayout.setVisibility(View.GONE);
            mFabSearchWrapper.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops a discovery that a search left running when the fragment goes away.
        if (mBluetooth != null && mBluetooth.isDiscovering()) {
            mBluetooth.cancelDiscovery();
        }

        getActivity()
                .getApplicationContext()
                .unregisterReceiver(discoveryResult);
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(mPreferenceListener);
        mShakeDetector.removeListener(mShakeListener);

        updateRaffleTip();
    }

    @Override
    public void onPause() {
        super.onPause();
        mShakeDetector.onPause();
        updateRaffleTip();
    }

    private void bindComponents(View view) {
        mCoordinatorLayout = view.findViewById(R.id.fragment_raffle_layoutCoordinator);
        mFabRaffle = view.findViewById(R.id.fragment_raffle_fabRaffle);
        mFabRaffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRaffle();
            }
        });

        mFabSearch = view.findViewById(R.id.fragment_raffle_fabSearch);
        mFabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDiscoverBluetooth();
            }
        });
        mFabRaffleSheet = view.findViewById(R.id.fragment_raffle_fabRaffleSheet);
        mSheetLayout = view.findViewById(R.id.fragment_raffle_sheetLayout);
        mSheetLayout.setFab(mFabRaffleSheet);
        mSheetLayout.setFabAnimationEndListener(this);
        mListDevices = view.findViewById(R.id.fragment_raffle_listDevices);
        // An empty adapter here makes the updateRaffleTip call in onCreateView show the tip card.
        mListDevicesAdapter = new DeviceAllListAdapter(getActivity());
        mListDevices.setAdapter(mListDevicesAdapter);
        // On an empty list getChildAt(0) returns null; the listener catches and logs the resulting
        // exception.
        mListDevices.setOnScrollListener(getScrollListener());
        mTipLayout = view.findViewById(R.id.fragment_raffle_layoutTip);
        CardView buttonSearch = mTipLayout.findViewById(R.id.layout_raffle_tip_buttonSearch);
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDiscoverBluetooth();
            }
        });
        mFabTransition = view.findViewById(R.id.fragment_raffle_fabTransition);
        mFabSearchWrapper = view.findViewById(R.id.fragment_raffle_fabSearchWrapper);
        mFabProgress = view.findViewById(R.id.fragment_raffle_fabProgress);
    }

    /**
     * Shared by the search FAB and the tip card, and called again after a permission grant.
     * Without permission the request's answer arrives in onRequestPermissionsResult; with
     * Bluetooth off the answer to the enable prompt arrives in onActivityResult. A null adapter
     * falls through to updateDiscoverStatus, which then reports rather than starts a search.
     */
    private void onDiscoverBluetooth() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mBluetooth != null && !mBluetooth.isEnabled())
                enableBluetooth();
            else
                updateDiscoverStatus();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_ENABLE_LOCATION);
        }
    }

    /**
     * Always runs the transition and shows the progress bar. A new search starts only if discovery
     * is idle and the countdown is zero; otherwise the snackbar reports the seconds still left.
     */
    private void updateDiscoverStatus() {
        animate(mFabTransition, mTipLayout);
        notifySearchInitialized();
        if (mBluetooth != null && !mBluetooth.isDiscovering() && mRemainingDiscoverTime == 0) {
            configureDiscoverTimeout();
            Snackbar.make(mCoordinatorLayout, R.string.fragment_raffle_msgSearching, Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(mCoordinatorLayout,
                    getString(R.string.fragment_raffle_msgAlreadySearching, mRemainingDiscoverTime + " segundos"),
                    Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result except RESULT_CANCELED counts as Bluetooth turned on.
        if (REQUEST_ENABLE_BLUETOOTH == requestCode && resultCode != Activity.RESULT_CANCELED)
            updateDiscoverStatus();
    }

    /**
     * Checks the list before drawing. With three devices and a lucky count of 5 the lucky-count
     * error shows and nothing is drawn; with an empty list the device-count error shows.
     */
    private void onRaffle() {
        int luckyCount = getLuckyCountFromPreferences();
        if (mListDevicesAdapter.getCount() == 0) {
            Snackbar.make(mCoordinatorLayout,
                    R.string.fragment_raffle_errorRafleCount,
                    Snackbar.LENGTH_LONG).show();
        } else if (luckyCount > mListDevicesAdapter.getCount()) {
            Snackbar.make(mCoordinatorLayout,
                    R.string.fragment_raffle_errorLuckyCount,
                    Snackbar.LENGTH_LONG).show();
        } else {
            raffle();
            expandFab();
        }
    }

    /**
     * Draws luckyCount winners by repeated random picks. The inner loop redraws until addRaffled
     * accepts a pick, so with 4 devices and a count of 2 the second draw repeats until addRaffled
     * accepts it. Every winner of a round shares one timestamp.
     */
    private void raffle() {
        int luckyCount = getLuckyCountFromPreferences();
        DeviceRaffledListAdapter raffled = new DeviceRaffledListAdapter(getActivity(), android.R.color.white);
        int deviceCount = mListDevicesAdapter.getCount();
        Date raffledDate = Calendar.getInstance().getTime();
        for (int i = 0; i < luckyCount; i++) {
            while (!raffled.addRaffled(mListDevicesAdapter.getItem(new Random().nextInt(deviceCount)), raffledDate))
                ;
        }

        // Removing winners from the main list keeps them out of later rounds.
        for (DeviceObject device : raffled.getDevicesRaffled()) {
            mListDevicesAdapter.remove(device);
        }
        raffled.notifyDataSetChanged();
        mListDevicesAdapter.notifyDataSetChanged();

        notifyRaffled(raffled.getDevicesRaffled());

        // The round singleton is what RaffledActivity reads, so it must be filled before expandFab
        // leads to that screen.
        DeviceRaffledRound.getInstance().newRound(raffled.getDevicesRaffled());

        updateRaffleTip();
    }

    private void enableBluetooth() {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, REQUEST_ENABLE_BLUETOOTH);
    }

    /**
     * The ticks start at time 0, so the extra 10 offsets the first decrement. With a 60 s duration
     * the countdown is 70, drops to 60 at the first tick, reaches 0 after the tick at 60 s, and
     * the timeout fires at 60 000 ms. Each tick calls startDiscovery again to keep the search
     * running.
     */
    private void configureDiscoverTimeout() {
        mRemainingDiscoverTime = getDiscoverDurationPreferences() + 10;
        mScheduledService = Executors.newScheduledThreadPool(3);
        mScheduledService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                mBluetooth.startDiscovery();
                // Clamps at zero instead of going negative when the countdown is not a multiple of
                // ten.
                if (mRemainingDiscoverTime < 10) {
                    mRemainingDiscoverTime = 0;
                } else {
                    mRemainingDiscoverTime -= 10;
                }
            }
        }, 0, 10, TimeUnit.SECONDS);

        // This Handler posts to the thread running this method, the main thread here. After the
        // duration it stops the ticks, waits for a running one, zeroes the countdown so that a new
        // search can start, cancels discovery and restores the idle UI.
        Handler timeout = new Handler();
        timeout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // shutdown stops further ticks; the one-second wait lets a running tick finish
                // before the countdown is reset below.
                mScheduledService.shutdown();
                try {
                    mScheduledService.awaitTermination(1, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                mRemainingDiscoverTime = 0;
                mBluetooth.cancelDiscovery();
                notifySearchStopped();
            }
        }, (getDiscoverDurationPreferences() * 1000));
    }

    /**
     * Wraps each found device, appends it to the adapter, refreshes the list and passes the device
     * on to the device-found listeners.
     */
    private final BroadcastReceiver discoveryResult = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                DeviceObject device = new DeviceObject(remoteDevice);
                mListDevicesAdapter.add(device);
                mListDevicesAdapter.notifyDataSetChanged();
                notifyDeviceFound(device);
            }
        }
    };

    /**
     * Stored as a string preference and parsed to an int on each call, so a changed setting
     * applies to the next raffle.
     */
    private int getLuckyCountFromPreferences() {
        return Integer.parseInt(
                mSharedPreferences.getString(
                        getString(R.string.preference_luckyCount),
                        getString(R.string.default_luckyCount)
                )
        );
    }

    private int getDiscoverDurationPreferences() {
        int result = Integer.parseInt(
                mSharedPreferences.getString(
                        getString(R.string.preference_discoverPeriod),
                        getString(R.string.default_discoverPeriod)
                )
        );
        // Searches last at least 30 s: a stored 20 gives 30, a stored 45 gives 45.
        return result < 30 ? 30 : result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
    }

    /**
     * Returns true for every item, so the fragment consumes even items it does not handle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_main_help:
                showHelp();
                break;
        }
        super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * Receives each raffle's winners after they leave the main list.
     */
    public interface OnRaffledListener {
        void raffledDevices(List<DeviceObject> devices);
    }

    /**
     * Receives each device as its discovery broadcast is handled.
     */
    public interface OnDeviceFoundListener {
        void foundDevice(DeviceObject device);
    }

    private AbsListView.OnScrollListener getScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = mListDevices.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = mListDevices.getChildAt(0).getTop() == 0;
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage() != null ? e.getMessage() : "null");
                }
            }
        };
    }

    private MainActivity getMainActivity() {
        return (MainActivity) super.getActivity();
    }

    /**
     * Granted: the search is retried. Denied with a rationale allowed: a dialog offers a retry or
     * the explanation. Denied otherwise: only the explanation, which closes the app screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ENABLE_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onDiscoverBluetooth();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.dialog_ask_permission_title)
                                .setMessage(R.string.dialog_ask_permission_message)
                                .setPositiveButton(R.string.dialog_ask_permission_buttonOk, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onDiscoverBluetooth();
                                    }
                                })
                                .setNegativeButton(R.string.dialog_ask_permission_buttonNo, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showPermissionNeededDialog();
                                    }
                                })
                                .create().show();
                    } else {
                        showPermissionNeededDialog();
                    }
                }
                break;
            }
        }
    }

    /**
     * Its only button finishes the host activity, since searching cannot work without the
     * permission.
     */
    private void showPermissionNeededDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_permission_needed_title)
                .setMessage(R.string.dialog_permission_needed_message)
                .setPositiveButton(R.string.app_buttonClose, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                }).create().show();
    }

    /**
     * Morphs the tip card into the transition FAB, then moves that FAB along a 45-degree arc to
     * the search FAB's place over 500 ms, where the search FAB replaces it.
     */
    private void animate(final FloatingActionButton fabTransition, final View tipLayout) {
        FabTransformation.with(fabTransition)
                .setListener(new FabTransformation.OnTransformListener() {
                    @Override
                    public void onStartTransform() {
                    }

                    @Override
                    public void onEndTransform() {
                        ArcAnimator arcAnimator = ArcAnimator.createArcAnimator(fabTransition, mFabSearchWrapper, 45, Side.RIGHT);
                        arcAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                mFabSearchWrapper.setVisibility(View.VISIBLE);
                                fabTransition.setVisibility(View.GONE);

                                // Shows the progress bar again once the transition FAB has given
                                // way to the search FAB.
                                notifySearchInitialized();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });

                        arcAnimator.setDuration(500);
                        arcAnimator.start();


                    }
                })
                .transformFrom(tipLayout);
    }

    /**
     * Called when the sheet opened by expandFab finishes expanding; RaffledActivity then shows the
     * round stored by raffle.
     */
    @Override
    public void onFabAnimationEnd() {
        Intent intent = new Intent(getActivity(), RaffledActivity.class);
        startActivityForResult(intent, RaffledActivity.REQUEST_RAFFLED_ACTIVITY);
    }

    public void expandFab() {
        mSheetLayout.expandFab();
        // The sheet FAB stays hidden after either expanding or contracting the sheet.
        mFabRaffleSheet.setVisibility(View.INVISIBLE);
    }

    public void contractFab() {
        mSheetLayout.contractFab();
        mFabRaffleSheet.setVisibility(View.INVISIBLE);
    }

    private void notifySearchInitialized() {
        mFabProgress.setVisibility(View.VISIBLE);
    }

    /**
     * The indefinite snackbar stays until the user taps its do-nothing OK action. Hiding the
     * progress bar first lets updateRaffleTip bring the tip card back if no device was found.
     */
    private void notifySearchStopped() {
        View.OnClickListener onClick = new View.OnClickListener() {
            public void onClick(View view) {

            }
        };

        Snackbar.make(mCoordinatorLayout,
                R.string.fragment_raffle_msgSearchFinished,
                Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(Color.WHITE)
                .setAction(R.string.app_buttonOk, onClick)
                .show();

        mFabProgress.setVisibility(View.INVISIBLE);

        updateRaffleTip();
    }

    public CoordinatorLayout getCoordinatorLayout() {
        return mCoordinatorLayout;
    }

    public void showFabs() {
        mFabRaffle.show();
        mFabSearch.show();
    }

    /**
     * f is called once, with null, after the search FAB has finished hiding, or at once when it
     * is hidden already (another screen is showing). Completion of the raffle FAB's hide is not
     * awaited.
     */
    public void hideFabs(final Function f) {
        mFabRaffle.hide();
        if (mFabSearch.getVisibility() != View.VISIBLE) {
            f.apply(null);
            return;
        }
        mFabSearch.hide(new FloatingActionButton.OnVisibilityChangedListener() {
            @Override
            public void onHidden(FloatingActionButton fab) {
                super.onHidden(fab);
                f.apply(null);
            }
        });
    }

    /**
     * Counts the list view's items, or 0 when the views are not bound yet.
     */
    public int getDevicesCount() {
        return mListDevices != null ? mListDevices.getCount() : 0;
    }
}
