/*
 * Holds one payment row as four strings: amount paid, date, mode and description. They are set
 * once in the constructor and only read through getters afterwards.
 */
package com.nordavex.data;

public class PaymentDeliveries {

    private String amountPaid;
    private String date;
    private String mode;
    private String desc;

    public PaymentDeliveries(String amountPaid, String date, String mode, String desc) {
        this.amountPaid = amountPaid;
        this.date = date;
        this.mode = mode;
        this.desc = desc;
    }

    public String getAmountPaid() {
        return amountPaid;
    }

    public String getDate() {
        return date;
    }

    public String getMode() {
        return mode;
    }

    public String getDesc() {
        return desc;
    }
}
