/*
 * Checks the runner's chat from db2's main screen against the test server. It covers which
 * channel, user id and nickname the chat icon and drawer item 3 pass to SendBirdChatActivity, and
 * that a sent message lands in the channel under the runner's name. It also checks that a channel
 * picked inside the chat reopens the chat on it through an activity result, and that the hub's
 * show_chat option hides the icon. nextChat takes the next started-for-result intent, open builds
 * the chat from it, and send types and taps send.
 */
package com.nordavex.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class ChatTest extends AppTestBase {

    private static IntentForResult nextChat(Activity main) throws InterruptedException {
        IntentForResult[] next = new IntentForResult[1];
        // Polls the main screen's shadow for the next activity started for result; the one-slot
        // array lets the lambda hand that intent out.
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        assertEquals(SendBirdChatActivity.class.getName(), next[0].intent.getComponent().getClassName());
        return next[0];
    }

    private static Activity open(IntentForResult chat) {
        return Robolectric.buildActivity(SendBirdChatActivity.class, chat.intent).setup().get();
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_message)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
    }

    @Test
    public void theChatIconAndTheDrawerOpenTheHubsChannel() throws Exception {
        MainActivity main = mainScreen("db2");
        assertEquals(View.VISIBLE, main.findViewById(R.id.chat).getVisibility());
        main.findViewById(R.id.chat).performClick();
        IntentForResult icon = nextChat(main);
        // The icon opens the chat with request code 101, while a chat reopened from a picked
        // channel uses 100, as the pick test below shows.
        assertEquals(101, icon.requestCode);
        assertEquals("36db9.Partners", icon.intent.getStringExtra("channelUrl"));
        assertEquals(main.userId, icon.intent.getStringExtra("uuid"));
        assertEquals("Amit Singh", icon.intent.getStringExtra("nickname"));
        // Drawer item 3 opens the same channel as the icon.
        shadowOf((ListView) main.findViewById(R.id.drawerList)).performItemClick(3);
        assertEquals("36db9.Partners", nextChat(main).intent.getStringExtra("channelUrl"));
    }

    @Test
    public void theRunnersMessageShowsInTheChannelUnderHisName() throws Exception {
        MainActivity main = mainScreen("db2");
        main.findViewById(R.id.chat).performClick();
        IntentForResult opened = nextChat(main);
        Activity chat = open(opened);
        ListView list = (ListView) chat.findViewById(R.id.chat_messages);
        int before = list.getCount();
        send(chat, "Reached the store");
        // A message of only spaces is not sent, so the count grows by one, not two.
        send(chat, "   ");
        assertEquals(before + 1, list.getCount());
        assertEquals("Amit Singh : Reached the store", list.getItemAtPosition(before));
        // A second chat built from the same intent shows the message too, so it outlives the
        // activity that sent it.
        assertTrue(texts(open(opened)).contains("Amit Singh : Reached the store"));
    }

    // picks the channel in the chat's channel list: the chat closes, and its result reaches the main screen
    private static IntentForResult pick(MainActivity main, IntentForResult opened, String channel) throws InterruptedException {
        // Picks the channel in the chat's channel list; the chat then finishes, and its result is
        // passed to the main screen.
        Activity chat = open(opened);
        chat.findViewById(R.id.chat_channel).performClick();
        ShadowAlertDialog channels = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The item is found by its text, so the order of channels in the dialog doesn't matter.
        channels.clickOnItem(Arrays.asList(channels.getItems()).indexOf(channel));
        assertTrue(chat.isFinishing());
        // Robolectric does not deliver a finished activity's result on its own, so the chat's
        // result code and intent are handed to the main screen here, which then starts the next
        // chat.
        shadowOf(main).receiveResult(opened.intent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        return nextChat(main);
    }

    @Test
    public void aChannelPickedInTheChatOpensTheChatOnIt() throws Exception {
        MainActivity main = mainScreen("db2");
        main.findViewById(R.id.chat).performClick();
        IntentForResult reopened = pick(main, nextChat(main), "36db9.Partners");
        assertEquals(100, reopened.requestCode);
        assertEquals("36db9.Partners", reopened.intent.getStringExtra("channelUrl"));
        // and a channel picked in that chat opens its chat in turn
        assertEquals("36db9.Partners", pick(main, reopened, "36db9.Partners").intent.getStringExtra("channelUrl"));
    }

    @Test
    public void theChatIdIsMadeBeforeTheScreenHasAContextAndStaysTheSame() throws Exception {
        String userId = mainScreen("db2").userId;
        assertFalse(userId.isEmpty());
        // A MainActivity made with new, with no context attached, gets the same id, so the id is
        // fixed before the screen has a context.
        assertEquals(userId, new MainActivity().userId);
    }

    @Test
    public void theChatIconIsHiddenWhenTheHubTurnsTheChatOff() throws Exception {
        // Set before mainScreen, so the option is already on the server when the main screen
        // loads.
        server.setOption("show_chat", "0");
        assertEquals(View.GONE, mainScreen("db2").findViewById(R.id.chat).getVisibility());
    }
}
