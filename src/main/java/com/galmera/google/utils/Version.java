/*
 * Holds this component's version string as a constant.
 */
package com.galmera.google.utils;

public class Version {
    public final static String VERSION = "6.7.3.231121";
}
