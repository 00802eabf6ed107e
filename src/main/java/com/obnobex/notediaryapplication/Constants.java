/*
 * Holds four public static String values, each a short literal, for other code to refer to by
 * field name.
 */
package com.obnobex.notediaryapplication;

public class Constants {
    public static String GRID_SELECTED = "grid_selected";
    public static String FINGERPRINT_REQUIRED_AUTH_SHOWN = "fingerprint_required_shown";
    public static String FINGERPRINT_AUTH_SHOWN = "fingerprint_dialog";
    public static String PREFERNECE_SELECTED = "Note";
}
