package com.nordavex.data;

/**
 * Holds one row of weekly earnings: a pending flag plus date, orders, bonus, earning and total.
 * All values are fixed at construction and only exposed through getters.
 */
public class WeeklyEarningModel {

    private boolean isPending;
    private String date;
    /**
     * Counts and amounts are kept as text, so any arithmetic on them needs parsing by the caller
     * first.
     */
    private String orders;
    private String bonus;
    private String earning;
    private String total;

    public WeeklyEarningModel(boolean isPending, String date, String orders, String bonus, String earning, String total) {
        this.isPending = isPending;
        this.date = date;
        this.orders = orders;
        this.bonus = bonus;
        this.earning = earning;
        this.total = total;
    }

    public boolean isPending() {
        return isPending;
    }

    public String getDate() {
        return date;
    }

    public String getOrders() {
        return orders;
    }

    public String getBonus() {
        return bonus;
    }

    public String getEarning() {
        return earning;
    }

    public String getTotal() {
        return total;
    }
}
