/*
 * Collects the mobile carrier's name, MCC and MNC, either read from the TelephonyManager of a
 * given Context or passed in directly, and serializes them as a JSON carrier object that omits
 * null fields; the GET form is always null. The Context constructor turns empty strings into null
 * so that toJson can drop them.
 */
package com.ixridor.sdk.mraid.properties;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixridor.sdk.exceptions.AdParameterException;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.utils.builders.RequestPropertyBuilder;

public class MraidCarrierProperty extends MraidBaseProperty {
    private String mName;
    private String mMcc;
    private String mMnc;

    private MraidCarrierProperty(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE));
        mName = telephonyManager.getNetworkOperatorName();

        // An empty operator name becomes null, so the null check and the ignore-null builder in
        // toJson skip it.
        if (mName != null && mName.length() == 0) {
            mName = null;
        }

        String operator = telephonyManager.getNetworkOperator();
        // On CDMA phones whose SIM is ready, the SIM operator code replaces the network operator
        // code.
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            if (telephonyManager.getSimState()
                    == TelephonyManager.SIM_STATE_READY) {
                operator = telephonyManager.getSimOperator();
            }
        }

        if (operator != null) {
            // The first three characters (or fewer) form mMcc and the rest form mMnc; e.g.
            // "310260" gives mcc "310" and mnc "260", while "31" gives mcc "31" and an empty mnc
            // that becomes null.
            mMcc = operator.substring(0, mncLength(operator));
            if (mMcc != null && mMcc.length() == 0) {
                mMcc = null;
            }
            mMnc = operator.substring(mncLength(operator));
            if (mMnc != null && mMnc.length() == 0) {
                mMnc = null;
            }
        } else {
            mMcc = null;
            mMnc = null;
        }
    }

    public MraidCarrierProperty(String networkOperatorName, String mcc, String mnc) {
        mName = networkOperatorName;
        mMcc = mcc;
        mMnc = mnc;
    }

    private int mncLength(String networkOperator) {
        return Math.min(3, networkOperator.length());
    }


    @Override
    public String toGet() {
        return null;
    }

    @Override
    public String toJson() {
        String result = null;
        try {
            // When all three fields are null the result stays null rather than an empty carrier
            // object.
            if (mName != null || mMnc != null || mMcc != null) {
                result = "carrier : " + RequestPropertyBuilder.startJsonBuilder().setIgnoreNull(true)
                        .addProperty("name", mName)
                        .addProperty("mcc", mMcc)
                        .addProperty("mnc", mMnc).build();
            }
        } catch (AdParameterException e) {
            Utils.e(e.getMessage());
        }
        return result;
    }

    public static MraidCarrierProperty createWithContext(Context context) {
        return new MraidCarrierProperty(context);
    }

    public static MraidCarrierProperty createWithProperties(String networkOperatorName, String mcc, String mnc) {
        return new MraidCarrierProperty(networkOperatorName, mcc, mnc);
    }
}
