/*
 * Describes one delivery within a multi-order job. It holds the destination's address, phone,
 * location and two coordinate-style values, plus distance, the amounts for the delivery boy and
 * the cash to collect, the store's address, billing and change amounts, the delivery id and the
 * order size. Every value is a string. The fields are package-private, so other classes in this
 * package can read and write them without the accessors.
 */
package com.nordavex.data;

public class MultipleOrdersData {

    String destination_address;
    String destination_phone;
    /**
     * destination_lng and destination_ltd are text, so any numeric use needs parsing first.
     */
    String destination_lng;
    String destination_ltd;
    String distance;
    String destination_location;
    String deliveryBoy_amount;
    /**
     * cash_to_collect has its own accessor pair, separate from the store billing and change
     * amounts below.
     */
    String cash_to_collect;
    /**
     * This name and store_billing_amount match the CHANGE_AMOUNT and BILLING_AMOUNT key strings in
     * ConCashR.
     */
    String store_change_amount;
    String store_billing_amount;
    String store_address;
    /**
     * Matches the value of ConCashR.DELIVERY_ID, "delivery_id".
     */
    String delivery_id;
    /**
     * orderSize is text too, so a count or comparison needs parsing.
     */
    String orderSize;

    public String getOrderSize() {
        return orderSize;
    }

    public void setOrderSize(String orderSize) {
        this.orderSize = orderSize;
    }

    public String getDestination_phone() {
        return destination_phone;
    }

    public void setDestination_phone(String destination_phone) {
        this.destination_phone = destination_phone;
    }

    public String getDestination_address() {
        return destination_address;
    }

    public void setDestination_address(String destination_address) {
        this.destination_address = destination_address;
    }

    public String getDestination_location() {
        return destination_location;
    }

    public void setDestination_location(String destination_location) {
        this.destination_location = destination_location;
    }

    public String getDestination_ltd() {
        return destination_ltd;
    }

    public void setDestination_ltd(String destination_ltd) {
        this.destination_ltd = destination_ltd;
    }

    public String getDestination_lng() {
        return destination_lng;
    }

    public void setDestination_lng(String destination_lng) {
        this.destination_lng = destination_lng;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getCash_to_collect() {
        return cash_to_collect;
    }

    public void setCash_to_collect(String cash_to_collect) {
        this.cash_to_collect = cash_to_collect;
    }

    public String getDeliveryBoy_amount() {
        return deliveryBoy_amount;
    }

    public void setDeliveryBoy_amount(String deliveryBoy_amount) {
        this.deliveryBoy_amount = deliveryBoy_amount;
    }

    public String getDelivery_id() {
        return delivery_id;
    }

    public void setDelivery_id(String delivery_id) {
        this.delivery_id = delivery_id;
    }

    public String getStore_address() {
        return store_address;
    }

    public void setStore_address(String store_address) {
        this.store_address = store_address;
    }

    public String getStore_billing_amount() {
        return store_billing_amount;
    }

    public void setStore_billing_amount(String store_billing_amount) {
        this.store_billing_amount = store_billing_amount;
    }

    public String getStore_change_amount() {
        return store_change_amount;
    }

    public void setStore_change_amount(String store_change_amount) {
        this.store_change_amount = store_change_amount;
    }
}
