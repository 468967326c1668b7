package com.nordavex.runner;

class DeliveriesHistoryClosure implements SlidingTabLayout.TabColorizer {
    final DeliveriesHistory deliveriesHistory;
    
    DeliveriesHistoryClosure(final DeliveriesHistory deliveriesHistory) {
        this.deliveriesHistory = deliveriesHistory;
    }
    
    @Override
    public int getIndicatorColor(final int position) {
        return -1973791;
    }
}
