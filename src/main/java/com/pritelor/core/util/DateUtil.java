package com.pritelor.core.util;

import java.util.Date;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public class DateUtil
{
    private static final String TAG = "eb.DateUtil";

    // Example: Mon, 28 Jun 2010 14:34:18 GMT
    public static Date dateFromRFC1123(String dateString)
    {
        Date d = null;
        if (dateString != null && dateString.length() > 0)
        {
            String type = "";
            if (dateString.contains(",")) type = "EEE, ";
            String seconds = "";
            // Splitting on ":" gives 3 parts for "14:34:18" but 2 for "14:34", so seconds are only
            // expected when present.
            if (dateString.split(":").length == 3) seconds = ":ss";
            type += "dd MMM yyyy HH:mm" + seconds + " zzz";
            d = dateFromFormat(dateString, type);
        }
        return d;
    }

    /**
     * Returns null and logs when the string does not match the pattern; callers must check for
     * null.
     */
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
