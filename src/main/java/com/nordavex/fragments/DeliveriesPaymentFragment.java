/*
 * Shows a payments list when the view is created. It runs a RunnerQuery with a type argument and a
 * progress dialog, parses the JSON array answer into PaymentDeliveries objects, and sets them on
 * the ListView through PaymentDeliveriesAdapter.
 */
package com.nordavex.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nordavex.adapters.PaymentDeliveriesAdapter;
import com.nordavex.data.PaymentDeliveries;
import com.nordavex.runner.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class DeliveriesPaymentFragment extends Fragment {

    /**
     * Passed as the query's type value. ShiftPaymentFragment sets "shift" in its constructor,
     * which runs before onCreateView reads this field.
     */
    String type = "deliveries";
    ListView paymentList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payments, container, false);
        paymentList = (ListView) view.findViewById(R.id.paymentList);
        new RunnerQuery(getActivity(), ProgressDialog.show(getActivity(), null, "Fetching details...")) {
            @Override
            void onAnswer(String result) throws Exception {
                JSONArray payments = new JSONArray(result);
                ArrayList<PaymentDeliveries> arrayList = new ArrayList<>();
                for (int i = 0; i < payments.length(); i++) {
                    JSONObject o = payments.getJSONObject(i);
                    // getString throws if any of the four keys is missing. One incomplete element
                    // then ends onAnswer before the adapter is set, so the list stays empty.
                    arrayList.add(new PaymentDeliveries(o.getString("amount_paid"), o.getString("date"), o.getString("mode"), o.getString("desc")));
                }
                paymentList.setAdapter(new PaymentDeliveriesAdapter(activity, arrayList));
            }
        }.call("runnerPaymentsMethod", "type", type);
        return view;
    }
}
