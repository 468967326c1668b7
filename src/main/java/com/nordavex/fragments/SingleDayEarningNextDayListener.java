/*
 * Advances the single day earnings by one day while the earning slip's first tab is selected, and
 * shows a toast instead once the shown day is today. Any exception from parsing or fetching is
 * only logged.
 */
package com.nordavex.fragments;

import android.view.View;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

class SingleDayEarningNextDayListener
    implements android.view.View.OnClickListener {
    final SingleDayEarning singleDayEarning;

	SingleDayEarningNextDayListener(SingleDayEarning singleDayEarning) {
        this.singleDayEarning = singleDayEarning;
    }

    @Override
    public void onClick(View v) {
        // Position 0 is the "Single Day" tab, by the order of titles given to the pager; other
        // positions ignore the click.
        if(EarningSlip.fragmentPosition == 0)
        {
            try
            {
                int numDay = 1;
                String dte = singleDayEarning.postFormater.format(new Date());
                if(dte.equals(singleDayEarning.newDateStr))
                {
                    Toast.makeText(singleDayEarning.getActivity(), "Please don't try to go into future!!", Toast.LENGTH_SHORT).show();
                } else
                {   
                    Calendar c2 = Calendar.getInstance();
                    c2.setTime(singleDayEarning.postFormater.parse(singleDayEarning.newDateStr));
                    // Adding one day rolls over month ends, so the last day of a month becomes the
                    // 1st of the next.
                    c2.add(Calendar.DAY_OF_YEAR, numDay);
                    singleDayEarning.nextDate = singleDayEarning.postFormater.format(c2.getTime());
                    singleDayEarning.newDateStr = singleDayEarning.nextDate;
                    singleDayEarning.singleDayHistory(singleDayEarning.newDateStr);
                    return;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        } else
        {
            return;
        }
    }
}
