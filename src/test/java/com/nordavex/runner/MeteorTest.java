/*
 * Tests the app's Meteor DDP client against the test server's socket: method calls queued before
 * the socket opens, subscription add, change and remove callbacks, and a reconnect. setUp
 * registers two server methods and one callback that writes every event into a thread-safe list;
 * listener() does the same for call results, and the tests wait on that list. tearDown disconnects
 * after every test.
 */
package com.nordavex.runner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.nordavex.data.UrlOfApi;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.ResultListener;

public class MeteorTest extends AppTestBase {

    private Meteor meteor;
    // what reached the listeners and callbacks, with "!" in front if it was not on the main thread
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // echo wraps its params in an object; quote returns its first param as a plain string, so
        // a string result can be checked.
        server.methods.put("echo", params -> new JSONObject().put("params", params));
        server.methods.put("quote", params -> params.getString(0));
        meteor = new Meteor(RuntimeEnvironment.getApplication(), UrlOfApi.socketUrl);
        meteor.addCallback(new MeteorCallback() {
            public void onConnect(boolean signedInAutomatically) { record("connect"); }
            public void onDisconnect() { }
            public void onException(Exception e) { }
            public void onDataAdded(String collection, String id, String fields) { record("added " + collection + " " + id + " " + fields); }
            public void onDataChanged(String collection, String id, String fields, String cleared) { record("changed " + collection + " " + id + " " + fields); }
            public void onDataRemoved(String collection, String id) { record("removed " + collection + " " + id); }
        });
    }

    @After
    public void tearDown() {
        meteor.disconnect();
    }

    @Test
    public void callsMadeBeforeTheSocketOpensAreAnsweredOnTheMainThread() throws Exception {
        meteor.connect();
        // connect() returns before the socket is open, so the three calls below are made while
        // disconnected.
        assertFalse(meteor.isConnected());
        meteor.call("echo", new Object[]{"a", 1.5}, listener("echo"));
        meteor.call("quote", new Object[]{"{\"status\":\"Success\"}"}, listener("quote"));
        meteor.call("noSuchMethod", new Object[]{}, listener("none"));
        // Four events in all: the connect and one answer for each of the three calls.
        waitFor(() -> events.size() == 4);
        assertTrue(meteor.isConnected());
        assertTrue(events.contains("connect"));
        assertTrue(events.contains("echo ok {\"params\":[\"a\",1.5]}"));
        // a string result arrives as its JSON text, which the callers strip of \ and of its first and last character
        assertTrue(events.contains("quote ok \"{\\\"status\\\":\\\"Success\\\"}\""));
        // An unknown method comes back through onError with error 404 and its reason.
        assertTrue(events.contains("none error 404 Method 'noSuchMethod' not found"));
    }

    @Test
    public void subscriptionDocumentsReachTheCallbacks() throws Exception {
        meteor.connect();
        // Keeps the returned subscription id for the unsubscribe below.
        String optionsId = meteor.subscribe("runner_options", new Object[]{"db1", "sk-db1-4f2a"});
        meteor.subscribe("runner_data", new Object[]{"db1", "sk-db1-4f2a"});
        waitFor(() -> events.contains("added manageOptions opt1 {\"key\":\"mobile_accept\",\"value\":\"1\"}"));
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("added deliveryBoyUsers db1 {") && e.contains("\"current_status\":\"Offline\"")));

        server.setOption("mobile_accept", "0");
        // The change event carries only the field that changed.
        waitFor(() -> events.contains("changed manageOptions opt1 {\"value\":\"0\"}"));

        meteor.unsubscribe(optionsId);
        waitFor(() -> events.contains("removed manageOptions opt12"));
        // Unsubscribing runner_options must not remove runner_data's db1 document.
        assertFalse(events.contains("removed deliveryBoyUsers db1"));
    }

    @Test
    public void callsAreAnsweredAgainAfterDisconnectAndConnect() throws Exception {
        meteor.connect();
        waitFor(meteor::isConnected);
        meteor.disconnect();
        // disconnect() reports disconnected at once, without waiting.
        assertFalse(meteor.isConnected());
        meteor.connect();
        meteor.call("echo", new Object[]{"again"}, listener("echo"));
        waitFor(() -> events.contains("echo ok {\"params\":[\"again\"]}"));
        // Exactly two connect events, one for each connect().
        waitFor(() -> events.stream().filter("connect"::equals).count() == 2);
    }

    private ResultListener listener(final String name) {
        return new ResultListener() {
            public void onSuccess(String result) { record(name + " ok " + result); }
            public void onError(String error, String reason, String details) { record(name + " error " + error + " " + reason); }
        };
    }

    private void record(String event) {
        // A "!" prefix marks events recorded off the main looper, so an assertion on the bare text
        // fails for those.
        events.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "!") + event);
    }
}
