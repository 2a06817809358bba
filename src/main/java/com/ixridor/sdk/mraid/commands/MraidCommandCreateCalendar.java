/*
 * execute fills an insert intent with the event's text fields and times, all read from the command
 * url's query parameters, and starts it. Any failure goes back to the creative as a
 * createCalendarEvent error event. isCalendarSupported builds the same base intent through
 * calendarIntent, so it checks the intent execute launches, without the extras.
 */
package com.ixridor.sdk.mraid.commands;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import com.ixridor.sdk.mraid.MraidCommandFactory;
import com.ixridor.sdk.mraid.properties.MraidSupportsProperty;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.view.inner.AdWebView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * MRAID createCalendarEvent: opens the device calendar's insert screen with the event's fields.
 */
public class MraidCommandCreateCalendar {

    public static boolean isCalendarSupported(Context context) {
        return Utils.isIntentAvailable(context, calendarIntent());
    }

    public static void execute(Context context, AdWebView webView, Uri command) {
        Intent intent = calendarIntent()
                .putExtra(CalendarContract.Events.TITLE, command.getQueryParameter("description"))
                .putExtra(CalendarContract.Events.DESCRIPTION, command.getQueryParameter("summary"))
                .putExtra(CalendarContract.Events.EVENT_LOCATION, command.getQueryParameter("location"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // start is required: when it is missing, parseDate gets null and throws
            // NullPointerException, which the catch below turns into an error event. end is
            // optional.
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, parseDate(command.getQueryParameter("start")));
            if (command.getQueryParameter("end") != null) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, parseDate(command.getQueryParameter("end")));
            }
            context.startActivity(intent);
        } catch (ParseException | NullPointerException | ActivityNotFoundException e) {
            webView.fireErrorEvent(MraidCommandFactory.MraidJavascriptCommand.CREATE_CALENDAR_EVENT, "Could not create calendar event.");
        }
    }

    private static Intent calendarIntent() {
        return new Intent(Intent.ACTION_INSERT).setType(MraidSupportsProperty.ANDROID_CALENDAR_CONTENT_TYPE);
    }

    /** W3C calendar dates, e.g. 2014-06-12T10:00:00+01:00 or 2014-06-12T10:00+0100. */
    private static long parseDate(String date) throws ParseException {
        // Only a colon in a trailing offset is removed: "2014-06-12T10:00:00+01:00" becomes
        // "2014-06-12T10:00:00+0100", which Z accepts.
        String value = date.replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        // The length picks the pattern. "2014-06-12T10:00:00+0100" has 24 characters and takes the
        // seconds form; "2014-06-12T10:00+0100" has exactly 21 and takes the minutes form.
        String pattern = value.length() > 21 ? "yyyy-MM-dd'T'HH:mm:ssZ" : "yyyy-MM-dd'T'HH:mmZ";
        return new SimpleDateFormat(pattern, Locale.US).parse(value).getTime();
    }
}
