/*
 * Shows a rate card image fetched from the server, first on view creation and again whenever the
 * reload button is tapped. fetchImage sends a RunnerQuery; on the answer it reads the "image"
 * string as Base64, decodes the bytes into a bitmap and puts it in the ImageView.
 */
package com.nordavex.fragments;

import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordavex.runner.R;

import org.json.JSONObject;

public class RateCard extends Fragment {

    ImageView rateCardImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rate_card, container, false);
        rateCardImage = (ImageView) view.findViewById(R.id.rateCardImage);
        view.findViewById(R.id.reloadRateCard).setOnClickListener(new RateCardReloadListener(this));
        fetchImage();
        return view;
    }

    void fetchImage() {
        new RunnerQuery(getActivity(), ProgressDialog.show(getActivity(), null, "Fetching rate card...")) {
            @Override
            void onAnswer(String result) throws Exception {
                byte[] image = Base64.decode(new JSONObject(result).getString("image"), Base64.DEFAULT);
                // If the bytes are not a decodable image, BitmapFactory returns null and the view
                // is cleared rather than an exception being thrown.
                rateCardImage.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
            }
        }.call("runnerRateCardMethod");
    }
}
