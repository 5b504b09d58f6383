/*
 * Carries one note's id, content, colour, time and date for a search result row; the constructor
 * sets all five once and only getters follow, so an instance does not change after it is built.
 */
package com.jalvetra.note.adapter;

/**
 * One note as the search list shows it.
 */
public class SearchInfo {

    private int _id;
    private String content;
    private int color;
    private String time;
    private String date;

    public SearchInfo(int _id, String content, int color, String time, String date) {
        this._id = _id;
        this.content = content;
        this.color = color;
        this.time = time;
        this.date = date;
    }

    public int get_id() {
        return _id;
    }

    public String getContent() {
        return content;
    }

    public int getColor() {
        return color;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }
}
