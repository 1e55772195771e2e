/*
 * Opens the panorama screen with a latitude and longitude in its intent and checks both outcomes.
 * A position that has panorama data keeps the screen open and shows the coordinates in the
 * panorama view. A position without data finishes the screen and shows the no_data toast.
 */
package com.yw.ocwl.qchl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The street panorama at the device's position, as MainDevice's panorama button opens it. */
@RunWith(RobolectricTestRunner.class)
public class PanoViewNewTest {

    /**
     * Sets up the activity and then drains the main looper, so an answer posted back after
     * onCreate is applied before any assertion reads the screen.
     */
    private static PanoViewNew open(double lat, double lng) {
        PanoViewNew screen = Robolectric.buildActivity(PanoViewNew.class,
                new Intent().putExtra("lat", lat).putExtra("lng", lng)).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void showsThePanoramaAtThePositionOrSaysThereIsNone() {
        PanoViewNew shenzhen = open(22.5512, 114.0765);
        assertFalse(shenzhen.isFinishing());
        // Each coordinate is shown with six decimals, so 22.5512 becomes 22.551200 and 114.0765
        // becomes 114.076500.
        assertEquals("22.551200, 114.076500", ((TextView) shenzhen.findViewById(R.id.panorama)).getText().toString());

        PanoViewNew london = open(51.4975, -0.1357);
        assertTrue(london.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
    }
}
