package com.nordavex.runner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nordavex.fragments.PaidDeliveryFragment;
import com.nordavex.fragments.UnpaidDeliveryFragment;

/**
 * Adapter for the two delivery tabs: paid delivery and unpaid delivery.
 */

public class ViewPagerAdapter extends FragmentStatePagerAdapter {


    CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
    int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created

    // Build a Constructor and assign the passed Values to appropriate values in the class
    public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabsumb) {
        super(fm);

        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabsumb;

    }

    //This method return the fragment for the every position in the View Pager
    @Override
    public Fragment getItem(int position) {

        if (position == 0) {
            // When the pager slides to first position the paid deliveries fragment needs to be shown.

            PaidDeliveryFragment paid = new PaidDeliveryFragment();
            return paid;
        } else {
            // When the user will slide the screen to unpaid deliveries
            // then this unpaidDeliveryFragment fragment will be shown.
            UnpaidDeliveryFragment tab2 = new UnpaidDeliveryFragment();
            return tab2;
        }

    }


    // This method return the titles for the Tabs in the Tab Strip

    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    // This method return the Number of tabs tha corresponding to Tabs Array.

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
