package com.calvotor.mobile.framework.device;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class AccelerometerListener implements SensorEventListener {
  @Override
  public final void onAccuracyChanged(Sensor sensor, int i) {
  }

  /**
   * Any sensor other than the accelerometer is ignored, so registering others leaves the tilt
   * values unchanged.
   */
  @Override
  public final void onSensorChanged(SensorEvent sensorevent) {
    // Type 1 is the accelerometer
    if (sensorevent.sensor.getType() == 1) {
      // Values are stored raw, with no filtering or axis remapping for screen rotation.
      TiltSensor.tiltX = sensorevent.values[0];
      TiltSensor.tiltY = sensorevent.values[1];
      TiltSensor.tiltZ = sensorevent.values[2];
    }
  }
}
