/*
 * Tests shake-to-raffle under Robolectric by adding a shadow accelerometer and feeding it
 * synthetic readings through shake(). shake() alternates x readings of +15 and -15 with gravity on
 * z. The time field is a millisecond clock that only grows within a test, so each burst starts
 * after the previous one. The tests check the raffle list and counter after shakes, the toast
 * shown when shaking is turned off, that a recreated activity holds a single RaffleFragment, and
 * the detector's minimum count and time window.
 */
package org.obtenia.bluetoothraffle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.obtenia.bluetoothraffle.sensor.IShakeDetector;
import org.obtenia.bluetoothraffle.sensor.IShakeDetectorListener;
import org.obtenia.bluetoothraffle.sensor.ShakeDetectorInstance;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class ShakeTest extends AppTest {
    private SensorManager sensors;
    private Sensor accelerometer;
    private long time;

    @Before
    public void addAccelerometer() {
        // Runs before each test, so every test has an accelerometer registered with the shadow
        // sensor manager.
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
    }

    /** The phone at rest, then moved hard each way the given times, a move every stepMillis. */
    private void shake(int eachWay, long stepMillis) {
        // A resting reading opens each burst. For example, shake(3, 100) then sends six moves 100
        // ms apart, spanning 600 ms.
        send(0);
        for (int i = 0; i < eachWay; i++) {
            time += stepMillis;
            send(15);
            time += stepMillis;
            send(-15);
        }
        idle(0);
    }

    private void send(float x) {
        // Sensor timestamps are in nanoseconds, so the millisecond clock is multiplied by one
        // million.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(time * 1000000).setValues(new float[]{x, 0, SensorManager.GRAVITY_EARTH}).build());
    }

    @Test
    public void shakeRafflesAndSaysSoWhenTurnedOff() {
        start();
        found("00:11:22:33:44:01", "uno");
        found("00:11:22:33:44:02", "dos");
        shake(3, 100);
        assertEquals(1, listCount(R.id.fragment_raffle_listDevices));
        assertEquals("1", counter(R.id.drawer_raffled));

        System.gc(); // the sensibility's preference listener must outlive a collection
        // Shaking is turned off and the sensibility lowered, so the single move each way below
        // should only show the toast and leave the list at one device.
        preferences().edit().putBoolean("shakeToRaffle", false).putString("shakeSensibility", "1").commit();
        shake(1, 100);
        assertEquals("Agitar para sortear está desactivado en los ajustes", ShadowToast.getTextOfLatestToast());
        assertEquals(1, listCount(R.id.fragment_raffle_listDevices));
    }

    @Test
    public void aRecreatedScreenIsTheOnlyOneAndFollowsShakesAndTheSensibility() {
        start();
        activity = controller.recreate().get();
        idle(1);
        int raffleScreens = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof RaffleFragment)
                raffleScreens++;
        assertEquals(1, raffleScreens);

        found("00:11:22:33:44:01", "uno");
        found("00:11:22:33:44:02", "dos");
        // With sensibility "1", one move each way is enough to raffle, as the assertions below
        // expect.
        preferences().edit().putString("shakeSensibility", "1").commit();
        shake(1, 100);
        assertEquals(1, listCount(R.id.fragment_raffle_listDevices));
        assertEquals("1", counter(R.id.drawer_raffled));
    }

    @Test
    public void detectorNeedsTheMinimumEachWayWithinAShortTime() {
        IShakeDetector detector = ShakeDetectorInstance.getInstance(RuntimeEnvironment.getApplication()).getShakeDetector();
        // A one-element array lets the anonymous listener change the count, because captured
        // locals must be effectively final.
        final int[] shakes = {0};
        detector.addListener(new IShakeDetectorListener() {
            @Override
            public void shakeDetected() {
                shakes[0]++;
            }
        });
        detector.setMinimumEachDirection(2);
        detector.onResume();
        // One move each way is below the minimum of 2. The second burst has enough moves but
        // spaces them 1000 ms apart, so neither should count.
        shake(1, 100);
        shake(2, 1000);
        assertEquals(0, shakes[0]);
        // Two moves each way at 100 ms steps meet the minimum, so exactly one shake is reported.
        shake(2, 100);
        assertEquals(1, shakes[0]);
        // After onPause the detector stops hearing readings, and the count stays at one.
        detector.onPause();
        shake(2, 100);
        assertEquals(1, shakes[0]);
    }
}
