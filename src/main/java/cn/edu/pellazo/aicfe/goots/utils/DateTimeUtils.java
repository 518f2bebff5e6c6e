/*
 * Parses date-time strings and formats instants and durations for display. Most formatters take a
 * "yyyy-MM-dd HH:mm:ss" string, turn it into epoch millis through parseTime, and then choose a
 * pattern by comparing the result with bounds such as the start of the current year or the start
 * of today, which toMillis builds in the default time zone. Parse failures are not thrown:
 * parseTime yields 0 and parseDate yields null, so the callers format the epoch instead.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

	/**
	 * Returns null if the text plus the appended offset does not match the pattern; the stack
	 * trace is printed instead of being thrown.
	 */
	public static Date parseDate(String createdAt) {
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
		format.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date date = null;
		try {
			// the input carries no zone; it is read as UTC+8
			date = format.parse(createdAt + "+0800");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}

	public static String getDay(String date) {
		String day = "";
		// Empty or null input returns "" without splitting. For "yyyy-MM-dd" text the result is
		// the dd part as written, with any leading zero kept; any other number of dash-separated
		// parts also gives "".
		if (!TextUtils.isEmpty(date)) {
			String[] split = date.split("-");
			if (split.length == 3) {
				day = split[2];
			}
		}

		return day;
	}

	public static String formatDuration(long duration) {
		// The cast truncates to whole seconds. For example, 3725000 ms gives total 3725, h 1, m 2,
		// s 5 and "01:02:05", while 65000 ms gives "01:05" because hours are left out when zero.
		int total = (int) (duration / 1000);

		int h = total / 3600;
		int m = (total - 3600 * h) / 60;
		int s = total - 3600 * h - 60 * m;

		if (h > 0) {
			String hs = h < 10 ? "0" + h : String.valueOf(h);
			String ms = m < 10 ? "0" + m : String.valueOf(m);
			String ss = s < 10 ? "0" + s : String.valueOf(s);

			return hs + ":" + ms + ":" + ss;
		} else {
			String ms = m < 10 ? "0" + m : String.valueOf(m);
			String ss = s < 10 ? "0" + s : String.valueOf(s);
			return ms + ":" + ss;
		}

	}

	public static String formatDurationBetween(String start, String end) {
		long s = parseTime(start);
		long e = parseTime(end);

		// Math.abs makes the argument order irrelevant. An unparseable side counts as 0, so the
		// result is then the distance from the epoch.
		int total = (int) (Math.abs(e - s) / 1000);

		int h = total / 3600;
		int m = (total - 3600 * h) / 60;
		int s2 = total - 3600 * h - 60 * m;

		if (h > 0) {
			String hs = h < 10 ? "0" + h : String.valueOf(h);
			String ms = m < 10 ? "0" + m : String.valueOf(m);
			String ss = s2 < 10 ? "0" + s2 : String.valueOf(s2);

			return hs + ":" + ms + ":" + ss;
		} else {
			String ms = m < 10 ? "0" + m : String.valueOf(m);
			String ss = s2 < 10 ? "0" + s2 : String.valueOf(s2);
			return ms + ":" + ss;
		}

	}

	public static SimpleDateFormat createFormat(String format) {
		// Uses the default locale and time zone, so every formatter built here renders local
		// wall-clock time.
		return new SimpleDateFormat(format);
	}

	public static String formatMonthDay(String date) {
		if (TextUtils.isEmpty(date))
			return "";

		long time = DateTimeUtils.parseTime(date);
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");

		return format.format(new Date(time));
	}

	public static String formatDateMinute(String date) {
		if (TextUtils.isEmpty(date))
			return "";

		long time = DateTimeUtils.parseTime(date);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(new Date(time));
	}

	public static String formatSmart(String date) {
		long time = DateTimeUtils.parseTime(date);
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format;
		// The threshold is 1 January 00:00:00 of the current year, so any earlier time gets the
		// year prefix and later ones, including future years, do not.
		long yearFirst = toMillis(calendar.get(Calendar.YEAR), 1, 1, 0, 0, 0);

		if (time < yearFirst)
			format = createFormat("yyyy-MM-dd HH:mm");
		else
			format = createFormat("MM-dd HH:mm");

		return format.format(new Date(time));
	}

	public static String formatRange(String start, String end) {
		if (TextUtils.isEmpty(start))
			return "";

		long startTime = DateTimeUtils.parseTime(start);
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format;
		long yearStart = toMillis(calendar.get(Calendar.YEAR), 1, 1, 0, 0, 0);
		long yearEnd = toMillis(calendar.get(Calendar.YEAR), 12, 31, 23, 59,
				59);

		// Times outside the current year, before or after it, show the year. The end time is
		// always shown as just HH:mm, so the caller must ensure it falls on the same day.
		if (startTime < yearStart)
			format = createFormat("yyyy-MM-dd HH:mm");
		else if (startTime > yearEnd)
			format = createFormat("yyyy-MM-dd HH:mm");
		else
			format = createFormat("MM-dd HH:mm");

		String startStr = format.format(new Date(startTime));

		if (TextUtils.isEmpty(end))
			return startStr;

		long endTime = DateTimeUtils.parseTime(end);
		format = createFormat("HH:mm");

		return startStr + "-" + format.format(new Date(endTime));
	}

	public static String formatRelative(String date) {
		long time = DateTimeUtils.parseTime(date);
		SimpleDateFormat format;
		Calendar calendar = Calendar.getInstance();

		long yearStart = toMillis(calendar.get(Calendar.YEAR), 1, 1, 0, 0, 0);
		// On the first of a month the day becomes 0, which the lenient Calendar rolls back to the
		// last day of the previous month, so yesterday still resolves correctly.
		long yesterdayStart = toMillis(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0);
		long todayStart = todayStart();

		// Checked in order: earlier than this year gives a full date, later than today's midnight
		// gives only HH:mm, between yesterday's and today's midnight gives "昨天" plus HH:mm, and
		// anything else gives MM-dd HH:mm.
		if (time < yearStart)
			format = createFormat("yyyy-MM-dd HH:mm");
		else if (time > todayStart)
			format = createFormat("HH:mm");
		else if (time > yesterdayStart && time < todayStart)

			return "昨天" + createFormat("HH:mm").format(new Date(time));
		else
			format = createFormat("MM-dd HH:mm");

		return format.format(new Date(time));
	}

	public static String formatDateOnly(String date) {
		long time = DateTimeUtils.parseTime(date);
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format;
		long yearStart = toMillis(calendar.get(Calendar.YEAR), 1, 1, 0, 0, 0);

		if (time < yearStart)
			format = createFormat("yyyy-MM-dd");
		else
			format = createFormat("MM-dd");

		return format.format(new Date(time));
	}

	public static String formatMinuteRange(String start, String end) {
		if (TextUtils.isEmpty(start))
			return "";

		long startTime = DateTimeUtils.parseTime(start);
		String startStr = createFormat("yyyy-MM-dd HH:mm").format(new Date(
				startTime));

		if (TextUtils.isEmpty(end))
			return startStr;

		long endTime = DateTimeUtils.parseTime(end);

		return startStr + "-" + createFormat("HH:mm").format(new Date(endTime));
	}

	public static String formatTimeRange(String start, String end) {
		if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end))
			return "";

		long startTime = DateTimeUtils.parseTime(start);
		long endTime = DateTimeUtils.parseTime(end);

		// A zero from parseTime marks a parse failure here, so an unparseable side returns ""
		// instead of the epoch.
		if (startTime == 0 || endTime == 0)
			return "";

		SimpleDateFormat startFormat = createFormat("MM月dd日 HH:mm");
		SimpleDateFormat endFormat = createFormat("HH:mm");

		try {
			return startFormat.format(new Date(startTime)) + "-"
					+ endFormat.format(new Date(endTime));
		} catch (Exception e) {
			return "";
		}
	}

	public static String formatDateTime(String date) {
		long dataTime = DateTimeUtils.parseTime(date);
		// The pattern has two spaces between the date and the time.
		SimpleDateFormat format2 = createFormat("yyyy-MM-dd  HH:mm");
		String fomatStr = format2.format(new Date(dataTime));
		return fomatStr;
	}

	/**
	 * 毫秒转成 00:00:00 时分秒格式 hour minute second
	 */
	public static String formatHms(long millis) {
		// Hours are always shown and are not capped at 24, so 90000000 ms gives "25:00:00".
		int total = (int) (millis / 1000);

		int h = total / 3600;
		int m = (total - 3600 * h) / 60;
		int s = total - 3600 * h - 60 * m;

		String hs = h < 10 ? "0" + h : String.valueOf(h);
		String ms = m < 10 ? "0" + m : String.valueOf(m);
		String ss = s < 10 ? "0" + s : String.valueOf(s);

		return hs + ":" + ms + ":" + ss;
	}

	public static long toMillis(int year, int month, int day, int hour,
			int minute, int second) {
		// Calendar.set does not clear milliseconds, so the result keeps the current instant's
		// millisecond part. Month is 1-based here and converted to Calendar's 0-based field.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, day, hour, minute, second);
		long time = calendar.getTimeInMillis();
		return time;
	}

	public static long todayStart() {
		Calendar calendar = Calendar.getInstance();

		return toMillis(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
	}

	public static long todayEnd() {
		Calendar calendar = Calendar.getInstance();

		return toMillis(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
	}
	
	public static boolean isToday(String date){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// DateFormat.parse(String) stops after the date part, so full "yyyy-MM-dd HH:mm:ss"
			// strings also work. Unparseable text returns false.
			return DateUtils.isToday(format.parse(date).getTime());
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 86,400,000, the number of milliseconds in a day; it is public and not final, so it can be
	 * changed at run time.
	 */
	public static int MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
	public static String formatSeconds(int duration) {
		// The argument is divided by 1000 below, so it is read as milliseconds; zero, negative and
		// day-or-longer values all give "00:00".
		if (duration <= 0 || duration >= MILLIS_PER_DAY)
			return "00:00";

		int total = (int) (duration/ 1000);

		int s = total % 60;
		int m = (total/60) % 60;
		int h = total / 3600;

		StringBuilder mFormatBuilder = new StringBuilder();
		
		Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		
		// Unlike formatHms, the hour is not zero-padded: 3725000 gives "1:02:05", while 65000
		// gives "01:05".
		return h > 0 ? mFormatter.format("%d:%02d:%02d", h, m, s).toString()
				: mFormatter.format("%02d:%02d", m, s).toString();
	}

/**
 * 按照【yyyy-MM-dd HH:mm:ss】格式解析时间字符串，转为毫秒数
 */
	public static long parseTime(String dateTimeStr) {
		long milliseconds = 0;

		try {
			// Any failure, including null input, is caught and yields 0, which the callers treat
			// as the epoch or, in formatTimeRange, as invalid.
			Date date = createFormat("yyyy-MM-dd HH:mm:ss").parse(dateTimeStr);
			return date.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return milliseconds;
	}

	public static long parseToMillis(String dateTimeStr) {
		// Alias of parseTime with identical results.
		return parseTime(dateTimeStr);
	}

	public static String formatTime(String date) {
		return formatDateMinute(date);
	}

	public static String formatStartTime(String date) {
		return formatSmart(date);
	}

	public static String formatMillis(long millis, String format) {
		if (TextUtils.isEmpty(format))
			format = "yyyy-MM-dd HH:mm:ss";

		// Locale.CHINA fixes month and weekday names; an empty or null pattern falls back to the
		// full date-time pattern.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);
		return simpleDateFormat.format(new Date(millis));
	}

	public static String formatDate(Date date, String format) {
		if (TextUtils.isEmpty(format))
			format = "yyyy-MM-dd HH:mm:ss";

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);
		return simpleDateFormat.format(date);
	}
}
