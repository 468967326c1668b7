/*
 * Binds a list of WeeklyEarningModel rows to a five-column row layout showing date, orders, bonus,
 * earning and total. getCount follows the list size, and getView fills each row. Pending rows are
 * drawn blue and the rest black. A total containing a minus sign is always shown red in
 * parentheses, whatever the row's state. The five TextView fields are shared by every getView call
 * and point at whichever row was bound last.
 */
package com.nordavex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordavex.data.WeeklyEarningModel;
import com.nordavex.runner.R;

import java.util.ArrayList;

public class WeeklyEarningListAdapter extends BaseAdapter {

    ArrayList<WeeklyEarningModel> arrayList;
    Context context;
    /**
     * These hold no per-row state: each getView call overwrites them before use, so reading them
     * later gives the most recently bound row's views.
     */
    TextView dateList,ordersList,bonusList,earningList,totalList;
    
    public WeeklyEarningListAdapter(ArrayList<WeeklyEarningModel> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null for every position, so a caller such as an item-click handler gets
        // no model from here and must index the list itself.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view=convertView;
        // Recycled rows skip inflation. A new row is inflated with a null parent, so the layout
        // root's own layout params are not applied.
        if(view==null){
            LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view= layoutInflater.inflate(R.layout.weekly_list_earning_adpter,null);
        }
        // No view holder is kept, so the five lookups repeat on every bind, recycled views
        // included.
        dateList=(TextView)view.findViewById(R.id.dateList);
        ordersList=(TextView)view.findViewById(R.id.orderList);
        bonusList=(TextView)view.findViewById(R.id.bonusList);
        earningList=(TextView)view.findViewById(R.id.earningList);
        totalList=(TextView)view.findViewById(R.id.totalList);

        // The pending flag picks the base color for all five columns: #FF1E9FF5 when pending,
        // #000000 otherwise.
        if(arrayList.get(position).isPending()){
            dateList.setTextColor(Color.parseColor("#FF1E9FF5"));
            dateList.setText(arrayList.get(position).getDate());

            ordersList.setTextColor(Color.parseColor("#FF1E9FF5"));
            ordersList.setText( arrayList.get(position).getOrders());

            bonusList.setTextColor(Color.parseColor("#FF1E9FF5"));
            // The rupee sign (U+20B9) is prefixed to the raw bonus text, with no number
            // formatting.
            bonusList.setText( "\u20B9"+arrayList.get(position).getBonus());

            earningList.setTextColor(Color.parseColor("#FF1E9FF5"));
            earningList.setText( "\u20B9"+arrayList.get(position).getEarning());

            // Any hyphen marks the total as negative. Its color is set to #e32640 regardless of
            // row color, and every hyphen is stripped, so "-250" becomes "(₹250)".
            if(arrayList.get(position).getTotal().contains("-")){
                totalList.setTextColor(Color.parseColor("#e32640"));
                totalList.setText( "(\u20B9"+arrayList.get(position).getTotal().replace("-","")+")");
            }
            else{
                totalList.setTextColor(Color.parseColor("#FF1E9FF5"));
                totalList.setText( "\u20B9"+arrayList.get(position).getTotal());
            }


        }
        else{
            dateList.setTextColor(Color.parseColor("#000000"));
            dateList.setText(arrayList.get(position).getDate());

            ordersList.setTextColor(Color.parseColor("#000000"));
            ordersList.setText( arrayList.get(position).getOrders());

            bonusList.setTextColor(Color.parseColor("#000000"));
            bonusList.setText( "\u20B9"+arrayList.get(position).getBonus());

            earningList.setTextColor(Color.parseColor("#000000"));
            earningList.setText( "\u20B9"+arrayList.get(position).getEarning());

            // Same negative-total rule as in the pending branch, so a negative total looks the
            // same whether or not the row is pending.
            if(arrayList.get(position).getTotal().contains("-")){
                totalList.setTextColor(Color.parseColor("#e32640"));
                totalList.setText("(\u20B9"+arrayList.get(position).getTotal().replace("-","")+")");
            }
            else{
                totalList.setTextColor(Color.parseColor("#000000"));
                totalList.setText("\u20B9"+arrayList.get(position).getTotal());
            }


        }

        return view;
    }
}
