/*
 * Converts between the API's yyyy-MM-dd and yyyy-MM-dd HH:mm:ss strings, Calendar objects and the
 * display texts of showings, all with the es-AR locale so weekday and month names come out in
 * Spanish. Parsing goes through parseApiShort, which reads only the leading date, so the three
 * display methods accept a date with or without a time; null or unreadable input gives null
 * instead of an exception.
 */
package com.lanmerix.cine.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats. "ApiShort" is the API's date, yyyy-MM-dd; a "default" date string starts with it
 * and may carry the time after it.
 */
public class DateUtils {

    public static final String FORMATO_API_SHORT = "yyyy-MM-dd";
    public static final String FORMATO_API = "yyyy-MM-dd HH:mm:ss";
    private static final Locale LOCALE = new Locale("es", "AR");

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, LOCALE).format(date);
    }

    private static Date parseApiShort(String fecha) {
        if (fecha == null)
            return null;
        try {
            // parse reads from the start and ignores trailing text, so a time after the date is
            // dropped and the result is midnight in the device's time zone.
            return new SimpleDateFormat(FORMATO_API_SHORT, LOCALE).parse(fecha);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String reformat(String fecha, String pattern) {
        Date date = parseApiShort(fecha);
        // Null input or text that does not parse gives null here rather than a formatted string.
        return date == null ? null : format(date, pattern);
    }

    public static String calendarToStringApiShort(Calendar calendar) {
        return format(calendar.getTime(), FORMATO_API_SHORT);
    }

    public static String calendarToString(Calendar calendar) {
        return format(calendar.getTime(), FORMATO_API);
    }

    public static Calendar stringApiShortToCalendar(String fecha) {
        Date date = parseApiShort(fecha);
        if (date == null)
            return null;
        // Calendar.getInstance brings the device's default zone and locale; only the instant comes
        // from the parsed date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static Calendar calendarToZeroTime(Calendar calendar) {
        if (calendar == null)
            return null;
        // Works on a clone, so the caller's calendar keeps its time; a null calendar passes
        // through as null.
        Calendar zero = (Calendar) calendar.clone();
        zero.set(Calendar.HOUR_OF_DAY, 0);
        zero.set(Calendar.MINUTE, 0);
        zero.set(Calendar.SECOND, 0);
        zero.set(Calendar.MILLISECOND, 0);
        return zero;
    }

    /** "2026-12-12" → "sáb. 12". */
    public static String formatoApiShortToFormatoFuncion(String fecha) {
        return reformat(fecha, "EEE dd");
    }

    /** "2026-12-12" → "sábado 12 de diciembre". */
    public static String stringDefaultToFormatoFechaFuncion(String fecha) {
        return reformat(fecha, "EEEE dd 'de' MMMM");
    }

    /** "2026-12-12" → "12/12". */
    public static String stringDefaultToFormatoFechaCortaFuncion(String fecha) {
        return reformat(fecha, "dd/MM");
    }

    public static String getDateStringDescriptionPayment() {
        // Uses the device's current time, to the minute, with no seconds.
        return format(new Date(), "dd/MM/yyyy HH:mm");
    }
}
