/*
 * Gives the deliveries history tabs their indicator colour.
 */
package com.nordavex.runner;

class DeliveriesHistoryTabColorizer implements SlidingTabLayout.TabColorizer {
    final DeliveriesHistory deliveriesHistory;
    
    DeliveriesHistoryTabColorizer(final DeliveriesHistory deliveriesHistory) {
        this.deliveriesHistory = deliveriesHistory;
    }
    
    @Override
    public int getIndicatorColor(final int position) {
        // The same fixed colour is returned whatever the position, so every tab's indicator
        // matches.
        return 0xffe1e1e1;
    }
}
