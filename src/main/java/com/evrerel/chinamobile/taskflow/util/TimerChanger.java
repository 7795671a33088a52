/*
 * Formats an epoch-millisecond time as display text in UTC+8: "今天 H:mm" when it falls on the
 * current UTC+8 calendar day, otherwise "year-month-day H:mm", with month, day and hour left
 * unpadded.
 */
package com.evrerel.chinamobile.taskflow.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 时间处理的小工具类
 * @ClassName: TimerChanger
 */
public class TimerChanger {
	
	/**
	 * 对时间处理
	 * @Title: changerTimeStyle
	 * @param mTime
	 * @return
	 */
	public static String changerTimeStyle(Long mTime){
		String mTimeLast = "";
		Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		// mTime is unboxed here, so a null argument throws NullPointerException.
		mCalendar.setTimeInMillis(mTime);
		
		int year = mCalendar.get(Calendar.YEAR);
		// Calendar months are zero-based, so 1 is added; January prints as 1.
		int month = mCalendar.get(Calendar.MONTH) + 1;
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = mCalendar.get(Calendar.MINUTE);
		
		String hourString = String.valueOf(hour);
		// Only minutes are zero-padded: 9:05 prints as "9:05", not "09:05".
		String minuteString = minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute);
		
		Long nowTime = System.currentTimeMillis();
		Calendar nowCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		nowCalendar.setTimeInMillis(nowTime);
		
		int nowYear = nowCalendar.get(Calendar.YEAR);
		int nowMonth = nowCalendar.get(Calendar.MONTH) + 1;
		int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
		
		// Compares calendar dates, not a 24-hour window: 23:50 yesterday does not count as today,
		// even ten minutes later.
		if((year == nowYear) && (month == nowMonth) && (day == nowDay)){
			mTimeLast = "今天 " + hourString + ":" + minuteString;
		}else{
			mTimeLast = year + "-" + month + "-" + day + " " + hourString + ":" + minuteString;
		}
		
		return mTimeLast;
	}
}
