/*
 * execute parses the url with Uri, maps its host to a MraidJavascriptCommand, and reads typed
 * query parameters through getInt, getBoolean and parseClosePosition. Close, expand, resize,
 * useCustomClose and setOrientationProperties go to the bridge's MraidListener and are dropped
 * when it is null. Open and createCalendarEvent act directly through AdBrowser and
 * MraidCommandCreateCalendar. An AdParameterException from a required parameter stops the command
 * before the listener is called.
 */
package com.ixridor.sdk.mraid;

import android.content.Context;
import android.net.Uri;

import com.ixridor.sdk.activities.AdBrowser;
import com.ixridor.sdk.exceptions.AdParameterException;
import com.ixridor.sdk.mraid.commands.MraidCommandCreateCalendar;
import com.ixridor.sdk.utils.AdformEnum;
import com.ixridor.sdk.utils.MraidBridge;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.utils.entities.ExpandProperties;
import com.ixridor.sdk.utils.entities.ResizeProperties;
import com.ixridor.sdk.view.inner.AdWebView;

/**
 * Turns the creative's "mraid://command?params" navigations into calls on the bridge's listener.
 * Sizes arrive in dp; a command with bad parameters goes back to the creative as an error event.
 */
public class MraidCommandFactory {
    /**
     * AdWebViewClient also uses this to pick which navigations are routed here.
     */
    public static final String SCHEME = "mraid";

    public enum MraidJavascriptCommand {
        CLOSE("close"), EXPAND("expand"), RESIZE("resize"), USE_CUSTOM_CLOSE("useCustomClose"),
        SET_ORIENTATION_PROPERTIES("setOrientationProperties"), OPEN("open"),
        CREATE_CALENDAR_EVENT("createCalendarEvent"), UNSPECIFIED("");

        private final String jsName;

        MraidJavascriptCommand(String jsName) {
            this.jsName = jsName;
        }

        public String getJsName() {
            return jsName;
        }

        /**
         * A null or unknown host gives UNSPECIFIED, which execute reports back to the creative as
         * an unknown command.
         */
        public static MraidJavascriptCommand parse(String jsName) {
            for (MraidJavascriptCommand command : values()) {
                if (command.jsName.equals(jsName)) return command;
            }
            return UNSPECIFIED;
        }
    }

    /**
     * Runs the command in the url. Returns false when the url is not an MRAID command.
     */
    public static boolean execute(Context context, MraidBridge bridge, AdWebView webView, String url) {
        Uri uri = Uri.parse(url);
        // A url with any other scheme returns false without touching the bridge.
        if (!SCHEME.equals(uri.getScheme())) return false;
        MraidJavascriptCommand command = MraidJavascriptCommand.parse(uri.getHost());
        MraidBridge.MraidListener listener = bridge.getMraidListener();
        try {
            switch (command) {
                case CLOSE:
                    if (listener != null) listener.onMraidClose();
                    break;
                case EXPAND:
                    // Width and height default to -1 when missing or unparsable, so expand never
                    // throws.
                    if (listener != null) listener.onMraidExpand(uri.getQueryParameter("url"), ExpandProperties.createExpandProperties(
                            getInt(uri, "width", -1), getInt(uri, "height", -1), getBoolean(uri, "useCustomClose", false)));
                    break;
                case RESIZE:
                    ResizeProperties properties = ResizeProperties.createResizeProperties(getInt(uri, "width", null),
                            getInt(uri, "height", null), getInt(uri, "offsetX", null), getInt(uri, "offsetY", null),
                            parseClosePosition(uri.getQueryParameter("customClosePosition")), getBoolean(uri, "allowOffscreen", true));
                    if (listener != null) listener.onMraidResize(properties);
                    break;
                case USE_CUSTOM_CLOSE:
                    boolean useCustomClose = getBoolean(uri, "useCustomClose", false);
                    // The bridge is updated before the listener check, so its custom-close state
                    // changes even when no listener is set.
                    bridge.setUseCustomClose(useCustomClose);
                    if (listener != null) listener.onMraidUseCustomClose(useCustomClose);
                    break;
                case SET_ORIENTATION_PROPERTIES:
                    String forced = uri.getQueryParameter("forceOrientation");
                    // Any value other than "portrait" or "landscape", including a missing one,
                    // gives NONE.
                    AdformEnum.ForcedOrientation orientation = "portrait".equals(forced) ? AdformEnum.ForcedOrientation.PORTRAIT
                            : "landscape".equals(forced) ? AdformEnum.ForcedOrientation.LANDSCAPE : AdformEnum.ForcedOrientation.NONE;
                    // The first argument is the negation: allowOrientationChange=false passes
                    // true, and a missing value defaults to true and passes false.
                    if (listener != null) listener.onMraidSetOrientation(!getBoolean(uri, "allowOrientationChange", true), orientation);
                    break;
                case OPEN:
                    AdBrowser.startActivity(context, uri.getQueryParameter("url"));
                    break;
                case CREATE_CALENDAR_EVENT:
                    MraidCommandCreateCalendar.execute(context, webView, uri);
                    break;
                default:
                    // UNSPECIFIED lands here, with the raw host in the message.
                    webView.fireErrorEvent(command, "Unknown command: " + uri.getHost());
                    break;
            }
        } catch (AdParameterException e) {
            Utils.e(e.getMessage());
            webView.fireErrorEvent(command, e.getMessage());
        }
        // Once the scheme matches, the url counts as handled even after an error event.
        return true;
    }

    private static int getInt(Uri uri, String key, Integer defaultValue) throws AdParameterException {
        // The raw value first goes through Utils.extractDimen. A null or non-integer result counts
        // as missing.
        String value = Utils.extractDimen(uri.getQueryParameter(key));
        try {
            if (value != null) return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
        }
        // A null default marks a required parameter. With a default, width=abc simply yields that
        // default, e.g. -1.
        if (defaultValue == null) throw new AdParameterException("Missing or invalid parameter: " + key);
        return defaultValue;
    }

    private static boolean getBoolean(Uri uri, String key, boolean defaultValue) {
        String value = uri.getQueryParameter(key);
        // Boolean.parseBoolean is true only for "true" in any case, so "1" or "yes" give false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /** MRAID's customClosePosition; its default is top-right. */
    private static AdformEnum.ResizeCloseType parseClosePosition(String position) {
        if (position == null) return AdformEnum.ResizeCloseType.TOP_RIGHT;
        try {
            // For example, "top-left" becomes "TOP_LEFT". A name with no matching constant throws
            // IllegalArgumentException and falls back to TOP_RIGHT.
            return AdformEnum.ResizeCloseType.valueOf(position.toUpperCase().replace('-', '_'));
        } catch (IllegalArgumentException e) {
            return AdformEnum.ResizeCloseType.TOP_RIGHT;
        }
    }
}
