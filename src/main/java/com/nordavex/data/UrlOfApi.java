package com.nordavex.data;

/**
 * WebSocket endpoint of the backend.
 * */

public class UrlOfApi {

    /**
     * Public and not final, so any class can reassign this address at runtime.
     */
    public  static String socketUrl="wss://delivery.example/websocket";

}
