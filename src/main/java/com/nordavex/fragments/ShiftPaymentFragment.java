package com.nordavex.fragments;

/** The payments for shifts: the same list as the deliveries payments. */
public class ShiftPaymentFragment extends DeliveriesPaymentFragment {

    public ShiftPaymentFragment() {
        type = "shift";
    }
}
