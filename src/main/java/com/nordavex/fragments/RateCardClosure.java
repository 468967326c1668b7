package com.nordavex.fragments;

import android.view.View;

class RateCardClosure implements View.OnClickListener {
    final RateCard rateCard;

	RateCardClosure(RateCard rateCard) {
        this.rateCard = rateCard;
    }

    @Override
    public void onClick(View v) {
       rateCard.fetchImage();
    }
}
