package com.ixridor.sdk.mraid.properties;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.ixridor.sdk.mraid.commands.MraidCommandCreateCalendar;
import com.ixridor.sdk.utils.Utils;

import java.io.Serializable;

/**
 * This class represents the MRAID supports properties implementation
 */
public class MraidSupportsProperty extends MraidBaseProperty implements Serializable {

    /**
     * MIME type for a calendar event item.
     */
    public static final String ANDROID_CALENDAR_CONTENT_TYPE = "vnd.android.cursor.item/event";
    /**
     * Each instance reports a single MRAID feature and whether it is supported.
     */
    private final Type mType;
    private final boolean mValue;

    private MraidSupportsProperty(Type type, boolean value) {
        mType = type;
        mValue = value;
    }

    @Override
    public String toGet() {
        // Printed as e.g. "tel=true", using the MRAID name from printType.
        return Type.printType(mType) + "=" + mValue;
    }

    @Override
    public String toJson() {
        // Printed as e.g. "sms:false", with no quotes around the key.
        return Type.printType(mType) + ":" + mValue;
    }

    /**
     * Creates a {@link MraidSupportsProperty} instance with given <code>context</code>
     * to check the telephone availability
     *
     * @param context The application context
     * @return The {@link MraidSupportsProperty} instance
     */
    public static MraidSupportsProperty createWithTelephoneAvailability(Context context) {
        // Telephone counts as supported only when some activity can handle a dial intent with a
        // "tel:" URI.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"));
        boolean available = Utils.isIntentAvailable(context, intent);
        return new MraidSupportsProperty(Type.TEL, available);
    }

    /**
     * Creates a {@link MraidSupportsProperty} instance with given <code>context</code>
     * to check SMS availability
     *
     * @param context The application context
     * @return The {@link MraidSupportsProperty} instance
     */
    public static MraidSupportsProperty createWithSmsAvailability(Context context) {
        // SMS counts as supported only when some activity can handle a view intent with an "sms:"
        // URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("sms:"));
        boolean available = Utils.isIntentAvailable(context, intent);
        return new MraidSupportsProperty(Type.SMS, available);
    }

    /**
     * Creates a {@link MraidSupportsProperty} instance for picture storing,
     * which is always reported as unsupported
     *
     * @param context The application context
     * @return {@link MraidSupportsProperty} instance
     */
    public static MraidSupportsProperty createWithExternalStorageAvailability(Context context) {
        // The context is ignored, and storePicture is always reported as false.
        return new MraidSupportsProperty(Type.STORE_PICTURE, false);
    }

    /**
     * Creates a {@link MraidSupportsProperty} instance with given <code>context</code>
     * to check calendar availability
     *
     * @param context The application context
     * @return {@link MraidSupportsProperty} instance
     */
    public static MraidSupportsProperty createWithCalendarAvailability(Context context) {
        return new MraidSupportsProperty(Type.CALENDAR, MraidCommandCreateCalendar.isCalendarSupported(context));
    }

    /**
     * Creates a {@link MraidSupportsProperty} instance with given <code>context</code>
     * to check video availability
     *
     * @param context The application context
     * @return {@link MraidSupportsProperty} instance
     */
    public static MraidSupportsProperty createWithVideoAvailability(Context context) {
        // Inline video counts as supported only on API level 15 and above.
        return new MraidSupportsProperty(Type.VIDEO, Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }


    /**
     * This enumerator represents the MRAID supports properties
     */
    public enum Type {
        /**
         * These ints are returned by getValue; the MRAID names come from printType, not from these
         * values.
         */
        TEL(0),
        SMS(1),
        STORE_PICTURE(2),
        CALENDAR(3),
        VIDEO(4);

        private int value;

        private Type(int value) {
            this.value = value;
        }

        /**
         * Returns the value of the enumerator field
         *
         * @return The pre-defined value. (depends on the type)
         */
        public int getValue() {
            return value;
        }

        /**
         * Returns the string representation of the type parameter (MRAID name)
         *
         * @param type The MRAID property
         * @return The string representation of the type
         */
        public static String printType(Type type) {
            String result = null;
            // Passing a null type throws NullPointerException from the switch. Every constant maps
            // to a name, so null is returned only if a new constant is added without a case.
            switch (type) {
                case TEL:
                    result = "tel";
                    break;
                case SMS:
                    result = "sms";
                    break;
                case STORE_PICTURE:
                    result = "storePicture";
                    break;
                case CALENDAR:
                    result = "calendar";
                    break;
                case VIDEO:
                    // VIDEO maps to the MRAID name "inlineVideo", not "video".
                    result = "inlineVideo";
                    break;
                default:
                    break;
            }
            return result;
        }
    }
}
