/*
 * Converts between Date values and text: it formats and parses UTC ISO timestamps with a fresh
 * SimpleDateFormat, and parses RFC 1123 style dates by building a pattern from the input's shape
 * and passing it to the HTTP library's DateUtils. Parse failures are logged and give null.
 */
package com.pritelor.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public class DateUtil
{
    private static final String TAG = "eb.DateUtil";

    private static final String UTC_ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * A new instance per call keeps the non-thread-safe SimpleDateFormat unshared, and the US
     * locale with the UTC zone make the result independent of device settings.
     */
    private static SimpleDateFormat utcIsoFormat()
    {
        SimpleDateFormat format = new SimpleDateFormat(UTC_ISO_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    // Example: 2010-06-28T14:34:18Z
    public static String getDatetimeAsUtcIsoString(Date date)
    {
        return utcIsoFormat().format(date);
    }

    /**
     * The date of UTC ISO text such as 2010-06-28T14:34:18Z, or null when it is not such text.
     */
    public static Date datetime_from_utc(String utc)
    {
        try
        {
            // The Z in the pattern is a literal, so input with a numeric offset fails to parse.
            return utcIsoFormat().parse(utc);
        }
        catch (ParseException e)
        {
            Log.e(TAG, "datetime_from_utc: " + utc, e);
            return null;
        }
    }

    // Example: Mon, 28 Jun 2010 14:34:18 GMT
    public static Date dateFromRFC1123(String dateString)
    {
        Date d = null;
        // Null or empty input returns null without logging anything.
        if (dateString != null && dateString.length() > 0)
        {
            String type = "";
            // For "Mon, 28 Jun 2010 14:34:18 GMT" the comma adds the weekday, and the three pieces
            // split on colons add seconds, giving "EEE, dd MMM yyyy HH:mm:ss zzz".
            if (dateString.contains(",")) type = "EEE, ";
            String seconds = "";
            if (dateString.split(":").length == 3) seconds = ":ss";
            type += "dd MMM yyyy HH:mm" + seconds + " zzz";
            d = dateFromFormat(dateString, type);
        }
        return d;
    }

    public static Date dateFromFormat(String dateString, String formatString)
    {
        Date d = null;
        try
        {
            d = DateUtils.parseDate(dateString, new String[]{formatString});
        }
        catch (DateParseException e)
        {
            Log.e(TAG, "dateFromFormat: " + formatString, e);
        }
        return d;
    }
}
