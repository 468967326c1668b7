/*
 * Per-delivery earning row: delivery id, mileage, total and base as strings, plus pending,
 * rejected and cancelled flags. The simple name is shared with
 * com.nordavex.fragments.SingleDayEarning, so code using both must fully qualify one of them.
 */
package com.nordavex.data;

public class SingleDayEarning {

    private String deliveryId;
    private String mileage;
    private String total;
    private String base;
    /**
     * The three flags are primitives defaulting to false, so an unset entry reads as not pending,
     * not rejected and not cancelled.
     */
    private boolean isPending;
    private boolean isRejected;
    private boolean isCancelled;

    public boolean isCancelled() {
        return isCancelled;
    }

    /**
     * The flag setters are named setCancelled, setIsPending and setIsRejected, so code that maps
     * properties by method name must use these exact forms.
     */
    public void setCancelled(boolean cancelled) {
        isCancelled = cancelled;
    }

    public String getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(String deliveryId) {
        this.deliveryId = deliveryId;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public boolean isPending() {
        return isPending;
    }

    public void setIsPending(boolean isPending) {
        this.isPending = isPending;
    }

    public boolean isRejected() {
        return isRejected;
    }

    public void setIsRejected(boolean isRejected) {
        this.isRejected = isRejected;
    }
}
