/*
 * Moves the order history forward by one day unless the shown day is already today. Today is found
 * by formatting the current time with the fragment's own format, so the check is a plain string
 * comparison.
 */
package com.nordavex.fragments;

import android.view.View;
import android.widget.Toast;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

class OrderAndShiftHistoryFragmentNextDayListener
    implements android.view.View.OnClickListener {
    final OrderAndShiftHistoryFragment orderAndShiftHistoryFragment;

	OrderAndShiftHistoryFragmentNextDayListener(OrderAndShiftHistoryFragment orderAndShiftHistoryFragment) {
        this.orderAndShiftHistoryFragment = orderAndShiftHistoryFragment;
    }

    @Override
    public void onClick(View v) {
        int numDay = 1;
        String dte = orderAndShiftHistoryFragment.dateFormat.format(new Date());
        // Equal strings mean the shown day is today, so the click only shows a toast.
        if(dte.equals(orderAndShiftHistoryFragment.currentUserDate))
        {
            Toast.makeText(orderAndShiftHistoryFragment.getActivity(), "Please don't try to go into future!!", Toast.LENGTH_SHORT).show();
            return;
        } else
        {
            Calendar c2 = Calendar.getInstance();
            try
            {
                c2.setTime(orderAndShiftHistoryFragment.dateFormat.parse(orderAndShiftHistoryFragment.currentUserDate));
            }
            catch(ParseException e)
            {
                e.printStackTrace();
            }
            // Calendar.add rolls over month and year ends, so the 31st of December becomes the 1st
            // of January of the next year.
            c2.add(Calendar.DAY_OF_YEAR, numDay);
            orderAndShiftHistoryFragment.nextDate = orderAndShiftHistoryFragment.dateFormat.format(c2.getTime());
            // currentUserDate changes before the fetch so the next click starts from the new day.
            orderAndShiftHistoryFragment.currentUserDate = orderAndShiftHistoryFragment.nextDate;
            orderAndShiftHistoryFragment.fetchOrderHistoryMethod(orderAndShiftHistoryFragment.currentUserDate);
            return;
        }
    }
}
