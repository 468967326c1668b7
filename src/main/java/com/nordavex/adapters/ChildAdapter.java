package com.nordavex.adapters;

/** Only the type of UnpaidDelivery's unused childAdapter field: nothing creates one. */
public class ChildAdapter {
}
