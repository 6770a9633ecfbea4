/*
 * Process-wide lists: StartActivity fills names, icons and links in step from the feed, and
 * AppListAdapter reads them by index.
 */
package com.galrenex.jiotune.setcallertune;

import java.util.ArrayList;

public class AppLists {

    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appIcons = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();
    public static ArrayList<String> pendingItems = new ArrayList<>();

}
