/*
 * Holds the string keys for store, order and delivery ids, store name, and store billing and
 * change amounts, plus one static object slot that any code can read or replace.
 */
package com.nordavex.data;

public class ConCashR {

    public  static String STORE_ID="store_id";
    public  static String ORDER_ID="order_id";
    public  static String DELIVERY_ID="delivery_id";
    public  static String BILLING_AMOUNT="store_billing_amount";
    public  static String CHANGE_AMOUNT="store_change_amount";
    public  static String STORE_NAME="store_name";
    public static Object runObject;

}
