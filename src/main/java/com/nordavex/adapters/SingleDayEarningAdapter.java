/*
 * Binds a list of SingleDayEarning records to list rows that show the delivery id and the base,
 * mileage and total amounts, each amount prefixed with the rupee sign. getView chooses one text
 * colour for all four fields from the record's status. A pending record gets one colour, a
 * rejected non-pending record gets another, and any other record gets a third. A cancelled record
 * then has its colour replaced by the cancelled_order resource colour, whichever branch ran first.
 * The four TextView fields are shared and reassigned on each call.
 */
package com.nordavex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordavex.data.SingleDayEarning;
import com.nordavex.runner.R;

import java.util.ArrayList;

public class SingleDayEarningAdapter extends BaseAdapter{
    ArrayList<SingleDayEarning> arrayList;
    Context context;
    /**
     * These fields are reassigned on every getView call, so they refer only to the widgets of the
     * row bound most recently.
     */
    TextView deliveryId,base,mileage,total;
    public SingleDayEarningAdapter(ArrayList<SingleDayEarning> arrayList, Context context){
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
            convertView = vi.inflate(R.layout.single_order_list_adapter, null);
        }
        // The widgets are looked up each time because convertView may be a recycled row from
        // another position. Every branch below sets both the colour and the text of all four
        // fields, so no styling from the earlier row carries over.
        deliveryId = (TextView)convertView.findViewById(R.id.deliveryId);
        base = (TextView)convertView.findViewById(R.id.base);
        mileage = (TextView)convertView.findViewById(R.id.mileage);
        total = (TextView)convertView.findViewById(R.id.total);
        // Pending is tested first, and rejected is checked only for non-pending records, so a
        // record that is both pending and rejected gets the pending colour.
        if(!arrayList.get(position).isPending()){

            if(arrayList.get(position).isRejected()){
                deliveryId.setTextColor(Color.parseColor("#e32640"));
                deliveryId.setText(arrayList.get(position).getDeliveryId());
                base.setTextColor(Color.parseColor("#e32640"));
                base.setText("\u20B9"+arrayList.get(position).getBase());
                mileage.setTextColor(Color.parseColor("#e32640"));
                mileage.setText("\u20B9"+arrayList.get(position).getMileage());
                total.setTextColor(Color.parseColor("#e32640"));
                // Only this case wraps the total in parentheses, so a total of 50 shows as
                // "(₹50)".
                total.setText("(\u20B9"+arrayList.get(position).getTotal()+")");
            } else{
                deliveryId.setTextColor(Color.parseColor("#000000"));
                deliveryId.setText(arrayList.get(position).getDeliveryId());
                base.setTextColor(Color.parseColor("#000000"));
                base.setText("\u20B9"+arrayList.get(position).getBase());
                mileage.setTextColor(Color.parseColor("#000000"));
                mileage.setText("\u20B9"+arrayList.get(position).getMileage());
                total.setTextColor(Color.parseColor("#000000"));
                total.setText("\u20B9"+arrayList.get(position).getTotal());
            }


        } else{
            deliveryId.setTextColor(Color.parseColor("#FF1E9FF5"));
            deliveryId.setText(arrayList.get(position).getDeliveryId());
            base.setTextColor(Color.parseColor("#FF1E9FF5"));
            base.setText("\u20B9"+arrayList.get(position).getBase());
            mileage.setTextColor(Color.parseColor("#FF1E9FF5"));
            mileage.setText("\u20B9"+arrayList.get(position).getMileage());
            total.setTextColor(Color.parseColor("#FF1E9FF5"));
            total.setText("\u20B9"+arrayList.get(position).getTotal());
        }
        // This check runs after the status branch, so cancellation takes priority. The texts are
        // rewritten and all four colours are replaced. A cancelled record that was also rejected
        // loses its parentheses, because the total text is reset here without them.
        if(arrayList.get(position).isCancelled()){
            deliveryId.setTextColor(context.getResources().getColor(R.color.cancelled_order));
            deliveryId.setText(arrayList.get(position).getDeliveryId());
            base.setTextColor(context.getResources().getColor(R.color.cancelled_order));
            base.setText("\u20B9"+arrayList.get(position).getBase());
            mileage.setTextColor(context.getResources().getColor(R.color.cancelled_order));
            mileage.setText("\u20B9"+arrayList.get(position).getMileage());
            total.setTextColor(context.getResources().getColor(R.color.cancelled_order));
            total.setText("\u20B9"+arrayList.get(position).getTotal());
        }
        return convertView;

    }
}
