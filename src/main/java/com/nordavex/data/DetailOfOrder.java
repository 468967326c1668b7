/*
 * Holds one delivery order's details as a plain mutable bean: store data, customer data, courier
 * name, distances, amounts and creator fields, each set and read through its own getter and setter
 * with no checks or conversion. Every value is kept as text except the order number, which is an
 * int. Identity rests only on the order id, which equals and hashCode both read, so two instances
 * that differ in every other field still count as the same order.
 */
package com.nordavex.data;

/**
 * Instances can be used as keys in hash-based sets and maps, which then hold at most one entry per
 * order id no matter what status, amounts or addresses the copies carry.
 */
public class DetailOfOrder {
    private String store_id;
    private String status;
    private String disToStore;
    private String disFromStoreToCust;
    private String deliveryBoyName;
    private String changeFromStore;
    private String cashToCollect;
    /**
     * Amounts here and in the nearby money fields are stored as raw strings; no parsing, rounding
     * or currency handling happens in this class, so callers must convert before doing arithmetic.
     */
    private String billing_amount;
    private String boyGet;
    /**
     * This is the only field that equals and hashCode read, so it defines which orders count as
     * duplicates.
     */
    private String order_id;
    private String destinationLocation;
    private String customerPhone;
    private String customerAddress;
    /**
     * Being a primitive int, this reads as 0 until setOrderNumber is called, so 0 cannot be told
     * apart from a number that was never set.
     */
    private int orderNumber;
    private String order_placed_At;
    private String store_name;
    private String store_pin;
    private String store_phn;
    /**
     * Store and customer coordinates are kept as text with no range or format check, so whatever
     * string arrives is returned unchanged.
     */
    private String store_lat;
    private String store_address;
    private String delivery_id;
    private String store_lang;
    private String created_by;
    private String parentId;
    private String custLat;
    private String custLng;
    private String order_made_by;
    private String orderSource;
    private String priceToBeGetDeducted;
    private String storeUPIN;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getDelivery_id() {
        return delivery_id;
    }

    public void setDelivery_id(String delivery_id) {
        this.delivery_id = delivery_id;
    }

    public String getDestinationLocation() {
        return destinationLocation;
    }

    public void setDestinationLocation(String destinationLocation) {
        this.destinationLocation = destinationLocation;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public String getPriceToBeGetDeducted() {
        return priceToBeGetDeducted;
    }

    public void setPriceToBeGetDeducted(String priceToBeGetDeducted) {
        this.priceToBeGetDeducted = priceToBeGetDeducted;
    }

    public String getStoreUPIN() {
        return storeUPIN;
    }

    public void setStoreUPIN(String storeUPIN) {
        this.storeUPIN = storeUPIN;
    }

    public String getDeliveryBoyName() {
        return deliveryBoyName;
    }

    public void setDeliveryBoyName(String deliveryBoyName) {
        this.deliveryBoyName = deliveryBoyName;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getCustLat() {
        return custLat;
    }

    public void setCustLat(String custLat) {
        this.custLat = custLat;
    }

    public String getCustLng() {
        return custLng;
    }

    public void setCustLng(String custLng) {
        this.custLng = custLng;
    }

    public String getDisFromStoreToCust() {
        return disFromStoreToCust;
    }

    public void setDisFromStoreToCust(String disFromStoreToCust) {
        this.disFromStoreToCust = disFromStoreToCust;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getOrder_made_by() {
        return order_made_by;
    }

    public void setOrder_made_by(String order_made_by) {
        this.order_made_by = order_made_by;
    }

    public String getBoyGet() {
        return boyGet;
    }

    public void setBoyGet(String boyGet) {
        this.boyGet = boyGet;
    }

    public String getChangeFromStore() {
        return changeFromStore;
    }

    public void setChangeFromStore(String changeFromStore) {
        this.changeFromStore = changeFromStore;
    }

    public String getDisToStore() {
        return disToStore;
    }

    public void setDisToStore(String disToStore) {
        this.disToStore = disToStore;
    }

    public String getOrder_id() {
        return order_id;
    }

    /**
     * Changing the id changes the hash code, so set it before the object goes into a HashSet or
     * HashMap; changing it afterwards leaves the entry filed under the old hash where lookups will
     * not find it.
     */
    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getBilling_amount() {
        return billing_amount;
    }

    public void setBilling_amount(String billing_amount) {
        this.billing_amount = billing_amount;
    }

    public String getCashToCollect() {
        return cashToCollect;
    }

    public void setCashToCollect(String cashToCollect) {
        this.cashToCollect = cashToCollect;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getOrder_placed_At() {
        return order_placed_At;
    }

    public void setOrder_placed_At(String order_placed_At) {
        this.order_placed_At = order_placed_At;
    }

    public String getStore_address() {
        return store_address;
    }

    public void setStore_address(String store_address) {
        this.store_address = store_address;
    }

    public String getStore_lang() {
        return store_lang;
    }

    public void setStore_lang(String store_lang) {
        this.store_lang = store_lang;
    }

    public String getStore_lat() {
        return store_lat;
    }

    public void setStore_lat(String store_lat) {
        this.store_lat = store_lat;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getStore_phn() {
        return store_phn;
    }

    public void setStore_phn(String store_phn) {
        this.store_phn = store_phn;
    }

    public String getStore_pin() {
        return store_pin;
    }

    public void setStore_pin(String store_pin) {
        this.store_pin = store_pin;
    }

    // An order matches another with the same order id
    @Override
    public boolean equals(Object o) {
        // The instanceof test also returns false for null, so equals(null) is false without a
        // separate check.
        if (!(o instanceof DetailOfOrder))
            return false;
        String otherOrderId = ((DetailOfOrder) o).getOrder_id();
        // Only ids are compared: two orders with id "A17", one with status "placed" and one with
        // "delivered", are equal, and two orders whose ids are both null are equal as well.
        return this.getOrder_id() == null ? otherOrderId == null : this.getOrder_id().equals(otherOrderId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which matches equals treating two null ids as equal, so equal
        // objects always share a hash code.
        return getOrder_id() == null ? 0 : getOrder_id().hashCode();
    }
}
