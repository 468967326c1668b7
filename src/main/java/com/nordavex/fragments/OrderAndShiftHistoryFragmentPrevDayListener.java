/*
 * Moves the order history back one day with no lower limit: it parses currentUserDate, subtracts a
 * day, stores the result in both prevDate and currentUserDate, then refetches.
 */
package com.nordavex.fragments;

import android.view.View;

import java.text.ParseException;
import java.util.Calendar;

class OrderAndShiftHistoryFragmentPrevDayListener
    implements android.view.View.OnClickListener {
    final OrderAndShiftHistoryFragment orderAndShiftHistoryFragment;

	OrderAndShiftHistoryFragmentPrevDayListener(OrderAndShiftHistoryFragment orderAndShiftHistoryFragment) {
        this.orderAndShiftHistoryFragment = orderAndShiftHistoryFragment;
    }

    @Override
    public void onClick(View v) {
    	  Calendar c = Calendar.getInstance();
      	try {
      		c.setTime(orderAndShiftHistoryFragment.dateFormat.parse(orderAndShiftHistoryFragment.currentUserDate));
  		}
          catch(ParseException e) {
              e.printStackTrace();
          }
          // Subtracting crosses month starts through Calendar, so the 1st of March becomes the
          // last day of February.
          c.add(Calendar.DAY_OF_YEAR, -1);
          orderAndShiftHistoryFragment.prevDate = orderAndShiftHistoryFragment.dateFormat.format(c.getTime());
          orderAndShiftHistoryFragment.currentUserDate = orderAndShiftHistoryFragment.prevDate;
    	orderAndShiftHistoryFragment.fetchOrderHistoryMethod(orderAndShiftHistoryFragment.currentUserDate);
      
    }
}
