/*
 * Steps the single day earnings back one day, with no lower limit, while the earning slip's first
 * tab is selected; otherwise the click does nothing.
 */
package com.nordavex.fragments;

import android.view.View;

import java.text.ParseException;
import java.util.Calendar;

class SingleDayEarningPrevDayListener
    implements android.view.View.OnClickListener {
    final SingleDayEarning singleDayEarning;

	SingleDayEarningPrevDayListener(SingleDayEarning singleDayEarning) {
        this.singleDayEarning = singleDayEarning;
    }

    @Override
    public void onClick(View v) {
    	  if(EarningSlip.fragmentPosition == 0)
          {
              Calendar c1 = Calendar.getInstance();
              try
              {
                  c1.setTime(singleDayEarning.postFormater.parse(singleDayEarning.newDateStr));
              }
              catch(ParseException e)
              {
                  e.printStackTrace();
              }
              // Subtracting a day crosses month and year starts, so the 1st of January becomes the
              // 31st of December.
              c1.add(Calendar.DAY_OF_YEAR, -1);
              singleDayEarning.prevDate = singleDayEarning.postFormater.format(c1.getTime());
              // newDateStr is updated before the fetch so the next click, in either direction,
              // starts from this day.
              singleDayEarning.newDateStr = singleDayEarning.prevDate;
              singleDayEarning.singleDayHistory(singleDayEarning.newDateStr);
              return;
          } else
          {
              return;
          }
    }
}
