/*
 * Lists the runner's unpaid shifts, and a tapped row expands or collapses a detail area with a
 * height animation. On view creation a RunnerQuery fetches the shifts, and each JSON object
 * becomes a ShiftData row in an UnpaidDelivery adapter. The item click listener stores the tapped
 * row's views in the separator, parentLayout, childLayout and imgUpDown fields, then calls expand
 * or collapse. Those fields therefore refer to the last tapped row and must be set before either
 * method runs.
 */
package com.nordavex.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordavex.adapters.UnpaidDelivery;
import com.nordavex.data.ShiftData;
import com.nordavex.runner.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class UnpaidDeliveryFragment extends Fragment {

    TextView separator;
    RelativeLayout parentLayout, childLayout;
    ImageView imgUpDown;
    ListView unpaidList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unpaid_delivery, container, false);
        unpaidList = (ListView) view.findViewById(R.id.unpaidList);
        unpaidList.setOnItemClickListener(new UnpaidDeliveryFragmentShiftItemListener(this));
        new RunnerQuery(getActivity(), ProgressDialog.show(getActivity(), null, "Fetching details...")) {
            @Override
            void onAnswer(String result) throws Exception {
                JSONArray shifts = new JSONArray(result);
                ArrayList<ShiftData> shiftDataArrayList = new ArrayList<>();
                for (int i = 0; i < shifts.length(); i++) {
                    JSONObject o = shifts.getJSONObject(i);
                    ShiftData data = new ShiftData();
                    data.setDate(o.getString("date"));
                    data.setEarning(o.getString("earning"));
                    data.setHours(o.getString("hours"));
                    data.setTimeStamps(o.getString("time_stamps"));
                    data.setEtaShift(o.getDouble("eta_shift"));
                    shiftDataArrayList.add(data);
                }
                unpaidList.setAdapter(new UnpaidDelivery(activity, shiftDataArrayList));
            }
        }.call("runnerUnpaidShiftsMethod");
        return view;
    }

    void expand() {
        separator.setVisibility(View.VISIBLE);
        imgUpDown.setRotation(180);
        childLayout.setVisibility(View.VISIBLE);
        // Measured at the parent's exact width with unbounded height, so the measured height is
        // the full height the child needs once shown.
        childLayout.measure(View.MeasureSpec.makeMeasureSpec(parentLayout.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Animates from 0 up to that measured height, growing the child as the row opens.
        slideAnimator(0, childLayout.getMeasuredHeight()).start();
    }

    void collapse() {
        separator.setVisibility(View.GONE);
        imgUpDown.setRotation(0);
        // Kept in a final local so the end listener still hides this row's child even if the field
        // later points at another row.
        final RelativeLayout child = childLayout;
        // Starts from the child's current laid-out height, so the collapse shrinks from whatever
        // size it has reached.
        ValueAnimator animator = slideAnimator(child.getHeight(), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden only at the end so the shrinking stays visible; GONE is also what the
                // listener tests to choose expand next time.
                child.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    ValueAnimator slideAnimator(int start, int end) {
        final RelativeLayout child = childLayout;
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                // Each frame writes the animated value into the layout height and reapplies the
                // params so the child lays out at that height.
                layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                child.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }
}
