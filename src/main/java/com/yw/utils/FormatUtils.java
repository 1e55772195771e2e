/*
 * Formats and converts dates with a fresh SimpleDateFormat for every call, set to an explicit time
 * zone. Server times are parsed as UTC by parseUtc and shown in the default zone, while the
 * current-date helpers use the default zone throughout. Durations are built from string resources
 * reached through App.
 */
package com.yw.utils;

import android.text.TextUtils;

import com.yw.ocwl.qchl.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and duration texts. Dates are "yyyy/MM/dd", date-times "yyyy/MM/dd HH:mm:ss"; times sent by
 * the server (DeviceUtcDate, ServerUtcDate, DeviceUTCTime) are UTC and are shown in local time.
 */
public class FormatUtils {

	private static final String DATE = "yyyy/MM/dd";
	private static final String DATE_TIME = "yyyy/MM/dd HH:mm:ss";

	/**
	 * A new instance each call means no formatter is shared between threads; Locale.US keeps
	 * digits and separators plain.
	 */
	private static SimpleDateFormat format(String pattern, TimeZone zone) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(zone);
		return f;
	}

	/** Parses a server UTC date-time; "-" for "/" and an ISO "T" are accepted too. */
	private static Date parseUtc(String utc) throws ParseException {
		// Separators are normalised before parsing, so an ISO-style text with dashes and a T
		// becomes the slash-and-space form.
		return format(DATE_TIME, TimeZone.getTimeZone("UTC")).parse(utc.trim().replace('-', '/').replace('T', ' '));
	}

	/** Today, e.g. "2024/05/31". */
	public static String getCurrentDate() {
		return getDateOffset(0);
	}

	/** Today plus days (negative: in the past). */
	public static String getDateOffset(int days) {
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls over month and year ends, so -1 on the first of a month gives the
		// last day of the previous month.
		c.add(Calendar.DAY_OF_MONTH, days);
		return format(DATE, TimeZone.getDefault()).format(c.getTime());
	}

	/** Now in local time, "yyyy/MM/dd HH:mm:ss". */
	public static String getNowTime() {
		return format(DATE_TIME, TimeZone.getDefault()).format(new Date());
	}

	/** A server UTC date-time in local time, "yyyy/MM/dd HH:mm:ss"; text that is no date comes back as it is. */
	public static String utcToLocal(String utc) {
		if (TextUtils.isEmpty(utc)) {
			return "";
		}
		try {
			return format(DATE_TIME, TimeZone.getDefault()).format(parseUtc(utc));
		} catch (ParseException e) {
			return utc;
		}
	}

	/** Milliseconds from earlier to later (both server date-times); 0 when either is no date. */
	public static long getMillisBetween(String later, String earlier) {
		try {
			// Catching Exception also covers a null argument, which gives 0 as well.
			return parseUtc(later).getTime() - parseUtc(earlier).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** A stop time in minutes as days, hours and minutes, e.g. 1510 gives "1 d 1 h 10 min". */
	public static String formatDuration(double minutes) {
		// The fraction is cut off. 45 gives only minutes, 90 gives "1" hours and 30 minutes, and
		// 1440 gives 1 day, 0 hours and 0 minutes, because hours are always shown once days are.
		long time = (long) minutes;
		long day = time / 1440;
		time -= day * 1440;
		long hour = time / 60;
		time -= hour * 60;
		App app = App.getInstance();
		String text = day > 0 ? day + app.getString(R.string.day) : "";
		text += (hour > 0 || day > 0) ? hour + app.getString(R.string.hours) : "";
		return (text + time + app.getString(R.string.minute)).trim();
	}

	/**
	 * The saved refresh time (a getNowTime text) for the list header: only the time when it is
	 * today, else date and time; empty gives empty.
	 */
	public static String formatRefreshTime(String saved, String empty) {
		if (TextUtils.isEmpty(saved)) {
			return empty;
		}
		// The trailing space limits the match to the date part, so only the time after the first
		// space is returned.
		if (saved.startsWith(getCurrentDate() + " ")) {
			return saved.substring(saved.indexOf(' ') + 1);
		}
		return saved;
	}
}
