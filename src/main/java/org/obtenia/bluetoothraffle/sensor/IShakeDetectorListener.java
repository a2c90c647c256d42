/*
 * ShakeDetector calls this on each registered listener once per shake.
 */
package org.obtenia.bluetoothraffle.sensor;

public interface IShakeDetectorListener {
    void shakeDetected();
}
