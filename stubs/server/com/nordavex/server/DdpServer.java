// Stand-in for the app's Meteor server (protocol part): a small DDP server on Java-WebSocket.
// connect/connected, ping/pong, method -> result and updated, sub -> added... and ready, unsub -> removed... and nosub.
// The state is kept in memory, loaded from /seed.json (collection name -> array of documents with "_id").
package com.nordavex.server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public class DdpServer {

    /** A DDP method: from the call's params, its result (JSONObject, JSONArray, String, number...), or a MethodError. */
    public interface Method {
        Object call(JSONArray params) throws Exception;
    }

    /** A publication: from the subscription's params, the documents it publishes, keyed "collection/_id" (see find). */
    public interface Publication {
        Map<String, JSONObject> docs(JSONArray params) throws Exception;
    }

    /** A Meteor.Error: the client's ResultListener.onError gets (error, reason, details). */
    public static class MethodError extends Exception {
        final String error, details;

        public MethodError(String error, String reason, String details) {
            super(reason);
            this.error = error;
            this.details = details;
        }
    }

    private static class Session {
        final Map<String, JSONObject> subs = new LinkedHashMap<>(); // sub id -> the sub message (name, params)
        final Map<String, JSONObject> view = new HashMap<>(); // "collection/_id" -> fields the client has
    }

    public final Map<String, Method> methods = new HashMap<>();
    public final Map<String, Publication> publications = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> db = new LinkedHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final WebSocketServer socket = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            conn.setAttachment(new Session());
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            receive(conn, message);
        }

        @Override
        public void onError(WebSocket conn, Exception e) {
            e.printStackTrace();
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    };

    public DdpServer() {
        try (InputStream in = DdpServer.class.getResourceAsStream("/seed.json")) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Iterator<String> names = seed.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONArray docs = seed.getJSONArray(name);
                for (int i = 0; i < docs.length(); i++) {
                    collection(name).put(docs.getJSONObject(i).getString("_id"), docs.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Binds 127.0.0.1 on a free port; returns the url to put in UrlOfApi.socketUrl. */
    public String start() {
        socket.setReuseAddr(true);
        socket.start();
        try {
            started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return "ws://127.0.0.1:" + socket.getPort() + "/websocket";
    }

    public void stop() {
        try {
            socket.stop(1000);
        } catch (Exception e) { // InterruptedException, or Java-WebSocket's ClosedSelectorException when closing races
            e.printStackTrace();
        }
    }

    /** The documents of a collection by _id (created empty if missing); change them, then call refresh(). */
    public synchronized Map<String, JSONObject> collection(String name) {
        return db.computeIfAbsent(name, n -> new LinkedHashMap<>());
    }

    /** The documents of a collection that match, keyed "collection/_id", as a Publication returns them. */
    public synchronized Map<String, JSONObject> find(String collection, Predicate<JSONObject> filter) {
        Map<String, JSONObject> found = new LinkedHashMap<>();
        for (JSONObject doc : collection(collection).values()) {
            if (filter.test(doc)) found.put(collection + "/" + doc.optString("_id"), doc);
        }
        return found;
    }

    /** Re-evaluates every subscription and sends each client the difference (added/changed/removed). */
    public synchronized void refresh() {
        for (WebSocket conn : socket.getConnections()) {
            try {
                if (conn.getAttachment() != null) sync(conn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void receive(WebSocket conn, String text) {
        try {
            JSONObject message = new JSONObject(text);
            String id = message.optString("id"), name = message.optString("name");
            Session session = conn.getAttachment();
            switch (message.optString("msg")) {
                case "connect":
                    // Every connect is answered with connected, whatever version it asks for; a
                    // Meteor server replies failed to a version it does not support.
                    send(conn, "msg", "connected", "session", Integer.toHexString(conn.hashCode()));
                    break;
                case "ping":
                    send(conn, "msg", "pong", "id", message.opt("id"));
                    break;
                case "method":
                    Method method = methods.get(message.optString("method"));
                    try {
                        if (method == null) throw new MethodError("404", "Method '" + message.optString("method") + "' not found", null);
                        send(conn, "msg", "result", "id", id, "result", method.call(message.optJSONArray("params")));
                    } catch (MethodError e) {
                        send(conn, "msg", "result", "id", id, "error", error(e.error, e.getMessage(), e.details));
                    } catch (Exception e) {
                        e.printStackTrace();
                        send(conn, "msg", "result", "id", id, "error", error("500", "Internal server error", null));
                    }
                    // Clients only get new data after a method call or an explicit refresh();
                    // Meteor pushes database changes to subscribers by itself.
                    refresh();
                    send(conn, "msg", "updated", "methods", new JSONArray().put(id));
                    break;
                case "sub":
                    if (!publications.containsKey(name)) {
                        send(conn, "msg", "nosub", "id", id, "error", error("404", "Subscription '" + name + "' not found", null));
                        break;
                    }
                    session.subs.put(id, message);
                    sync(conn);
                    send(conn, "msg", "ready", "subs", new JSONArray().put(id));
                    break;
                case "unsub":
                    session.subs.remove(id);
                    sync(conn);
                    send(conn, "msg", "nosub", "id", id);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // the session's merge box: what its subscriptions publish now, compared with what the client has
    private void sync(WebSocket conn) throws Exception {
        Session session = conn.getAttachment();
        Map<String, JSONObject> now = new LinkedHashMap<>();
        for (JSONObject sub : session.subs.values()) {
            // When two subscriptions publish the same document, the later one's copy replaces the
            // earlier one whole, whereas Meteor's merge box joins the fields each subscription
            // publishes.
            now.putAll(publications.get(sub.getString("name")).docs(sub.optJSONArray("params")));
        }
        for (String key : new ArrayList<>(session.view.keySet())) {
            if (now.containsKey(key)) continue;
            session.view.remove(key);
            send(conn, "msg", "removed", "collection", key.substring(0, key.indexOf('/')), "id", key.substring(key.indexOf('/') + 1));
        }
        for (Map.Entry<String, JSONObject> entry : now.entrySet()) {
            String key = entry.getKey(), collection = key.substring(0, key.indexOf('/')), id = key.substring(key.indexOf('/') + 1);
            JSONObject fields = new JSONObject(entry.getValue().toString()), old = session.view.put(key, fields);
            fields.remove("_id");
            if (old == null) {
                send(conn, "msg", "added", "collection", collection, "id", id, "fields", fields);
                continue;
            }
            JSONObject changed = new JSONObject();
            JSONArray cleared = new JSONArray();
            for (Iterator<String> names = fields.keys(); names.hasNext(); ) {
                String name = names.next();
                if (!String.valueOf(old.opt(name)).equals(fields.get(name).toString())) changed.put(name, fields.get(name));
            }
            for (Iterator<String> names = old.keys(); names.hasNext(); ) {
                String name = names.next();
                if (!fields.has(name)) cleared.put(name);
            }
            if (changed.length() > 0 || cleared.length() > 0) {
                send(conn, "msg", "changed", "collection", collection, "id", id, "fields", changed, "cleared", cleared.length() > 0 ? cleared : null);
            }
        }
    }

    private static JSONObject error(String error, String reason, String details) throws Exception {
        return new JSONObject().put("error", error).put("reason", reason).put("details", details)
                .put("message", reason + " [" + error + "]").put("errorType", "Meteor.Error");
    }

    private static void send(WebSocket conn, Object... pairs) throws Exception {
        JSONObject message = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            message.put((String) pairs[i], pairs[i + 1]);
        }
        conn.send(message.toString());
    }
}
