/*
 * Copies each accelerometer reading's x, y and z values into TiltSensor's static tilt fields,
 * where other code can read the latest tilt; accuracy changes are ignored.
 */
package com.calvotor.mobile.framework.device;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class AccelerometerListener implements SensorEventListener {
  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  @Override
  public final void onSensorChanged(SensorEvent event) {
    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
      TiltSensor.tiltX = event.values[0];
      TiltSensor.tiltY = event.values[1];
      TiltSensor.tiltZ = event.values[2];
    }
  }
}
