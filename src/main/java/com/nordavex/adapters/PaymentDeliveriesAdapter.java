/*
 * Binds each PaymentDeliveries entry to one row of the payment_deliveries_adapter_layout for a
 * list view, inflating a row only when no recycled view is given. Each bind shows the amount
 * rounded to two places with a rupee sign, plus the date. A description containing "Rejected"
 * turns the row red and shows a reference cut from the description; any other description shows
 * the payment mode. The static round helper does the rounding.
 */
package com.nordavex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordavex.data.PaymentDeliveries;
import com.nordavex.runner.R;

import java.util.ArrayList;

public class PaymentDeliveriesAdapter extends BaseAdapter{
    ArrayList<PaymentDeliveries> arrayList;
    /**
     * Row views are held in fields, and getView reassigns them from the current row before each
     * use.
     */
    TextView amountPaid,date,transactionMode;
    RelativeLayout parentRelative;
    Context context;
    public PaymentDeliveriesAdapter(Context context, ArrayList<PaymentDeliveries> arrayList){
        this.arrayList = arrayList;
        this.context = context;
    }
    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.payment_deliveries_adapter_layout, null);
        }
        parentRelative = (RelativeLayout)convertView.findViewById(R.id.parentRelative);
        amountPaid = (TextView)convertView.findViewById(R.id.amountPaid);
        date = (TextView)convertView.findViewById(R.id.date);
        transactionMode = (TextView)convertView.findViewById(R.id.transactionMode);
        // The test is case-sensitive and is repeated below to choose the label text.
        if(arrayList.get(position).getDesc().contains("Rejected")){
            parentRelative.setBackgroundResource(R.drawable.edit_drawable_red);
            date.setTextColor(Color.parseColor("#ffffff"));
        } else {
            // a recycled row of a rejected payment: back to the layout's look
            parentRelative.setBackgroundResource(0);
            date.setTextColor(transactionMode.getTextColors());
        }
        double amount = round(Double.parseDouble(arrayList.get(position).getAmountPaid()),2);
        amountPaid.setText("\u20B9"+amount);
        date.setText(arrayList.get(position).getDate());
        int length = arrayList.get(position).getDesc().length();
        // The label is "#" plus the ten characters that end one before the last character, so a
        // 30-character description gives characters 19 to 28. The description must be at least 11
        // characters long.
        if(arrayList.get(position).getDesc().contains("Rejected")) {
            transactionMode.setText("#" + arrayList.get(position).getDesc().substring(length - 11, length - 1));
    } else{
            transactionMode.setText("via "+arrayList.get(position).getMode());
        }
        return convertView;
    }
    /**
     * Scales by 10^places, rounds to the nearest long (halves go up), and scales back, so 12.346
     * with 2 places becomes 1234.6, then 1235, then 12.35. A negative places value throws
     * IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
