/*
 * Toggles a tapped unpaid shift row. It looks up that row's separator, parent, child and arrow
 * views, stores them in the fragment, then expands the child if it is GONE and collapses it
 * otherwise.
 */
package com.nordavex.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordavex.runner.R;

class UnpaidDeliveryFragmentShiftItemListener
    implements android.widget.AdapterView.OnItemClickListener {
    final UnpaidDeliveryFragment unpaidDeliveryFragment;

	UnpaidDeliveryFragmentShiftItemListener(UnpaidDeliveryFragment unpaidDeliveryFragment) {
        this.unpaidDeliveryFragment = unpaidDeliveryFragment; 
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {	 
      unpaidDeliveryFragment.separator = (TextView) view.findViewById(R.id.separator);
      unpaidDeliveryFragment.parentLayout = (RelativeLayout) view.findViewById(R.id.parent);
   	  unpaidDeliveryFragment.childLayout = (RelativeLayout) view.findViewById(R.id.child);
   	  unpaidDeliveryFragment.imgUpDown = (ImageView) view.findViewById(R.id.imageView);
   	  // Only GONE counts as closed; a child that is visible or INVISIBLE is collapsed.
   	  if(unpaidDeliveryFragment.childLayout.getVisibility() == View.GONE) 	    {	 
       		unpaidDeliveryFragment.expand();	 
   	  }  
   	  else {  
   	   	unpaidDeliveryFragment.collapse(); 
   	  }
    }  
}
