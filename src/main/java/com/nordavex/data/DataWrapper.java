/*
 * Lets a list of HistoryOrderData travel as one Serializable object. The list is stored and handed
 * back as the same reference, not a copy.
 */
package com.nordavex.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable wrapper around a list of history orders.
 * */
public class DataWrapper implements Serializable {

    private ArrayList<HistoryOrderData> historyOrderDatas;

    public DataWrapper(ArrayList<HistoryOrderData> data)
    {
        historyOrderDatas=data;

    }

    public ArrayList<HistoryOrderData> getHistoryData() {

        return this.historyOrderDatas;
    }
}
