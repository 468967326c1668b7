/*
 * Binds each HistoryOrderData in the list to one row of the adapter_detailed_history layout for a
 * list view. getView inflates a row only when no recycled view is passed in, then sets every text
 * field from the item at that position. The row count is the list size, and item and id lookups
 * give null and 0, so rows are reached by position alone. The net shift time picks a green "Time
 * Added" or red "Time lost" label, and pending items tint the earnings breakdown.
 */
package com.nordavex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordavex.data.HistoryOrderData;
import com.nordavex.runner.R;

import java.util.ArrayList;

public class DetailedHistoryAdapter extends BaseAdapter{
    ArrayList<HistoryOrderData> arrayList;
    Context context;
    public DetailedHistoryAdapter(Context context, ArrayList<HistoryOrderData> arrayList){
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
            convertView = vi.inflate(R.layout.adapter_detailed_history, null);
        }
        TextView dateRange = (TextView)convertView.findViewById(R.id.dateRange);
        TextView deliveryId = (TextView)convertView.findViewById(R.id.deliveryId);
        TextView addresses = (TextView)convertView.findViewById(R.id.addresses);
        TextView netShiftTime = (TextView)convertView.findViewById(R.id.netShiftTime);
        TextView earning = (TextView)convertView.findViewById(R.id.earning);
        TextView earningDetails = (TextView)convertView.findViewById(R.id.amountDetail);
        TextView distance = (TextView)convertView.findViewById(R.id.distance);
        TextView netShiftTimeLabel = (TextView)convertView.findViewById(R.id.netShiftTimeLabel);
        TextView view = (TextView)convertView.findViewById(R.id.separator);
        // Keeps only the text before the first "@" of the timestamp, so "abc@def" shows as "abc";
        // the timestamp must contain an "@" for this substring call to succeed.
        String date = arrayList.get(position).getTimeStamp();
        int atIndex = date.indexOf("@");
        date = date.substring(0,atIndex);
        dateRange.setText(date);
        // With zero children the plain id and address are shown, and an empty address is shown as
        // "Order Cancelled"; otherwise both get " + n" appended, so id "D1" with 2 children shows
        // "D1 + 2".
        if(arrayList.get(position).getNumberOfChilds().equalsIgnoreCase("0")){
            deliveryId.setText(arrayList.get(position).getDeliveryId());
            if(arrayList.get(position).getAddress().equalsIgnoreCase("")){
                addresses.setText("Order Cancelled");
            } else{
            addresses.setText(arrayList.get(position).getAddress());}
        } else {
            deliveryId.setText(arrayList.get(position).getDeliveryId()+" + "+arrayList.get(position).getNumberOfChilds());
            addresses.setText(arrayList.get(position).getAddress() +" + "+arrayList.get(position).getNumberOfChilds());
        }
        // Zero counts as time added. On the negative side, substring(1) drops the leading minus
        // sign, so -15 shows as "15 mins" under the red label.
        if(arrayList.get(position).getNetShiftTime()>=0){
            netShiftTimeLabel.setBackgroundResource(R.drawable.shift_time_slots_green);
            netShiftTimeLabel.setText("Time Added");
            netShiftTime.setText(arrayList.get(position).getNetShiftTime() +" mins");
        } else {
            netShiftTimeLabel.setBackgroundResource(R.drawable.shift_time_slots_red);
            netShiftTimeLabel.setText("Time lost");
            netShiftTime.setText(String.valueOf(arrayList.get(position).getNetShiftTime()).substring(1) +" mins");
        }
        earning.setText("\u20B9"+arrayList.get(position).getTotalEarning());
        // Both branches set the colour, so a recycled row never keeps the pending colour of an
        // item it showed before.
        if(arrayList.get(position).getPending()){
            earningDetails.setTextColor(convertView.getResources().getColor(R.color.pending_orders));
        } else {
            earningDetails.setTextColor(convertView.getResources().getColor(R.color.text_color));

        }
        earningDetails.setText(arrayList.get(position).getPackageCharge()+" + "+arrayList.get(position).getExtraMileageEarning()+" + "+arrayList.get(position).getDeliveryBoyAmount()+" + "+arrayList.get(position).getEarningCharge());
        // Distance reads extra mileage plus actual mileage, so 2 and 5 show as "(2 + 5)kms".
        distance.setText("("+arrayList.get(position).getExtraMileage()+" + "+arrayList.get(position).getActualMileage()+")kms");
        return convertView;
    }

}
