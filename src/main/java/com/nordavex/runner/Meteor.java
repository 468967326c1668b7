/*
 * connect builds a single WebSocket client whose open handler sends the DDP connect request.
 * closed and receive ignore events from any socket except the current one, so a discarded socket
 * cannot change state. call and subscribe take ids from one counter. call parks its ResultListener
 * under that id until a result message with the same id arrives, and added, changed and removed
 * messages are passed on to each registered MeteorCallback. Shared fields are guarded by
 * synchronizing on the instance.
 */
package com.nordavex.runner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.ResultListener;

/**
 * DDP client on a WebSocket. What is sent before the DDP handshake is queued and sent once it is done;
 * every callback runs on the main thread.
 */
public class Meteor {

    /**
     * Static, so one switch turns logging on or off for every instance.
     */
    private static boolean loggingEnabled;
    private final String serverUri;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so each() can iterate on the main thread while another thread adds or removes
     * callbacks.
     */
    private final List<MeteorCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Pending calls keyed by the id sent with them. An entry is removed when its result arrives,
     * so a call that never gets an answer stays here.
     */
    private final Map<String, ResultListener> listeners = new HashMap<>();
    private final List<String> queue = new ArrayList<>();
    private WebSocketClient client;
    private boolean connected;
    /**
     * One counter for both kinds of id. A call followed by a subscribe gives "1" and then "sub2",
     * so the two never collide.
     */
    private int lastId;

    public Meteor(Context context, String serverUri) {
        this.serverUri = serverUri;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public synchronized void connect() {
        // A second connect while a client exists does nothing; disconnect must run first before
        // reconnecting.
        if (client != null) {
            return;
        }
        client = new WebSocketClient(URI.create(serverUri)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                // Inside this subclass, send resolves to WebSocketClient.send, not the queueing
                // send below. That matters because connected is still false here and the outer
                // send would only queue the request.
                send("{\"msg\":\"connect\",\"version\":\"1\",\"support\":[\"1\"]}");
            }

            @Override
            public void onMessage(String message) {
                receive(this, message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                closed(this);
            }

            @Override
            public void onError(Exception e) {
                if (loggingEnabled) Log.d("Meteor", "error", e);
                each(c -> c.onException(e));
            }
        };
        client.connect();
    }

    public synchronized void disconnect() {
        // client becomes null while this lock is held. The old socket's later onClose and messages
        // then fail the socket == client checks, so a requested disconnect raises no onDisconnect.
        connected = false;
        if (client != null) {
            client.close();
        }
        client = null;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public void addCallback(MeteorCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(MeteorCallback callback) {
        callbacks.remove(callback);
    }

    public void removeCallbacks() {
        callbacks.clear();
    }

    public synchronized void call(String methodName, Object[] params, ResultListener listener) {
        // Pre-increment makes the first id "1". A null listener is stored as well, and its result
        // is then dropped by the null check in receive.
        String id = String.valueOf(++lastId);
        listeners.put(id, listener);
        send("msg", "method", "method", methodName, "params", new JSONArray(Arrays.asList(params)), "id", id);
    }

    public synchronized String subscribe(String name, Object[] params) {
        String id = "sub" + (++lastId);
        send("msg", "sub", "name", name, "params", new JSONArray(Arrays.asList(params)), "id", id);
        return id;
    }

    public void unsubscribe(String subscriptionId) {
        send("msg", "unsub", "id", subscriptionId);
    }

    /**
     * pairs alternates key and value: ("msg", "unsub", "id", "sub2") becomes
     * {"msg":"unsub","id":"sub2"}. An odd count throws ArrayIndexOutOfBoundsException, which the
     * catch only prints.
     */
    private synchronized void send(Object... pairs) {
        try {
            JSONObject message = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                message.put((String) pairs[i], pairs[i + 1]);
            }
            if (loggingEnabled) Log.d("Meteor", "-> " + message);
            if (connected) {
                client.send(message.toString());
            } else {
                queue.add(message.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // runs the action on the main thread for each callback registered at that time
    private void each(Consumer<MeteorCallback> action) {
        mainHandler.post(() -> {
            for (MeteorCallback callback : callbacks) action.accept(callback);
        });
    }

    private static String text(JSONObject data, String key, String empty) {
        // Returns a nested value as text: an object or array becomes its JSON string, and a
        // missing key returns the supplied default such as "{}".
        return data.has(key) ? data.opt(key).toString() : empty;
    }

    private synchronized void closed(WebSocketClient socket) {
        if (socket == client) {
            client = null;
            connected = false;
            each(MeteorCallback::onDisconnect);
        }
    }

    private synchronized void receive(WebSocketClient socket, String text) {
        if (loggingEnabled) Log.d("Meteor", "<- " + text);
        if (socket != client) {
            return;
        }
        try {
            final JSONObject data = new JSONObject(text);
            final String collection = data.optString("collection"), id = data.optString("id");
            switch (data.optString("msg")) {
                case "connected":
                    connected = true;
                    // Queued messages go out in their original order before any callback learns of
                    // the connection.
                    for (String message : queue) socket.send(message);
                    queue.clear();
                    each(c -> c.onConnect(false));
                    break;
                case "ping":
                    // DDP keepalive. The pong carries the ping's id only when one was sent,
                    // because putOpt skips null.
                    socket.send(new JSONObject().put("msg", "pong").putOpt("id", data.opt("id")).toString());
                    break;
                case "result":
                    final ResultListener listener = listeners.remove(id);
                    if (listener == null) break;
                    final JSONObject error = data.optJSONObject("error");
                    final Object result = data.opt("result");
                    mainHandler.post(() -> {
                        if (error != null) {
                            listener.onError(error.optString("error"), error.optString("reason"), error.optString("details"));
                        } else {
                            // A string result is re-quoted, so "ok" arrives as "\"ok\"". Objects,
                            // arrays and numbers arrive as their JSON text and a missing result as
                            // null, so listeners parse the text as JSON.
                            listener.onSuccess(result instanceof String ? JSONObject.quote((String) result) : result == null ? null : result.toString());
                        }
                    });
                    break;
                case "added":
                    final String fields = text(data, "fields", "{}");
                    each(c -> c.onDataAdded(collection, id, fields));
                    break;
                case "changed":
                    // cleared defaults to "[]", so callbacks always get an array text even when no
                    // field was removed.
                    final String updated = text(data, "fields", "{}"), cleared = text(data, "cleared", "[]");
                    each(c -> c.onDataChanged(collection, id, updated, cleared));
                    break;
                case "removed":
                    each(c -> c.onDataRemoved(collection, id));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
