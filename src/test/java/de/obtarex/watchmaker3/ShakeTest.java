/*
 * Checks that shaking the device moves the loose parts on the desk and that the fall button
 * switches that off and on again. A fake accelerometer is added to Robolectric's sensor manager
 * before the activity is set up, and readings are sent straight to its listeners; a jolt counts
 * when any part's position has changed.
 */
package de.obtarex.watchmaker3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    /**
     * Both are set in the test before Host.start and read by jolt.
     */
    private SensorManager sensors;
    private Sensor accelerometer;

    /** A resting reading, then one jolted sideways; true when a loose part moved. */
    private boolean jolt(Host host) {
        // Each row is cloned, so a change to any coordinate shows up against this snapshot.
        float[][] before = copy(host.baseView.actual_points);
        // A resting reading with x = 0 and then one with x = 25, both with 9.81 on z; the step
        // between the two is the jolt.
        for (float x : new float[]{0f, 25f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{x, 0f, 9.81f}).setTimestamp(System.nanoTime()).build());
        }
        return !Arrays.deepEquals(before, host.baseView.actual_points);
    }

    private static float[][] copy(float[][] points) {
        float[][] copy = new float[points.length][];
        for (int e = 0; e < points.length; e++) copy[e] = points[e].clone();
        return copy;
    }

    @Test
    public void aJoltShakesTheLoosePartsUntilTheFallButtonTurnsItOff() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The sensor is added before Host.start sets up the activity, so that it is there when the
        // activity starts.
        sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Host host = Host.start(controller);

        assertTrue(jolt(host));
        // A jolt that moves parts also shows the nicht_bewegen toast.
        assertEquals(host.activity.getString(R.string.nicht_bewegen), ShadowToast.getTextOfLatestToast());
        // The first press stops the shaking, and the second brings it back.
        host.click(R.id.fallButton);
        assertFalse(jolt(host));
        host.click(R.id.fallButton);
        assertTrue(jolt(host));
    }
}
