/*
 * Describes an earnings period by its earning, day, date, timestamps and hours, all as text, plus
 * a numeric etaShift. It can also hold a list of further ShiftData, so one entry can group others.
 */
package com.nordavex.data;

import java.util.ArrayList;

public class ShiftData {

    private String earning;
    private String day;
    private String date;
    private String timeStamps;
    private String hours;
    /**
     * Null until setArrayList is called. The getter and setter pass the same list reference, so
     * changes made through one are seen by the other.
     */
    private ArrayList<ShiftData> arrayList;
    /**
     * A primitive that defaults to 0.0, so an unset value cannot be told apart from a real zero.
     */
    private double etaShift;

    public double getEtaShift() {
        return etaShift;
    }

    public void setEtaShift(double etaShift) {
        this.etaShift = etaShift;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getTimeStamps() {
        return timeStamps;
    }

    public void setTimeStamps(String timeStamps) {
        this.timeStamps = timeStamps;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getEarning() {
        return earning;
    }

    public void setEarning(String earning) {
        this.earning = earning;
    }

    public ArrayList<ShiftData> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<ShiftData> arrayList) {
        this.arrayList = arrayList;
    }
}
