/*
 * Plain mutable holder for one history entry's details: order id, delivery type, amount earned,
 * distance covered, order time, customer address and child count. All of them are strings with
 * matching getters and setters.
 */
package com.nordavex.data;

/**
 * Every field is null until its setter is called. No setter validates its input.
 */
public class DetailOfHistory {
    String order_Id;
    String typeOFDelivery;
    String amountEarned;
    String distanceCovered;
    String timeOfOrder;
    String addressOfCustomer;
    /**
     * Kept as text like the rest, so any numeric use needs parsing by the caller.
     */
    String numOfChild;


    public String getOrder_Id() {
        return order_Id;
    }

    public void setOrder_Id(String order_Id) {
        this.order_Id = order_Id;
    }

    public String getTypeOFDelivery() {
        return typeOFDelivery;
    }

    public void setTypeOFDelivery(String typeOFDelivery) {
        this.typeOFDelivery = typeOFDelivery;
    }

    public String getAmountEarned() {
        return amountEarned;
    }

    public void setAmountEarned(String amountEarned) {
        this.amountEarned = amountEarned;
    }

    public String getDistanceCovered() {
        return distanceCovered;
    }

    public void setDistanceCovered(String distanceCovered) {
        this.distanceCovered = distanceCovered;
    }

    public String getTimeOfOrder() {
        return timeOfOrder;
    }

    public void setTimeOfOrder(String timeOfOrder) {
        this.timeOfOrder = timeOfOrder;
    }

    public String getAddressOfCustomer() {
        return addressOfCustomer;
    }

    public void setAddressOfCustomer(String addressOfCustomer) {
        this.addressOfCustomer = addressOfCustomer;
    }

    public String getNumOfChild() {
        return numOfChild;
    }

    public void setNumOfChild(String numOfChild) {
        this.numOfChild = numOfChild;
    }


}
