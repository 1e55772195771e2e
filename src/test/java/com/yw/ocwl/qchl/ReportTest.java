/*
 * Reuses HistoryTrackTest's setup, teardown and helpers to drive the Report screen of device 101
 * over two time ranges. answered, choose and served come from HistoryTrackTest: choose picks a
 * start and an end on the screen, and served is read as a count at the end. A range without points
 * only produces the NoHistoryData toast. A range with points fills tv_content with the summary
 * checked below.
 */
package com.yw.ocwl.qchl;

import static com.yw.TestUtil.string;
import static com.yw.TestUtil.text;
import static com.yw.ocwl.qchl.HistoryTrackTest.answered;
import static com.yw.ocwl.qchl.HistoryTrackTest.choose;
import static com.yw.ocwl.qchl.HistoryTrackTest.served;
import static org.junit.Assert.assertEquals;

import com.yw.TestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The device report More opens: a summary of device 101's stand-in track. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Held as an instance because setUp and tearDown are instance methods of HistoryTrackTest.
     * They are run around this test.
     */
    private final HistoryTrackTest track = new HistoryTrackTest();

    @Before
    public void setUp() throws Exception {
        track.setUp();
    }

    @After
    public void tearDown() {
        track.tearDown();
    }

    @Test
    public void distanceTopSpeedAndStopsOfTheChosenRange() throws Exception {
        TestUtil.signInOnBaidu(1, "358899050000101", "123456");
        Report screen = TestUtil.open(Report.class, 101);
        answered(1);
        // This range has no points, so no summary is shown and only the toast appears.
        choose(screen, "2026/12/10 00:00", "2026/12/12 00:00");
        assertEquals(string(R.string.NoHistoryData), ShadowToast.getTextOfLatestToast());

        // The end minute 23:59 is shown as 23:59:59 in the summary.
        choose(screen, "2026/12/14 12:00", "2026/12/15 23:59");
        String mh = string(R.string.mh);
        // the 9 GPS points: 3.29 km, with stops of 27 and 46 minutes
        assertEquals("Truck 1\n" + string(R.string.startTime) + mh + "2026/12/14 12:00:00\n"
                + string(R.string.endTime) + mh + "2026/12/15 23:59:59\n"
                + string(R.string.mileage) + mh + "3.29km\n"
                + string(R.string.top_speed) + mh + "83.5km/h\n"
                + string(R.string.stop_count) + mh + "2\n"
                + string(R.string.stop_duration) + mh + "1 h 13 min", text(screen, R.id.tv_content));
        // served reaches three once both ranges have been chosen.
        assertEquals(3, served.get());
    }
}
