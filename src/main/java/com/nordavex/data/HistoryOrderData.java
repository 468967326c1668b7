/*
 * Serializable record of one past order. It holds a pending flag, mileage and distance, the
 * parent, delivery and order ids, address, net shift time, who made the order, child count, the
 * money amounts (earning charge, delivery boy amount, extra mileage earning, package charge, total
 * earning) and a timestamp. Values are kept as strings apart from a boxed Boolean and a boxed
 * Double. DataWrapper carries lists of these objects between components.
 */
package com.nordavex.data;

import java.io.Serializable;

/**
 * Every field is a String, Boolean or Double, all of which are serializable, so a whole instance
 * can be written out by standard Java serialization.
 */
public class HistoryOrderData implements Serializable {

    /**
     * This is a boxed Boolean, so getPending returns null until set, and unboxing that into a
     * boolean throws NullPointerException.
     */
    private Boolean isPending;
    private String actualMileage;
    private String distance;
    private String parentId;
    private String deliveryId;
    private String orderId;
    private String address;
    /**
     * Same null-until-set rule as isPending: an unset value unboxed to double throws
     * NullPointerException.
     */
    private Double netShiftTime;
    private String orderMadeBy;
    private String numberOfChilds;
    /**
     * The money amounts from here down are stored as text, and no arithmetic is done on them here.
     */
    private String earningCharge;
    private String deliveryBoyAmount;
    private String extraMileageEarning;
    private String packageCharge;
    private String extraMileage;
    private String totalEarning;
    private String timeStamp;

    /**
     * Because the field is a boxed Boolean, the accessor takes the get form; JavaBeans
     * introspection then sees a property named "pending".
     */
    public Boolean getPending() {
        return isPending;
    }

    public void setPending(Boolean pending) {
        isPending = pending;
    }

    public Double getNetShiftTime() {
        return netShiftTime;
    }

    public void setNetShiftTime(Double netShiftTime) {
        this.netShiftTime = netShiftTime;
    }

    public String getExtraMileageEarning() {
        return extraMileageEarning;
    }

    public void setExtraMileageEarning(String extraMileageEarning) {
        this.extraMileageEarning = extraMileageEarning;
    }

    public String getDeliveryBoyAmount() {
        return deliveryBoyAmount;
    }

    public void setDeliveryBoyAmount(String deliveryBoyAmount) {
        this.deliveryBoyAmount = deliveryBoyAmount;
    }

    public String getEarningCharge() {
        return earningCharge;
    }

    public void setEarningCharge(String earningCharge) {
        this.earningCharge = earningCharge;
    }

    public String getNumberOfChilds() {
        return numberOfChilds;
    }

    public void setNumberOfChilds(String numberOfChilds) {
        this.numberOfChilds = numberOfChilds;
    }

    public String getOrderMadeBy() {
        return orderMadeBy;
    }

    public void setOrderMadeBy(String orderMadeBy) {
        this.orderMadeBy = orderMadeBy;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(String deliveryId) {
        this.deliveryId = deliveryId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTotalEarning() {
        return totalEarning;
    }

    public void setTotalEarning(String totalEarning) {
        this.totalEarning = totalEarning;
    }

    public String getActualMileage() {
        return actualMileage;
    }

    public void setActualMileage(String actualMileage) {
        this.actualMileage = actualMileage;
    }

    public String getExtraMileage() {
        return extraMileage;
    }

    public void setExtraMileage(String extraMileage) {
        this.extraMileage = extraMileage;
    }

    public String getPackageCharge() {
        return packageCharge;
    }

    public void setPackageCharge(String packageCharge) {
        this.packageCharge = packageCharge;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
