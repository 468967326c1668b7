/*
 * Mutable holder for one order: store and pickup details, destination, cash amounts, status and
 * sequencing values, each with a plain getter and setter and no checks. Text fields start as the
 * empty string and the two int fields as 0, so an untouched object reads as unset without nulls. A
 * setter called with null does store null, so that only holds for values never set. Coordinates,
 * amounts and flags are kept as text, so callers must parse them before use.
 */
package com.nordavex.model;

// one order of the runner; every text value is "" until it is set
public class OrderData {

    /**
     * Identifiers are strings, so compare them with equals rather than ==.
     */
    private String orderId = "";
    private String deliveryId = "";
    private String parentId = "";
    private String orderCreatedAt = "";
    private String storeId = "";
    private String storeName = "";
    private String storePhone = "";
    private String storeAddress = "";
    /**
     * Pickup coordinates as text. Double.parseDouble on the empty default throws
     * NumberFormatException, so check for "" before parsing.
     */
    private String pickUpLatitude = "";
    private String pickUpLongitude = "";
    private String orderSource = "";
    private String dbAccepted = "";
    private String orderReferenceId = "";
    private String dts = "";
    private String orderMadeBy = "";
    private String runnerReachedAt = "";
    /**
     * A flag stored as text rather than boolean. An unset order reads as "", which matches no
     * non-empty flag value.
     */
    private String isCashRecharge = "";
    private String destinationAddress = "";
    /**
     * The field and both accessors share this spelling. Renaming only one of them breaks callers
     * that use the accessor names.
     */
    private String destinationLocaiton = "";
    private String destinationLatitude = "";
    private String destinationLongitude = "";
    private String destinationPhone = "";
    private String dtc = "";
    /**
     * Money values as text. Parsing the "" default throws, so an unset amount must be handled
     * before any arithmetic.
     */
    private String cashToCollect = "";
    private String changeAmount = "";
    /**
     * A primitive int: an unset order reads as 0, which cannot be told apart from a real serial
     * number 0.
     */
    private int orderSerialNumber;
    /**
     * Free text; nothing here limits the status to a fixed set of values.
     */
    private String orderStatus = "";
    /**
     * Kept as text, so sorting by it compares characters: "10" sorts before "9".
     */
    private String packageSequence = "";
    /**
     * Also a primitive int that defaults to 0; its accessors keep the underscore in their names.
     */
    private int eta_delivered;

    public String getOrderId() {
        return orderId;
    }

    /**
     * Each setter stores its argument exactly as given, with no trimming, validation or null
     * check.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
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

    public String getOrderCreatedAt() {
        return orderCreatedAt;
    }

    public void setOrderCreatedAt(String orderCreatedAt) {
        this.orderCreatedAt = orderCreatedAt;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStorePhone() {
        return storePhone;
    }

    public void setStorePhone(String storePhone) {
        this.storePhone = storePhone;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public String getPickUpLatitude() {
        return pickUpLatitude;
    }

    public void setPickUpLatitude(String pickUpLatitude) {
        this.pickUpLatitude = pickUpLatitude;
    }

    public String getPickUpLongitude() {
        return pickUpLongitude;
    }

    public void setPickUpLongitude(String pickUpLongitude) {
        this.pickUpLongitude = pickUpLongitude;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public String getDbAccepted() {
        return dbAccepted;
    }

    public void setDbAccepted(String dbAccepted) {
        this.dbAccepted = dbAccepted;
    }

    public String getOrderReferenceId() {
        return orderReferenceId;
    }

    public void setOrderReferenceId(String orderReferenceId) {
        this.orderReferenceId = orderReferenceId;
    }

    public String getDts() {
        return dts;
    }

    public void setDts(String dts) {
        this.dts = dts;
    }

    public String getOrderMadeBy() {
        return orderMadeBy;
    }

    public void setOrderMadeBy(String orderMadeBy) {
        this.orderMadeBy = orderMadeBy;
    }

    public String getRunnerReachedAt() {
        return runnerReachedAt;
    }

    public void setRunnerReachedAt(String runnerReachedAt) {
        this.runnerReachedAt = runnerReachedAt;
    }

    public String getIsCashRecharge() {
        return isCashRecharge;
    }

    public void setIsCashRecharge(String isCashRecharge) {
        this.isCashRecharge = isCashRecharge;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public String getDestinationLocaiton() {
        return destinationLocaiton;
    }

    public void setDestinationLocaiton(String destinationLocaiton) {
        this.destinationLocaiton = destinationLocaiton;
    }

    public String getDestinationLatitude() {
        return destinationLatitude;
    }

    public void setDestinationLatitude(String destinationLatitude) {
        this.destinationLatitude = destinationLatitude;
    }

    public String getDestinationLongitude() {
        return destinationLongitude;
    }

    public void setDestinationLongitude(String destinationLongitude) {
        this.destinationLongitude = destinationLongitude;
    }

    public String getDestinationPhone() {
        return destinationPhone;
    }

    public void setDestinationPhone(String destinationPhone) {
        this.destinationPhone = destinationPhone;
    }

    public String getDtc() {
        return dtc;
    }

    public void setDtc(String dtc) {
        this.dtc = dtc;
    }

    public String getCashToCollect() {
        return cashToCollect;
    }

    public void setCashToCollect(String cashToCollect) {
        this.cashToCollect = cashToCollect;
    }

    public String getChangeAmount() {
        return changeAmount;
    }

    public void setChangeAmount(String changeAmount) {
        this.changeAmount = changeAmount;
    }

    public int getOrderSerialNumber() {
        return orderSerialNumber;
    }

    public void setOrderSerialNumber(int orderSerialNumber) {
        this.orderSerialNumber = orderSerialNumber;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPackageSequence() {
        return packageSequence;
    }

    public void setPackageSequence(String packageSequence) {
        this.packageSequence = packageSequence;
    }

    public int getEta_delivered() {
        return eta_delivered;
    }

    public void setEta_delivered(int eta_delivered) {
        this.eta_delivered = eta_delivered;
    }
}
