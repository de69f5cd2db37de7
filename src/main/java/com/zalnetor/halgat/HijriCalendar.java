package com.zalnetor.halgat;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import java.util.Calendar;

/**
 * Umm al-Qura (Hijri) dates, written as the date pickers write them.
 */
public class HijriCalendar {

    /**
     * The day of the given calendar as a Hijri date, "year-month-day" with the month counted from
     * 1 and no padding, for example "1448-6-27".
     */
    public static String getSimpleDate(Calendar calendar) {
        UmmalquraCalendar hijri = new UmmalquraCalendar();
        hijri.setTime(calendar.getTime());
        return hijri.get(Calendar.YEAR) + "-" + (hijri.get(Calendar.MONTH) + 1) + "-" + hijri.get(Calendar.DAY_OF_MONTH);
    }
}
