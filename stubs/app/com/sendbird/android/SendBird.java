// Stand-in for the SendBird Android SDK (com.sendbird.android.SendBird), the chat service: kept in memory, a message sent to a channel reaches that channel's listeners.
package com.sendbird.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class SendBird {

    public interface MessageListener {
        void onMessageReceived(Message message);
    }

    public static class Message {
        private final String senderName;
        private final String message;

        Message(String senderName, String message) {
            this.senderName = senderName;
            this.message = message;
        }

        public String getSenderName() {
            return senderName;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class LoginOption {
        private final String userId;
        private String userName = "";

        private LoginOption(String userId) {
            this.userId = userId;
        }

        public static LoginOption build(String userId) {
            return new LoginOption(userId);
        }

        public LoginOption setUserName(String userName) {
            this.userName = userName;
            return this;
        }
    }

    private static LoginOption user;
    /**
     * Messages live only in this process's memory, kept per channel URL and gone when the process
     * ends, unlike the hosted chat service.
     */
    private static final Map<String, List<Message>> messages = new HashMap<>();
    private static final Map<String, List<MessageListener>> listeners = new HashMap<>();

    public static void init(Context context, String appId) {
        // nothing to set up: the channels live in this process
    }

    public static void login(LoginOption option) {
        user = option;
    }

    public static synchronized List<Message> getMessages(String channelUrl) {
        List<Message> list = messages.get(channelUrl);
        return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
    }

    // the channels that have members or messages
    public static synchronized List<String> getChannels() {
        TreeSet<String> channels = new TreeSet<>(messages.keySet());
        channels.addAll(listeners.keySet());
        return new ArrayList<>(channels);
    }

    public static synchronized void join(String channelUrl, MessageListener listener) {
        if (!listeners.containsKey(channelUrl)) listeners.put(channelUrl, new ArrayList<MessageListener>());
        listeners.get(channelUrl).add(listener);
    }

    public static synchronized void leave(String channelUrl, MessageListener listener) {
        if (listeners.containsKey(channelUrl)) listeners.get(channelUrl).remove(listener);
    }

    // sends as the logged-in user
    public static void send(String channelUrl, String text) {
        Message message = new Message(user.userName, text);
        List<MessageListener> receivers;
        synchronized (SendBird.class) {
            if (!messages.containsKey(channelUrl)) messages.put(channelUrl, new ArrayList<Message>());
            messages.get(channelUrl).add(message);
            receivers = listeners.containsKey(channelUrl) ? new ArrayList<>(listeners.get(channelUrl)) : new ArrayList<MessageListener>();
        }
        // Every listener runs on the sender's thread before send returns, the sender's own
        // listeners included, rather than after the message has gone through the chat service.
        for (MessageListener listener : receivers) {
            listener.onMessageReceived(message);
        }
    }
}
