/*
 * Binds each ShiftData to a row of the adapter_unpaid_deliveries layout and lets a row's child
 * section slide open and shut. getView fills the date, earning, worked time, shift slots and time
 * gained or lost, and hides the child section and separator on every bind. onClick copies the
 * clicked row's views into the shared parentLayout, childLayout and imgUpDown fields. expand or
 * collapse then animates that child's height through slideAnimator. The animation listeners read
 * childLayout from the field each time they run.
 */
package com.nordavex.adapters;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordavex.data.ShiftData;
import com.nordavex.runner.R;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener so this adapter can act as the click handler for its rows.
 */
public class UnpaidDelivery extends BaseAdapter implements View.OnClickListener {
    Context ctx;
    ArrayList<ShiftData> shiftDataArrayList;
    ListView childList;
    ChildAdapter childAdapter;
    ValueAnimator mAnimator;
    RelativeLayout parentLayout,childLayout;
    ImageView imgUpDown;
    public UnpaidDelivery(Context ctx, ArrayList<ShiftData> shiftDataArrayList){
        this.ctx = ctx;
        this.shiftDataArrayList = shiftDataArrayList;
    }
    @Override
    public int getCount() {
        return shiftDataArrayList.size();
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
            LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.adapter_unpaid_deliveries, null);
        }
        TextView dateRange = (TextView)convertView.findViewById(R.id.dateRange);
        TextView earning = (TextView)convertView.findViewById(R.id.earning);
        TextView shiftSlots = (TextView)convertView.findViewById(R.id.shiftSlots);
        TextView separator  = (TextView)convertView.findViewById(R.id.separator);
        TextView hours = (TextView)convertView.findViewById(R.id.hour);
        TextView etaHoursLabel = (TextView)convertView.findViewById(R.id.etaHoursLabel);
        TextView etaHours = (TextView)convertView.findViewById(R.id.etaHours);
        // These writes replace the views onClick last stored in the shared fields.
        imgUpDown = (ImageView)convertView.findViewById(R.id.imageView);
        parentLayout = (RelativeLayout)convertView.findViewById(R.id.parent);
        childLayout = (RelativeLayout)convertView.findViewById(R.id.child);
        // Every bound row starts collapsed, including a recycled row that was left open.
        childLayout.setVisibility(View.GONE);
        separator.setVisibility(View.GONE);
        dateRange.setText(shiftDataArrayList.get(position).getDate());
        earning.setText("\u20B9"+shiftDataArrayList.get(position).getEarning());
        String timeFromServer = shiftDataArrayList.get(position).getHours();
        // The hours value is whole minutes, so "135" shows as "2h 15m". Text that is not an
        // integer prints a stack trace and shows "NaN".
        try {
            int time = Integer.parseInt(timeFromServer);
            int hour = time/60;
            int minutes = time%60;
            hours.setText(hour+"h "+minutes+"m");
        } catch (Exception e) {
            e.printStackTrace();
            hours.setText("NaN");
        }
        String rawShiftSlots = shiftDataArrayList.get(position).getTimeStamps();
        // Comma-separated slots are joined with " |", so "a,b" becomes "a |b". An empty slot list
        // shows "Absent".
        rawShiftSlots = rawShiftSlots.replace(",", " |");
        if (rawShiftSlots.equalsIgnoreCase(""))
            shiftSlots.setText("Absent");
        else
            shiftSlots.setText(rawShiftSlots);
        // Zero counts as time added, and the int cast drops any fraction on that side. On the
        // negative side, substring(1) drops the minus sign.
        if(shiftDataArrayList.get(position).getEtaShift()>=0){
            etaHoursLabel.setText("Time added");
            etaHoursLabel.setBackgroundResource(R.drawable.shift_time_slots_green);
            int etaShift = (int) shiftDataArrayList.get(position).getEtaShift();
            etaHours.setText(etaShift+" mins");
        } else {
            etaHoursLabel.setText("Time lost");
            etaHoursLabel.setBackgroundResource(R.drawable.shift_time_slots_red);
            etaHours.setText(String.valueOf(shiftDataArrayList.get(position).getEtaShift()).substring(1)+" mins");

        }

        return convertView;
    }

    // animation

    private void collapse() {
        imgUpDown.setImageResource(R.drawable.arrow_down);
        // Animates from the current height down to 0. It then sets GONE at the end, so the child
        // stops taking layout space. The layout height is left at 0, which is where expand starts.
        final int finalHeight = childLayout.getHeight();

        ValueAnimator mAnimator = slideAnimator(finalHeight, 0);

        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                //Height=0, but it set visibility to GONE
                childLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimator.start();
    }

    private void expand() {
        //set Visible
        childLayout.setVisibility(View.VISIBLE);

        // Measures the child at the parent's exact width with unbounded height, which gives the
        // full content height to grow to even though the GONE child has no laid-out size.
        childLayout.measure(View.MeasureSpec.makeMeasureSpec(parentLayout.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mAnimator = slideAnimator(0, childLayout.getMeasuredHeight());
        mAnimator.start();
    }

    private ValueAnimator slideAnimator(int start, int end) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        // Each frame writes the animated value as the child's layout height, and setLayoutParams
        // makes the row lay out again at that height.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = childLayout.getLayoutParams();
                layoutParams.height = value;
                childLayout.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    @Override
    public void onClick(View v) {
            // the clicked row's views, not those of the row bound last
            parentLayout = (RelativeLayout)v.findViewById(R.id.parent);
            childLayout = (RelativeLayout)v.findViewById(R.id.child);
            imgUpDown = (ImageView)v.findViewById(R.id.imageView);
            // A GONE child counts as closed, so the click opens it; any other visibility closes
            // it.
            if (childLayout.getVisibility() == View.GONE) {
                expand();
            } else {
                collapse();
            }

    }
}
