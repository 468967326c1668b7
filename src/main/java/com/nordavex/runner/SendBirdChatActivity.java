/*
 * Chat screen for one SendBird channel whose URL comes from the launching intent's channelUrl
 * extra. It shows the URL as a header and replays stored messages into a simple list. It then
 * joins the channel with itself as listener, so new messages append to that list, and leaves the
 * channel in onDestroy.
 */
package com.nordavex.runner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sendbird.android.SendBird;

import java.util.UUID;

public class SendBirdChatActivity extends Activity implements SendBird.MessageListener {

    String channelUrl;
    TextView channel;
    ListView messageList;
    EditText message;
    Button send;
    ArrayAdapter<String> messagesAdapter;

    /**
     * Packs app key, uuid, nickname and channel into a Bundle; of these keys, only channelUrl is
     * read back in this activity.
     */
    public static Bundle makeSendBirdArgs(String appKey, String uuid, String nickname, String channelUrl) {
        Bundle args = new Bundle();
        args.putString("appKey", appKey);
        args.putString("uuid", uuid);
        args.putString("nickname", nickname);
        args.putString("channelUrl", channelUrl);
        return args;
    }

    public static class Helper {
        // called before the activity has a base context, so it is made from the device's build fields only
        public static String generateDeviceUUID(Context context) {
            // The same device always gives the same name-based version 3 UUID, because the bytes
            // come only from fixed build fields.
            return UUID.nameUUIDFromBytes((Build.SERIAL + Build.MANUFACTURER + Build.MODEL + Build.DEVICE + Build.FINGERPRINT).getBytes()).toString();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_bird_chat);

        channelUrl = getIntent().getStringExtra("channelUrl");

        channel = (TextView) findViewById(R.id.chat_channel);
        channel.setText("#" + channelUrl);
        // the channel list: the picked channel goes back to MainActivity (request 101), which opens it
        channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The channel list is snapshotted when the header is tapped, so the dialog's index
                // matches this array in onClick.
                final String[] channels = SendBird.getChannels().toArray(new String[0]);
                new AlertDialog.Builder(SendBirdChatActivity.this).setTitle("Channels").setItems(channels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK, new Intent().putExtra("channelUrl", channels[which]));
                        finish();
                    }
                }).show();
            }
        });
        messageList = (ListView) findViewById(R.id.chat_messages);
        message = (EditText) findViewById(R.id.chat_message);
        send = (Button) findViewById(R.id.chat_send);

        messagesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        messageList.setAdapter(messagesAdapter);
        // History passes through onMessageReceived before joining, so old and live messages share
        // one row format.
        for (SendBird.Message m : SendBird.getMessages(channelUrl)) {
            onMessageReceived(m);
        }
        SendBird.join(channelUrl, this);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = message.getText().toString().trim();
                // Whitespace-only input trims to empty and is not sent; the field is cleared only
                // after a send.
                if (text.length() > 0) {
                    SendBird.send(channelUrl, text);
                    message.setText("");
                }
            }
        });
    }

    @Override
    public void onMessageReceived(SendBird.Message m) {
        // Each message becomes one row: sender "A" with text "hi" gives "A : hi".
        messagesAdapter.add(m.getSenderName() + " : " + m.getMessage());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the join in onCreate, passing the same channel and listener.
        SendBird.leave(channelUrl, this);
    }
}
