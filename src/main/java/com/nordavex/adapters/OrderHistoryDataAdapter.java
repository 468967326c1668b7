/*
 * Binds each OrderHistoryData to one row of the orderlist_adapter layout for a list view,
 * inflating a row only when no recycled view is given. Each bind reads the default shared
 * preferences to decide whether the total earning is shown. It then colours the order id by state
 * and converts the 24-hour order time to a 12-hour form with an AM/PM suffix. It also splits the
 * signed shift minutes into hours and minutes under a green "TIME ADDED" or red "TIME LOST" label.
 */
package com.nordavex.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordavex.data.OrderHistoryData;
import com.nordavex.runner.R;

import java.util.ArrayList;

public class OrderHistoryDataAdapter extends BaseAdapter{
    Context context;
    ArrayList<OrderHistoryData> orderHistoryList ;
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    public OrderHistoryDataAdapter(Context context, ArrayList<OrderHistoryData> orderHistoryList){
        this.context = context;
        this.orderHistoryList = orderHistoryList;
    }
    @Override
    public int getCount() {
        return orderHistoryList.size();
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
            convertView = vi.inflate(R.layout.orderlist_adapter, null);
        }
        TextView tvDeliveryId = (TextView)convertView.findViewById(R.id.deliveryId);
        TextView tvDeliveryAddress = (TextView)convertView.findViewById(R.id.deliveryAddress);
        TextView tvTimeOfOrder = (TextView)convertView.findViewById(R.id.timeOfOrder);
        TextView tvDistance = (TextView)convertView.findViewById(R.id.distance);
        TextView tvTotalEarning = (TextView)convertView.findViewById(R.id.totalEarning);
        TextView tvTotalTimeBonusText = (TextView)convertView.findViewById(R.id.timeBonusText);
        TextView tvTotalTimeBonusValue = (TextView)convertView.findViewById(R.id.timeBonusValue);
        // The preferences are read again on every bind. When "courier_partners" is "1", the total
        // earning is hidden with INVISIBLE, which keeps its space in the row; any other value, or
        // a missing key, shows it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPref.edit();
        if(sharedPref!=null&&sharedPref.getString("courier_partners","").equalsIgnoreCase("1")){
            tvTotalEarning.setVisibility(View.INVISIBLE);
        } else{
            tvTotalEarning.setVisibility(View.VISIBLE);
        }
        // Pending orders get the pending colour on the id and have the address removed with GONE.
        // The else branch restores both, which a recycled row needs.
        if(orderHistoryList.get(position).getPending()){
            tvDeliveryId.setTextColor(context.getResources().getColor(R.color.pending_orders));
            tvDeliveryAddress.setVisibility(View.GONE);
        } else {
            tvDeliveryId.setTextColor(Color.BLACK);
            tvDeliveryAddress.setVisibility(View.VISIBLE);
        }
        // The hour comes from the text before the first ":". From noon on, hours above 12 lose 12
        // and are zero-padded, so "14:30" gives "02:30PM" and "12:05" stays "12:05PM". Earlier
        // times keep their text unchanged, so "09:15" gives "09:15AM" and "00:40" gives "00:40AM".
        int hours = Integer.valueOf(orderHistoryList.get(position).getOrderTime().split(":")[0]);
        if (hours >= 12) {
            tvTimeOfOrder.setText(String.format("%02d:%s", hours > 12 ? hours - 12 : hours, orderHistoryList.get(position).getOrderTime().split(":", 2)[1])+"PM");
        } else{
            tvTimeOfOrder.setText(orderHistoryList.get(position).getOrderTime()+"AM");}
        tvDeliveryId.setText(orderHistoryList.get(position).getOrderId());
        tvDeliveryAddress.setText(orderHistoryList.get(position).getOrderAddress());
        tvDistance.setText(orderHistoryList.get(position).getTotalDistance()+" kms");
        tvTotalEarning.setText("\u20B9"+orderHistoryList.get(position).getTotalEarning());
        // The sign is tested on the value parsed as a Double, then the minutes are parsed as an
        // int and split, so 135 shows as "2h 15m".
        if(Double.valueOf(orderHistoryList.get(position).getOrderShiftTime())>=0){
            int totalTime = Integer.valueOf(orderHistoryList.get(position).getOrderShiftTime());
            int hour = totalTime/60;
            int mins = totalTime%60;
            String totalEta = hour+"h "+mins+"m";
            tvTotalTimeBonusValue.setTextColor(context.getResources().getColor(R.color.time_gained));

            tvTotalTimeBonusValue.setText(totalEta);
            tvTotalTimeBonusText.setBackgroundResource(R.drawable.edit_drawable_green);
            tvTotalTimeBonusText.setText("TIME ADDED");
        } else {
            int totalTime = Integer.valueOf(orderHistoryList.get(position).getOrderShiftTime());
            // Java division and remainder keep the sign of a negative value, so both parts are
            // negated: -75 gives -1 and -15, which show as "1h 15m".
            int hour = (totalTime/60)*-1;
            int mins = (totalTime%60)*-1;
            String totalEta = hour+"h "+mins+"m";
            tvTotalTimeBonusValue.setText(totalEta);
            tvTotalTimeBonusValue.setTextColor(context.getResources().getColor(R.color.time_lost));
            tvTotalTimeBonusText.setBackgroundResource(R.drawable.edit_drawable_red);
            tvTotalTimeBonusText.setText("TIME LOST");}
        // This runs after the pending colour is set, so the cancelled colour wins over pending. A
        // pending order that is not cancelled keeps its pending colour, because only non-pending
        // orders go back to black.
        if(orderHistoryList.get(position).getCancelled()){
            tvDeliveryId.setTextColor(context.getResources().getColor(R.color.cancelled_order));
        }       else if(!orderHistoryList.get(position).getPending()) {
            tvDeliveryId.setTextColor(Color.BLACK);
        }
        return convertView;
    }
}
