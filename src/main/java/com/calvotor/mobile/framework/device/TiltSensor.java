package com.calvotor.mobile.framework.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.calvotor.mobile.framework.MFMain;

import java.util.List;

/**
 * Accelerometer / tilt sensor manager.
 *
 * <p>Registers an accelerometer listener and exposes the most recent
 * X, Y, Z readings via package-private static fields.</p>
 */
public final class TiltSensor {
	private static SensorEventListener sensorListener = new AccelerometerListener();
	static float tiltX;
    static float tiltY;
    static float tiltZ;
    private static SensorManager sensorManager;

    public static void registerSensor() {
        TiltSensor.sensorManager = (SensorManager)MFMain.getContext().getSystemService(Context.SENSOR_SERVICE);
        // Only the first accelerometer is used.
        final List accelerometers = TiltSensor.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer no listener is registered, and the tilt fields keep their last
        // values.
        if (accelerometers.size() > 0) {
            final Sensor sensor = (Sensor)accelerometers.get(0);
            // Each call registers the listener again.
            TiltSensor.sensorManager.registerListener(TiltSensor.sensorListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    /** While the game is paused the listener is off; resume turns it on again if it was on. */
    static void pause() {
        if (TiltSensor.sensorManager != null) {
            TiltSensor.sensorManager.unregisterListener(TiltSensor.sensorListener);
        }
    }

    static void resume() {
        if (TiltSensor.sensorManager != null) {
            registerSensor();
        }
    }
}
