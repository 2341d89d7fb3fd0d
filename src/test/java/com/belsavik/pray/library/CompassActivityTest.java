/*
 * Drives the compass screen under Robolectric by registering a shadow orientation sensor, pushing
 * azimuth events to its listeners, and reading back how the dial area's last child rotates the two
 * bitmaps it draws. At azimuth 0 the needle must point at Karachi's Qibla bearing. At azimuth 100
 * the dial must turn back by 100 degrees while the needle keeps its angle to the dial. The screen
 * is then reopened with the default display turned sideways, and both turns must shift by the
 * display's rotation.
 */
package com.belsavik.pray.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.widget.Toolbar;
import android.view.Surface;
import android.view.ViewGroup;

import com.obnorel.ramadan.sehrIftaar.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

public class CompassActivityTest extends PrayTestBase {

    @Test
    public void theNeedleShowsTheQiblaOfTheLocationAndTheDialTurnsWithTheDevice() {
        MainActivity main = startIn("Pakistan", "Karachi");
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before the compass opens, so the screen can find an orientation
        // sensor when it starts; events sent later reach only listeners that are already
        // registered.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        // open clicks the drawer entry, checks that the started intent names CompassActivity (or
        // throws AssertionError), and builds the screen from that intent.
        CompassActivity compass = open(main, R.id.open_compass_container, CompassActivity.class);
        assertEquals(compass.getString(R.string.action_compass), ((Toolbar) compass.findViewById(R.id.toolbar)).getTitle());
        ViewGroup dialArea = (ViewGroup) compass.findViewById(R.id.relativeLayout2);

        // For TYPE_ORIENTATION, values[0] is the azimuth in degrees, so 0 means the device's top
        // points north.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] {0, 0, 0}).build());
        // Element 0 is the dial's turn and element 1 is the needle's, in the order the compass
        // draws them.
        float[] north = turns(dialArea);
        // The Qibla from Karachi lies at about 267 degrees.
        assertEquals(267.7, north[1], 1);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] {100, 0, 0}).build());
        float[] east = turns(dialArea);
        // Turning the device 100 degrees clockwise must turn the dial 100 degrees back, which is
        // 260 modulo 360. Adding 360 before % keeps a negative difference in range: a dial at 10
        // and then at 270 gives (270 - 10 + 360) % 360 = 260.
        assertEquals(360 - 100, (east[0] - north[0] + 360) % 360, 0.01);
        // The needle's angle relative to the dial is unchanged, so the Qibla keeps its place
        // against the dial's north.
        assertEquals(north[1] - north[0], east[1] - east[0], 0.01);

        // Turned sideways, the screen's top lies 90 degrees clockwise (ROTATION_90) or
        // anticlockwise (ROTATION_270) of the device's top, from which the azimuth is measured.
        for (int rotation : new int[] {Surface.ROTATION_90, Surface.ROTATION_270}) {
            // Set before the screen is reopened, so the new compass is built with the display
            // already turned.
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
            ViewGroup turnedArea = (ViewGroup) open(main, R.id.open_compass_container, CompassActivity.class).findViewById(R.id.relativeLayout2);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] {0, 0, 0}).build());
            float[] turned = turns(turnedArea);
            // ROTATION_90 expects both turns to sit 270 degrees (a quarter turn anticlockwise)
            // from the upright reading, and ROTATION_270 expects 90.
            float back = rotation == Surface.ROTATION_90 ? 270 : 90;
            assertEquals(back, (turned[0] - north[0] + 360) % 360, 0.01);
            assertEquals(back, (turned[1] - north[1] + 360) % 360, 0.01);
        }
    }

    /** The turns (degrees) of the dial and of the needle as the compass draws them. */
    private static float[] turns(ViewGroup dialArea) {
        float[] turns = new float[2];
        int[] drawn = {0};
        // Draws into a 1x1 canvas whose drawBitmap records each matrix instead of pixels. The
        // array holds two turns, so a third drawBitmap call would throw
        // ArrayIndexOutOfBoundsException.
        dialArea.getChildAt(dialArea.getChildCount() - 1).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                float[] values = new float[9];
                matrix.getValues(values);
                // For a rotation matrix, scaleX is cos and skewY is sin, so atan2 gives the angle:
                // at 90 degrees, atan2(1, 0) = 90. Adding 360 and taking % maps -90 to 270.
                turns[drawn[0]++] = (float) (Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])) + 360) % 360;
            }
        });
        return turns;
    }
}
