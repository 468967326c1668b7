/*
 * Turns a tap on a paid payment row into a date range request. It picks the row's range and date
 * from the arrays built alongside the list, splits the range into start and end, and asks the
 * fragment to fetch and show those orders.
 */
package com.nordavex.fragments;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class PaidDeliveryFragmentPaymentItemListener
    implements android.widget.AdapterView.OnItemClickListener {
	final PaidDeliveryFragment paidDeliveryFragment;
    final String arrayDateRange[];
    final String arrayStringDateRange[];

	PaidDeliveryFragmentPaymentItemListener(PaidDeliveryFragment paidDeliveryFragment, String []arraydaterange, String[] arraystringdaterange) {
        this.paidDeliveryFragment = paidDeliveryFragment;
        arrayDateRange = arraydaterange;
        arrayStringDateRange = arraystringdaterange;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        String d = arrayDateRange[position];
        paidDeliveryFragment.headingRange = arrayStringDateRange[position]; 
        // range is "start - end": the start stops before the space ahead of the last dash
        int indexOfSeperator = d.lastIndexOf("-");
        String startDate = d.substring(0, indexOfSeperator - 1);
        Log.d("alok","Start date is : " + startDate);
        // Takes everything after the dash, so "A - B" gives " B" with its leading space, which
        // fetchOrdersInDateRange trims.
        String endDate = d.substring(indexOfSeperator + 1, d.length());
        Log.d("alok","End date is : " + endDate);
        PaidDeliveryFragment.orderDataList = paidDeliveryFragment.fetchOrdersInDateRange(startDate, endDate);
    }
}
