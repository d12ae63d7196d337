/*
 * Formats millisecond timestamps as text with SimpleDateFormat, using either a caller's pattern or
 * the full date-time default, and returns an empty string when formatting throws.
 */
package com.dranorel.note.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DateUtils {
	private final static String defaultFormat = "yyyy-MM-dd HH:mm:ss";
	public final static String shortFormat = "yy/MM/dd";
	
	@SuppressLint("SimpleDateFormat")
	public static String timeLongToStr(long time, String formatStr){
		// A new formatter is made on every call, so no instance is shared between callers.
		final DateFormat sf = new SimpleDateFormat(formatStr);
        String default_time = "";
        try {
        	// The long is boxed and read as milliseconds since the epoch in the default time zone.
        	default_time = sf.format(time);
        } catch (Exception e1) {
        	default_time = "";
        }
        return default_time;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String timeLongToStr(long time){
		final DateFormat sf = new SimpleDateFormat(defaultFormat);
        String default_time = "";
        try {
        	default_time = sf.format(time);
        } catch (Exception e1) {
        	default_time = "";
        }
        return default_time;
	}
}
