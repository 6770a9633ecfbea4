/*
 * Holds one row's four strings: the constructor stores them and the getters return them unchanged.
 * Nothing is checked, so null values pass through as they are.
 */
package com.galrenex.jiotune.setcallertune;

/**
 * One row of the "songs" table as SongStore.insertSong writes it.
 */
public class SongRecord {

    private String name;
    private String category;
    private String favourite;
    private String showName;

    public SongRecord(String name, String category, String favourite, String showName) {
        this.name = name;
        this.category = category;
        this.favourite = favourite;
        this.showName = showName;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getFavourite() {
        return favourite;
    }

    public String getShowName() {
        return showName;
    }
}
