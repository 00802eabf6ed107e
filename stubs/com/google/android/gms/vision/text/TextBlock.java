/*
 * Stand-in for Google Mobile Vision's TextBlock (play-services-vision, not served here): one
 * paragraph of recognised text, as TextRecognizer.detect returns it.
 */
package com.google.android.gms.vision.text;

public class TextBlock {
    private final String value;

    TextBlock(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
