package com.nordavex.runner;

class DeliveryHistoryClosure implements SlidingTabLayout.TabColorizer {
    final DeliveryHistory deliveryHistory;
    
    DeliveryHistoryClosure(final DeliveryHistory deliveryHistory) {
        this.deliveryHistory = deliveryHistory;
    }
    
    @Override
    public int getIndicatorColor(final int position) {
        return -1973791;
    }
}
