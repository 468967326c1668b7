package com.nordavex.data;

/**
 * WebSocket endpoint of the backend.
 * */

public class UrlOfApi {

    public  static String socketUrl="ws://delivery.example/websocket";

}
