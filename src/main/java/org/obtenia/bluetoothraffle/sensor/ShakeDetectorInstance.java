/*
 * Lazily creates one ShakeDetector per application context, built on that context's sensor
 * service, and hands it out behind IShakeDetector.
 */
package org.obtenia.bluetoothraffle.sensor;

import android.content.Context;
import android.hardware.SensorManager;

/**
 * Hands out the application's one shake detector.
 */
public class ShakeDetectorInstance {
    private static ShakeDetectorInstance sInstance;
    private final Context mApplicationContext;
    private final IShakeDetector mShakeDetector;

    private ShakeDetectorInstance(Context applicationContext) {
        mApplicationContext = applicationContext;
        mShakeDetector = new ShakeDetector(
                (SensorManager) applicationContext.getSystemService(Context.SENSOR_SERVICE));
    }

    /**
     * Synchronized so that simultaneous first calls cannot build two instances.
     */
    public static synchronized ShakeDetectorInstance getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Compared by identity; a different application context replaces the instance and its
        // detector, and listeners registered on the old detector do not carry over.
        if (sInstance == null || sInstance.mApplicationContext != applicationContext)
            sInstance = new ShakeDetectorInstance(applicationContext);
        return sInstance;
    }

    public IShakeDetector getShakeDetector() {
        return mShakeDetector;
    }
}
