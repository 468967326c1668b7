/*
 * Row model for one order-history entry. It holds pending and cancelled flags as boxed Booleans
 * plus shift time, order id, address, order time, total distance and total earning as strings,
 * with plain getters and setters.
 */
package com.nordavex.data;

/**
 * Unlike HistoryOrderData, this class is not Serializable, so it cannot be placed in a DataWrapper
 * or serialized as is.
 */
public class OrderHistoryData {

    /**
     * Both flags are null until set, and unboxing an unset flag into boolean throws
     * NullPointerException.
     */
    private Boolean isPending;
    private Boolean isCancelled;
    /**
     * Shift time is text here, whereas HistoryOrderData keeps net shift time as a Double.
     */
    private String orderShiftTime;
    private String orderId;
    private String orderAddress;
    private String orderTime;
    private String totalDistance;
    private String totalEarning;

    public Boolean getCancelled() {
        return isCancelled;
    }

    public void setCancelled(Boolean cancelled) {
        isCancelled = cancelled;
    }

    public String getOrderShiftTime() {
        return orderShiftTime;
    }

    public Boolean getPending() {
        return isPending;
    }

    public void setPending(Boolean pending) {
        isPending = pending;
    }

    public void setOrderShiftTime(String orderShiftTime) {
        this.orderShiftTime = orderShiftTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderAddress() {
        return orderAddress;
    }

    public void setOrderAddress(String orderAddress) {
        this.orderAddress = orderAddress;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getTotalEarning() {
        return totalEarning;
    }

    public void setTotalEarning(String totalEarning) {
        this.totalEarning = totalEarning;
    }
}
