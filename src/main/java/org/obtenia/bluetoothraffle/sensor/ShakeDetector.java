/*
 * Turns accelerometer readings into shake callbacks. onResume registers for accelerometer events.
 * onPause unregisters and clears all state, so the next resume starts with a fresh gravity
 * estimate. Each reading updates the gravity filter, takes the strongest linear axis and counts
 * its sign reversals into positive and negative tallies. Once both tallies reach the minimum
 * inside the time window, they are reset and every listener is called.
 */
package org.obtenia.bluetoothraffle.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Detects a shake from the accelerometer: at least "minimum each direction" hard moves each way,
 * all within MAX_SHAKE_DURATION_NS. Gravity is taken out with a low-pass filter; a move is a
 * change of sign of the strongest remaining acceleration beyond MIN_ACCELERATION.
 */
class ShakeDetector implements IShakeDetector, SensorEventListener {
    /**
     * In m/s², the unit of accelerometer values; the linear acceleration must exceed this
     * magnitude to count as a move.
     */
    static final float MIN_ACCELERATION = 8f;
    /**
     * 1.5 s expressed in nanoseconds, the unit of SensorEvent.timestamp.
     */
    static final long MAX_SHAKE_DURATION_NS = 1500000000L;
    /**
     * Weight kept by the old gravity estimate, so each reading moves the estimate 20% of the way
     * toward itself.
     */
    private static final float GRAVITY_FILTER = 0.8f;

    private final SensorManager mSensorManager;
    private final List<IShakeDetectorListener> mListeners = new ArrayList<>();
    private int mMinimumEachDirection = 1;
    private float[] mGravity;
    /**
     * Sign of the last counted move, or 0 after a reset; a move with the same sign is ignored, so
     * only reversals count.
     */
    private int mLastDirection;
    private int mPositiveMoves;
    private int mNegativeMoves;
    /**
     * Timestamp of the first move in the current tally; the window is measured from here, not from
     * the latest move.
     */
    private long mFirstMoveTime;

    ShakeDetector(SensorManager sensorManager) {
        mSensorManager = sensorManager;
    }

    @Override
    public void setMinimumEachDirection(int minimumEachDirection) {
        mMinimumEachDirection = minimumEachDirection;
    }

    @Override
    public void addListener(IShakeDetectorListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(IShakeDetectorListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onResume() {
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onPause() {
        mSensorManager.unregisterListener(this);
        // Dropping the estimate makes the first reading after a resume seed it again instead of
        // being filtered against a stale value.
        mGravity = null;
        reset();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mGravity == null) {
            // The first reading only seeds the estimate; with nothing to subtract from, it cannot
            // produce a move.
            mGravity = event.values.clone();
            return;
        }
        float strongest = 0;
        for (int i = 0; i < 3; i++) {
            // Example: gravity on x is 0 at rest and a reading of 25 arrives; the estimate becomes
            // 0.8·0 + 0.2·25 = 5 and linear is 25 − 5 = 20, beyond 8, so this is a positive move.
            mGravity[i] = GRAVITY_FILTER * mGravity[i] + (1 - GRAVITY_FILTER) * event.values[i];
            float linear = event.values[i] - mGravity[i];
            // Keeps the signed value of the axis with the largest magnitude; on a tie the earlier
            // axis wins.
            if (Math.abs(linear) > Math.abs(strongest))
                strongest = linear;
        }
        int direction = strongest > MIN_ACCELERATION ? 1 : strongest < -MIN_ACCELERATION ? -1 : 0;
        if (direction == 0 || direction == mLastDirection)
            return;
        // A new tally starts on the first move, or when this move comes more than 1.5 s after the
        // first one; the reset also clears mLastDirection, so this move counts afresh.
        if (mPositiveMoves + mNegativeMoves == 0 || event.timestamp - mFirstMoveTime > MAX_SHAKE_DURATION_NS) {
            reset();
            mFirstMoveTime = event.timestamp;
        }
        mLastDirection = direction;
        if (direction > 0)
            mPositiveMoves++;
        else
            mNegativeMoves++;
        // With a minimum of 1, a positive move at 0 s and a negative move at 0.4 s fire once; a
        // minimum of 0 or less fires on the very first move.
        if (mPositiveMoves >= mMinimumEachDirection && mNegativeMoves >= mMinimumEachDirection) {
            // Resetting before notifying means the next shake needs a full new set of moves.
            reset();
            for (IShakeDetectorListener listener : mListeners)
                listener.shakeDetected();
        }
    }

    private void reset() {
        mLastDirection = 0;
        mPositiveMoves = 0;
        mNegativeMoves = 0;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
