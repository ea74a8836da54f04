package com.quanozo.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTools {
    /** Parses text with the pattern; null on null text or a parse error. */
    public static Date getDate(String text, String pattern) {
        if (text == null) return null;
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** Formats the date with the pattern; "" for a null date. */
    public static String getDateText(Date date, String pattern) {
        return date == null ? "" : Tools.getTimeString(date.getTime(), pattern);
    }

    /** Day of the week today: 1 = Monday ... 7 = Sunday. */
    public static int getNowWeek() {
        int d = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return d == Calendar.SUNDAY ? 7 : d - 1;
    }
}
