/*
 * Declares a single shared string constant, "meteor", under the name METEOR.
 */
package com.nordavex.data;

public class Constants {
    public final static String METEOR="meteor";
}
