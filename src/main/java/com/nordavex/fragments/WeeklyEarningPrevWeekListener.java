/*
 * Moves the weekly earnings view back one week. It parses the current start string, uses the
 * shared calendar to derive the previous seven-day span, and writes both bounds back into
 * WeeklyEarning. It then shows a progress dialog and asks earningSlipMethod to load that span.
 */
package com.nordavex.fragments;

import android.app.ProgressDialog;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class WeeklyEarningPrevWeekListener
    implements android.view.View.OnClickListener {
    final WeeklyEarning weeklyEarning;
    final SimpleDateFormat postFormater;

	WeeklyEarningPrevWeekListener(WeeklyEarning weeklyEarning, SimpleDateFormat simpledateformat) {
        this.weeklyEarning = weeklyEarning;
        postFormater = simpledateformat;
    }

    @Override
    public void onClick(View view) {
    	 Date dt = null;
    	try
         {
             dt = postFormater.parse(weeklyEarning.weekStart);
         }
         catch(ParseException e)
         {
             e.printStackTrace();
         }
         // Both bounds come from the old start. If weekStart is day N, the first step gives
         // weekEnd N-1, and six more days back gives weekStart N-7, so the new week ends just
         // before the old one began.
         weeklyEarning.c.setTime(dt);
         weeklyEarning.c.add(Calendar.DAY_OF_YEAR, -1);
         weeklyEarning.weekEnd = postFormater.format(weeklyEarning.c.getTime());
         weeklyEarning.c.add(Calendar.DAY_OF_YEAR, -6);
         weeklyEarning.weekStart = postFormater.format(weeklyEarning.c.getTime());
        try
        {
        // Failures while building the dialog are only logged, so the fetch below still runs.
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
