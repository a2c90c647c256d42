package org.obtenia.bluetoothraffle.sensor;

public interface IShakeDetector {
    /**
     * How many hard moves each way make a shake.
     */
    void setMinimumEachDirection(int minimumEachDirection);

    void addListener(IShakeDetectorListener listener);

    void removeListener(IShakeDetectorListener listener);

    /**
     * Starts listening to the accelerometer.
     */
    void onResume();

    /**
     * Stops listening to the accelerometer.
     */
    void onPause();
}
