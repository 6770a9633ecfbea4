/*
 * Plain pair of the display title and the raw file name for one list row.
 */
package com.galrenex.jiotune.setcallertune;

public class Song {

    public String title;
    public String fileName;

    public Song(String title, String fileName) {
        this.title = title;
        this.fileName = fileName;
    }
}
