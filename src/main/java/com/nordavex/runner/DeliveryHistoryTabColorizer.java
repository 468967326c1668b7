/*
 * Gives the payments tabs their indicator colour.
 */
package com.nordavex.runner;

class DeliveryHistoryTabColorizer implements SlidingTabLayout.TabColorizer {
    final DeliveryHistory deliveryHistory;
    
    DeliveryHistoryTabColorizer(final DeliveryHistory deliveryHistory) {
        this.deliveryHistory = deliveryHistory;
    }
    
    @Override
    public int getIndicatorColor(final int position) {
        // The same fixed colour is returned whatever the position, so every tab's indicator
        // matches.
        return 0xffe1e1e1;
    }
}
