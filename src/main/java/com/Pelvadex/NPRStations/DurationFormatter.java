/*
 * Turns a millisecond duration into readable text such as "2 hours 5 minutes", treating a month as
 * 30 days and a year as 360 days.
 */
package com.Pelvadex.NPRStations;

public class DurationFormatter {
	private static final String[] secondUnits = new String[] { " second ", " sec ", " s " };
	private static final String[] secondsUnits = new String[] { " seconds ", " secs ", " s " };
	private static final String[] minuteUnits = new String[] { " minute ", " min ", " m " };
	private static final String[] minutesUnits = new String[] { " minutes ", " mins ", " m " };
	private static final String[] hourUnits = new String[] { " hour ", " hr ", " h " };
	private static final String[] hoursUnits = new String[] { " hours ", " hrs ", " h " };
	private static final String[] dayUnits = new String[] { " day ", " day ", " d " };
	private static final String[] daysUnits = new String[] { " days ", " days ", " d " };
	private static final String[] monthUnits = new String[] { " month ", " mth ", " m " };
	private static final String[] monthsUnits = new String[] { " months ", " mths ", " m " };
	private static final String[] yearUnits = new String[] { " year ", " yr ", " y " };
	private static final String[] yearsUnits = new String[] { " years ", " yrs ", " y " };
	/**
	 * precision picks the largest unit split out: 0 or above 5 starts at years, 5 at months, 4 at
	 * days, 3 at hours, 2 at minutes, and 1 or below at seconds. Larger amounts stay folded into
	 * that unit. unitLength indexes the unit arrays: 0 gives full words, 1 short words and 2
	 * single letters.
	 */
	public static final String formatDuration(long duration, int precision, int unitLength) {
		long year = 0; // year is 360 days or 31 104 000 000 milliseconds
		long month = 0; // month is 30 days or 2 592 000 000 milliseconds
		long day = 0;
		long hour = 0;
		long minute = 0;
		long second = 0;
		if(precision > 5 || precision == 0) {
			year = duration / 31104000000L;
			duration %= 31104000000L;
		}
		if(precision > 4 || precision == 0) {
			month = duration / 2592000000L;
			duration %= 2592000000L;
		}		
		if(precision > 3 || precision == 0) {
			day = duration / 86400000L;
			duration %= 86400000;
		}
		if(precision > 2 || precision == 0) {
			hour = duration / 3600000;
			duration %= 3600000;
		}
		if(precision > 1 || precision == 0) {
			minute = duration / 60000;

			duration %= 60000;
		}
		// Milliseconds under a whole second are dropped, and zero units are left out, so a
		// duration under one second yields an empty string.
		second = duration / 1000;

		String string = "";
		// For example, 3 723 000 ms at precision 3 gives hour 1, minute 2 and second 3. With
		// unitLength 0 that builds "1 hour 2 minutes 3 seconds ", and the trim below removes the
		// trailing space the unit strings leave.
		if(year > 0)	string += year + (year > 1 ? yearsUnits[unitLength] : yearUnits[unitLength]);
		if(month > 0)	string += month + (month > 1 ? monthsUnits[unitLength] : monthUnits[unitLength]);
		if(day > 0)		string += day + (day > 1 ? daysUnits[unitLength] : dayUnits[unitLength]);
		if(hour > 0)	string += hour + (hour > 1 ? hoursUnits[unitLength] : hourUnits[unitLength]);
		if(minute > 0)	string += minute + (minute > 1 ? minutesUnits[unitLength] : minuteUnits[unitLength]);
		if(second > 0)	string += second + (second > 1 ? secondsUnits[unitLength] : secondUnits[unitLength]);
		return string.trim();
	}
}
