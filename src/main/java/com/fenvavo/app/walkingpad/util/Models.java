/*
 * Groups small public holder types: four empty marker classes and three mutable wrappers whose
 * public fields are set by their constructors and can be changed in place afterwards.
 */
package com.fenvavo.app.walkingpad.util;

public class Models {

    public static class Marker {
    }

    public static class Flags {

    }

    public static class ConfigInfo {

    }

    public static class SessionInfo {

    }

    public static class IntValue {
        public int value;

        public IntValue(int value) {
            this.value = value;
        }
    }

    public static class CountValue {
        public int value;

        public CountValue(int value) {

            this.value = value;
        }
    }

    /**
     * Pairs an int with an on/off flag, and both fields stay writable after construction.
     */
    public static class TimedValue {
        public int value;
        public boolean enabled;

        public TimedValue(int value, boolean enabled) {
            this.value = value;
            this.enabled = enabled;
        }
    }
}
