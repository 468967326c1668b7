/*
 * Refetches the rate card image on each reload click, each time with its own progress dialog and
 * connection.
 */
package com.nordavex.fragments;

import android.view.View;

class RateCardReloadListener implements View.OnClickListener {
    final RateCard rateCard;

	RateCardReloadListener(RateCard rateCard) {
        this.rateCard = rateCard;
    }

    @Override
    public void onClick(View v) {
       rateCard.fetchImage();
    }
}
