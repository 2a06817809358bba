package com.ixridor.sdk.mraid.properties;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id (Android id) sent with each ad request. Never null itself; its value may be.
 */
public class MraidDeviceIdProperty extends SimpleMraidProperty {

    private MraidDeviceIdProperty(String deviceId) {
        super("device_id", deviceId);
    }

    public static MraidDeviceIdProperty createWithDeviceId(Context context) {
        return new MraidDeviceIdProperty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}
