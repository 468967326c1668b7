package com.nordavex.runner;

import com.nordavex.model.OrderData;

import java.util.ArrayList;

/**
 * Accepted order without a customer address: the same accept timer and reached swipe as
 * SwipeWhenReachedDetailed, which then leads on to UpdateOrderActivity ("Edit Delivery").
 * Also holds the list of the runner's current orders.
 */
public class SwipeWhenReached extends SwipeWhenReachedDetailed {
    public static ArrayList<OrderData> orderList = new ArrayList<>();
}
