/*
 * Checks how FormatUtils turns server UTC times into local text, measures gaps between track
 * points, counts days back from today and writes durations and refresh times. The default time
 * zone is pinned to Asia/Shanghai around each test so that the expected strings stay fixed.
 */
package com.yw.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {

	private TimeZone saved;

	@Before
	public void setUp() {
		// The default zone is shared by the whole JVM, so it is kept here for tearDown to restore;
		// otherwise the Shanghai setting would shift times in later tests.
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(saved);
	}

	@Test
	public void serverUtcTimesAreShownInLocalTime() {
		// Shanghai is UTC+8 with no daylight saving, so 20:30 on 31 January becomes 04:30 on 1
		// February, whether the input uses slashes or the ISO T form.
		assertEquals("2024/02/01 04:30:00", FormatUtils.utcToLocal("2024/01/31 20:30:00"));
		assertEquals("2024/02/01 04:30:00", FormatUtils.utcToLocal("2024-01-31T20:30:00"));
		// HistoryTrack shows the time part after the one space.
		assertEquals("04:30:00", FormatUtils.utcToLocal("2024/01/31 20:30:00").split(" ")[1]);
		assertEquals("", FormatUtils.utcToLocal(null));
		assertEquals("unknown", FormatUtils.utcToLocal("unknown"));
	}

	@Test
	public void gapsBetweenTrackPointsAreMeasuredAcrossMidnight() {
		// The later time comes first: from 23:54 to 00:05 is 11 minutes, which is 660000 ms. An
		// empty time gives 0.
		assertEquals(11 * 60000L, FormatUtils.getMillisBetween("2024/02/01 00:05:00", "2024/01/31 23:54:00"));
		assertEquals(0, FormatUtils.getMillisBetween("", "2024/01/31 23:54:00"));
	}

	@Test
	public void queryDaysAreCountedBackFromToday() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long today = f.parse(FormatUtils.getCurrentDate() + " 00:00:00").getTime();
		long weekAgo = f.parse(FormatUtils.getDateOffset(-6) + " 00:00:00").getTime();
		// Both dates are parsed at midnight, so their difference divided by one day's 86400000 ms
		// is 6 for an offset of -6.
		assertEquals(6, Math.round((today - weekAgo) / 86400000.0));
	}

	@Test
	public void stopTimesReadAsDaysHoursAndMinutes() {
		// 1510 minutes is 1440 + 60 + 10, which gives 1 d 1 h 10 min; a whole day still shows its
		// zero hours and minutes.
		assertEquals("1 d 1 h 10 min", FormatUtils.formatDuration(1510));
		assertEquals("45 min", FormatUtils.formatDuration(45));
		assertEquals("1 d 0 h 0 min", FormatUtils.formatDuration(1440));
	}

	@Test
	public void refreshTimeOfTodayShowsOnlyTheTime() {
		String now = FormatUtils.getNowTime();
		// A time from today keeps only the part after the space, a time from another day keeps the
		// whole string, and empty stays empty.
		assertEquals(now.split(" ")[1], FormatUtils.formatRefreshTime(now, ""));
		assertEquals("2020/01/02 03:04:05", FormatUtils.formatRefreshTime("2020/01/02 03:04:05", ""));
		assertEquals("", FormatUtils.formatRefreshTime("", ""));
	}
}
