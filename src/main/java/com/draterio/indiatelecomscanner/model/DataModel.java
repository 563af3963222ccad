/*
 * Immutable value holder: the three strings are set once in the constructor and only read back
 * through getters, which HistoryAdapter uses to fill a row.
 */
package com.draterio.indiatelecomscanner.model;

/**
 * One entry of the history list: the distributor's name, the date and the time.
 */
public class DataModel {
    private final String name;
    private final String date;
    private final String time;

    public DataModel(String name, String date, String time) {
        this.name = name;
        this.date = date;
        this.time = time;
    }

    public String getName() {
        return this.name;
    }

    public String getDate() {
        return this.date;
    }

    public String getTime() {
        return this.time;
    }
}
