/*
 * Moves the weekly earnings forward one week until the shown week ends on firstEnd, the newest
 * week, where a toast is shown instead. The new range is derived from the current weekEnd using
 * the fragment's shared Calendar and the format passed in, then a fresh progress dialog is shown
 * and the week is fetched.
 */
package com.nordavex.fragments;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class WeeklyEarningNextWeekListener
    implements android.view.View.OnClickListener {
	final WeeklyEarning weeklyEarning;
    final SimpleDateFormat postFormater;
	
	WeeklyEarningNextWeekListener(WeeklyEarning weeklyEarning, SimpleDateFormat simpledateformat) {
	    this.weeklyEarning = weeklyEarning;
	    postFormater = simpledateformat;
	}

    @Override
    public void onClick(View view) {
        // Both strings come from the same format, so equal means the newest week is already shown.
        if(weeklyEarning.weekEnd.equalsIgnoreCase(weeklyEarning.firstEnd))
        {
            Toast.makeText(weeklyEarning.getActivity(), "No history available for further dates!", Toast.LENGTH_SHORT).show();
        } else
        {
        	Date dt1 = null;
            try
            {
                dt1 = postFormater.parse(weeklyEarning.weekEnd);
            }
            catch(ParseException e)
            {
                e.printStackTrace();
            }
            weeklyEarning.c.setTime(dt1);
            // The next week starts the day after the current end and ends six days later, so an
            // end on the 14th gives the 15th to the 21st.
            weeklyEarning.c.add(Calendar.DAY_OF_YEAR, 1);
            weeklyEarning.weekStart = postFormater.format(weeklyEarning.c.getTime());
            weeklyEarning.c.add(Calendar.DAY_OF_YEAR, 6);
            weeklyEarning.weekEnd = postFormater.format(weeklyEarning.c.getTime());
            try
            {
            weeklyEarning.progressDialog = new ProgressDialog(weeklyEarning.getActivity());
            weeklyEarning.progressDialog.setMessage("Fetching details...");
            weeklyEarning.progressDialog.show();
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
            weeklyEarning.earningSlipMethod(weeklyEarning.weekStart, weeklyEarning.weekEnd);
        }
    }
}
