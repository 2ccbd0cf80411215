/*
 * Decodes a control activity's type into five independent yes/no flags, each a nested enum whose
 * constants pair a raw code with a readable description. Raw codes become constants through each
 * enum's getByValue, and the constants fill ControlType through the all-args constructor or the
 * Lombok setters. Each lookup accepts only 0x00 and 0x01 and throws for anything else, so any
 * other bits must be stripped from a code before the call.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Type of activity performed during control
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ControlType implements Serializable {

    /** Card downloading or non downloading */
    private CardDownloading cardDownloading;

    /** VU downloading or non downloading */
    private VuDownloading vuDownloading;

    /** Printing or non printing */
    private Printing printing;

    /** Display or non display */
    private Display display;

    /** Calibration parameters checked during this
    control activity or not */
    private RoadsideCalibrationChecking roadsideCalibrationChecking;

    /**
     * Flag for whether the vehicle unit was downloaded; lookup compares the stored code, not the
     * ordinal, so reordering constants changes nothing.
     */
    public enum VuDownloading {

        NOT_DOWNLOAD( 0x00, "VU not downloaded during this control activity"),
        DOWNLOAD( 0x01, "VU downloaded during this control activity");

        /**
         * Scans values() in order and returns the first constant whose code equals the argument,
         * e.g. getByValue(1) gives DOWNLOAD and getByValue(0) gives NOT_DOWNLOAD.
         */
        public static VuDownloading getByValue(int value) {
            for (VuDownloading status : VuDownloading.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            // Any other code, such as 2 or -1, ends here with an unchecked exception instead of a
            // null result.
            throw new UnsupportedOperationException("There is no Downloading for value: " + value);
        }

        /**
         * Lombok generates getValue, which getByValue uses for its comparison.
         */
        @Getter
        private int value;
        @Getter
        private String description;

        VuDownloading(int value, String description) {
            this.value = value;
            this.description = description;
        }
    }

    public enum CardDownloading {

        NOT_DOWNLOAD( 0x00, "Card not downloaded during this control activity"),
        DOWNLOAD( 0x01, "Card downloaded during this control activity");

        /**
         * Works like the VuDownloading lookup, and its exception text is identical, so the message
         * alone does not show which flag failed.
         */
        public static CardDownloading getByValue(int value) {
            for (CardDownloading status : CardDownloading.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            throw new UnsupportedOperationException("There is no Downloading for value: " + value);
        }

        @Getter
        private int value;
        @Getter
        private String description;

        CardDownloading(int value, String description) {
            this.value = value;
            this.description = description;
        }
    }

    public enum Printing {

        NOT_PRINT( 0x00, "No Printing done during this control activity"),
        PRINT( 0x01, "Printing done during this control activity");

        /**
         * Returns PRINT for 1 and NOT_PRINT for 0; other codes throw.
         */
        public static Printing getByValue(int value) {
            for (Printing status : Printing.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            throw new UnsupportedOperationException("There is no Printing for value: " + value);
        }

        @Getter
        private int value;
        @Getter
        private String description;

        Printing(int value, String description) {
            this.value = value;
            this.description = description;
        }
    }

    public enum Display {

        NOT_DISPLAY( 0x00, "No Display used during this control activity"),
        DISPLAY( 0x01, "Display used during this control activity");

        /**
         * Same scan as the other lookups; getByValue(0) yields NOT_DISPLAY.
         */
        public static Display getByValue(int value) {
            for (Display status : Display.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            throw new UnsupportedOperationException("There is no Display for value: " + value);
        }

        @Getter
        private int value;
        @Getter
        private String description;

        Display(int value, String description) {
            this.value = value;
            this.description = description;
        }
    }

    public enum RoadsideCalibrationChecking {

        NOT_CHECKED( 0x00, "Calibration parameters not checked during this control activity"),
        CHECKED( 0x01, "Calibration parameters checked during this control activity");

        /**
         * Returns CHECKED for 1 and NOT_CHECKED for 0; a code of 2 throws with this enum's name in
         * the message.
         */
        public static RoadsideCalibrationChecking getByValue(int value) {
            for (RoadsideCalibrationChecking status : RoadsideCalibrationChecking.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            throw new UnsupportedOperationException("There is no RoadsideCalibrationChecking for value: " + value);
        }

        @Getter
        private int value;
        @Getter
        private String description;

        /**
         * Enum constructors are implicitly private, so the two constants are the only instances.
         */
        RoadsideCalibrationChecking(int value, String description) {
            this.value = value;
            this.description = description;
        }
    }
}
