/*
 * Static settings, plus the song and type stored before a permission prompt so they can be read
 * after it, shared across screens.
 */
package com.galrenex.jiotune.setcallertune;

public class RingtoneState {

    public static int maxItems = 7;

    public static String folderName = "data";

    public static int defaultCount = 3;

    public static String songFile;

    public static String songTitle;

    public static int ringType;

    public static String pendingUrl;
}
