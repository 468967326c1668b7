/*
 * Gives the earning slip tab strip the same constant indicator color for every tab position.
 */
package com.nordavex.fragments;

import com.nordavex.runner.SlidingTabLayout;

class EarningSlipTabColorizer implements SlidingTabLayout.TabColorizer {
    final EarningSlip earningSlip;

    EarningSlipTabColorizer(EarningSlip earningSlip) {
        this.earningSlip = earningSlip;
    }

    @Override
    public int getIndicatorColor(int position) {
        return 0xffe1e1e1;

    }
}
