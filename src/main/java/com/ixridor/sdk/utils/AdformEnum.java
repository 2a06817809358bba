/*
 * Groups the enums the SDK passes around. The two valued enums go to an int through getValue and
 * come back through parseType; the rest are plain names. MraidBridge sends the State and
 * PlacementType names to the creative in lower case.
 */
package com.ixridor.sdk.utils;

/**
 * The SDK's shared vocabulary. ExpandType and ResizeCloseType travel through Bundle ints, so they
 * carry a value and parse it back; unknown values parse to UNDEFINED.
 */
public class AdformEnum {

    public enum State {
        DEFAULT, EXPANDED, RESIZED, HIDDEN
    }

    public enum PlacementType {
        INLINE, INTERSTITIAL
    }

    public enum CoreType {
        BANNER, EXPAND, RESIZE, INTERSTITIAL
    }

    public enum OrientationType {
        UNDEFINED, PORTRAIT, LANDSCAPE
    }

    public enum ForcedOrientation {
        NONE, PORTRAIT, LANDSCAPE
    }

    public enum ExpandType {
        UNDEFINED(0), ONE_PART(1), TWO_PART(2);

        private int value;

        ExpandType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan over values(): 2 gives TWO_PART, while 5 or any negative number gives
         * UNDEFINED instead of throwing.
         */
        public static ExpandType parseType(int value) {
            for (ExpandType type : values()) {
                if (type.value == value) return type;
            }
            return UNDEFINED;
        }
    }

    public enum ResizeCloseType {
        UNDEFINED(0), TOP_LEFT(1), TOP_CENTER(2), TOP_RIGHT(3), CENTER(4), BOTTOM_LEFT(5), BOTTOM_CENTER(6), BOTTOM_RIGHT(7);

        private int value;

        ResizeCloseType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Same rule: 3 gives TOP_RIGHT and 8 gives UNDEFINED; 0 also maps to UNDEFINED, since that
         * constant holds 0.
         */
        public static ResizeCloseType parseType(int value) {
            for (ResizeCloseType type : values()) {
                if (type.value == value) return type;
            }
            return UNDEFINED;
        }
    }
}
