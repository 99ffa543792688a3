package com.elbeto.sdk.util;

/**
 * The code hides some of its strings (a file name, JSON keys, package names). No key for them is
 * held here: decode hands its argument back as it is.
 */
public class StringLookup {

    /**
     * Whatever is passed comes straight back, null included.
     */
    public static String decode(String text) {
        return text;
    }
}
