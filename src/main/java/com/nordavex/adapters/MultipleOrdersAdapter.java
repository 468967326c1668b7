/*
 * Binds a list of MultipleOrdersData records to list rows, one row per record, inflating
 * child_layout only when no recycled view is passed in. The row-widget fields are reassigned on
 * every getView call, so between calls they hold only the widgets of the row bound last. getCount
 * reports the list size, while getItem and getItemId return null and 0 for every position.
 */
package com.nordavex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordavex.data.MultipleOrdersData;
import com.nordavex.runner.R;

import java.util.ArrayList;

public class MultipleOrdersAdapter extends BaseAdapter{
    Context context;
    /**
     * Holds the caller's list by reference, so later changes to that list are seen by getCount and
     * getView.
     */
    ArrayList<MultipleOrdersData> multipleOrders;
    TextView customers,customerAddress,dbAmount,billingAmount,changeAmount;

    public MultipleOrdersAdapter(Context context, ArrayList<MultipleOrdersData> multipleData){
        this.context = context;
        this.multipleOrders = multipleData;
    }
    @Override
    public int getCount() {
        return multipleOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.child_layout, null);
        }
        // The widgets are looked up again on every call because a recycled convertView may have
        // been bound to a different position before.
        customerAddress = (TextView)convertView.findViewById(R.id.customerAddress);
        dbAmount = (TextView)convertView.findViewById(R.id.dbGet);
        billingAmount = (TextView)convertView.findViewById(R.id.billingAmount);
        changeAmount = (TextView)convertView.findViewById(R.id.changeFromStore);
        customers = (TextView)convertView.findViewById(R.id.storeName);
        // Rows are labelled by their 1-based position, so position 0 shows "Customer 1".
        customers.setText("Customer "+(position+1));
        customerAddress.setText(multipleOrders.get(position).getDestination_address()+", "+multipleOrders.get(position).getDestination_location());
        dbAmount.setText(multipleOrders.get(position).getDeliveryBoy_amount());
        // The billing amount is shown only when cash_to_collect equals "yes" in any letter case,
        // so "YES" also matches; any other value shows "0".
        if(multipleOrders.get(position).getCash_to_collect().equalsIgnoreCase("yes"))
              billingAmount.setText(multipleOrders.get(position).getStore_billing_amount());
        else
            billingAmount.setText("0");
        changeAmount.setText(multipleOrders.get(position).getStore_change_amount());
        return convertView;

    }
}
