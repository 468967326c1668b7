/*
 * Supplies the pages of an earnings pager. Position 0 builds a fresh SingleDayEarning fragment and
 * every other position a fresh WeeklyEarning fragment. Titles come from the array handed in, and
 * the page count is the number given at construction.
 */
package com.nordavex.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nordavex.fragments.SingleDayEarning;
import com.nordavex.fragments.WeeklyEarning;

public class ViewPagerAdaperEarnings extends FragmentStatePagerAdapter {


    CharSequence Titles[];
    /**
     * getCount returns this value without checking it against Titles, so Titles must hold at least
     * this many entries or getPageTitle throws ArrayIndexOutOfBoundsException.
     */
    int NumbOfTabs;


    public ViewPagerAdaperEarnings(FragmentManager fm,CharSequence mTitles[], int mNumbOfTabsumb) {
        super(fm);

        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabsumb;

    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment=null;

        // Only position 0 is special: with three tabs, positions 1 and 2 both get a WeeklyEarning.
        if(position == 0) {
            SingleDayEarning tab1 = new SingleDayEarning();
            fragment=tab1;


        }
        else
        {
            WeeklyEarning tab2 = new WeeklyEarning();
            fragment=tab2;
        }

        return fragment;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
