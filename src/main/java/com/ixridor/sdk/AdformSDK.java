/*
 * Holds process-wide static state: a publisher id and an optional map of custom key/value data,
 * plus a one-way flag recording whether that data was sent. Callers set the id and data together,
 * check isCustomDataReadyForSending before sending, then call setCustomDataAsSent; no code here
 * clears the flag.
 */
package com.ixridor.sdk;

import java.util.HashMap;

public class AdformSDK
{
    /**
     * Stays -1 until setPublisherIdAndCustomData is first called.
     */
    private static int publisherId = -1;

    protected static HashMap<String, String> customData;

    protected static boolean isCustomDataSent = false;

    public static void setPublisherIdAndCustomData(int pubId, HashMap<String, String> customData)
    {
        // An empty map is stored as null, so getCustomData returns either null or a non-empty map.
        if (!isCustomDataEmpty(customData))
        {
            AdformSDK.customData = customData;
        }
        else
        {
            AdformSDK.customData = null;
        }

        publisherId = pubId;
    }

    public static HashMap<String, String> getCustomData()
    {
        return customData;
    }

    private static boolean isCustomDataEmpty(HashMap<String, String> custom)
    {
        // Null and a zero-size map both count as empty.
        return custom != null && custom.size() == 0 || custom == null;
    }

    public static boolean isCustomDataReadyForSending()
    {
        return !isCustomDataEmpty(customData) && !isCustomDataSent;
    }

    public static boolean isCustomDataSent()
    {
        return isCustomDataSent;
    }

    public static void setCustomDataAsSent()
    {
        isCustomDataSent = true;
    }

    public static int getPublisherId()
    {
        return publisherId;
    }
}
