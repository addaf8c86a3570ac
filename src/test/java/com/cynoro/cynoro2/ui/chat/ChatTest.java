/*
 * Drives the chat room of room 31 in the events module against the stub server, checking adapter
 * view types and bound rows. open builds the activity with a member's card and security number and
 * waits for at least three messages. row idles the main looper first so the RecyclerView has laid
 * out its holders. One test covers own and others' messages, the full-screen image, reloading and
 * sending. The other shows that member 1001's long press removes and recovers a message while
 * member 1002's changes nothing.
 */
package com.cynoro.cynoro2.ui.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynoro.cynoro2.Host;
import com.cynoro.cynoro2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The chat room in the stub's room events/31. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private ChatActivity chat;

    private void open(String card, String security) {
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent(Host.start(), ChatActivity.class)
                .putExtra("room_module", "events").putExtra("room_id", "31").putExtra("member_id", card)
                .putExtra("member_sec", security).putExtra("company_id", "7")).setup().get();
        // The tests read rows 0 to 2, so at least three messages must be loaded before they run.
        Host.waitFor(() -> chat.messages.size() >= 3);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper();
    }

    private View row(int position) {
        ShadowLooper.idleMainLooper();
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers only ask for positions the wait in open covered.
        RecyclerView.ViewHolder holder = chat.chatRV.findViewHolderForAdapterPosition(position);
        return holder.itemView;
    }

    private String text(int position) {
        return ((TextView) row(position).findViewById(R.id.text_message_body)).getText().toString();
    }

    @Test
    public void membersMessagesShowAsSentAndReceivedAndASentOneComesBack() {
        open("1001", "2222");
        // Row 0 is another member's message, type 2, and carries the sender's name; row 1 is the
        // member's own, type 1, shown with its time.
        assertEquals(2, chat.adapter.getItemViewType(0));
        assertEquals("Avi Cohen", ((TextView) row(0).findViewById(R.id.text_message_name)).getText().toString());
        assertEquals(1, chat.adapter.getItemViewType(1));
        assertEquals("10:01:00", ((TextView) row(1).findViewById(R.id.text_message_time)).getText().toString());

        ViewGroup images = row(2).findViewById(R.id.imgLL);
        // Clicking the first image of row 2 shows the static full-screen container, and clicking
        // the container hides it again.
        images.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, ChatActivity.fullScreenContainer.getVisibility());
        ChatActivity.fullScreenContainer.performClick();
        assertEquals(View.GONE, ChatActivity.fullScreenContainer.getVisibility());

        // Right after loadMessages the list holds a single empty-text item of view type 3, which
        // the reload then replaces with at least three messages.
        chat.loadMessages();
        assertEquals(1, chat.messages.size());
        assertEquals(3, chat.adapter.getItemViewType(0));
        assertEquals("", chat.messages.get(0).getMessage());
        Host.waitFor(() -> chat.messages.size() >= 3);

        // A message of only spaces is sent first; the wait for exactly one more message shows that
        // it added nothing.
        int before = chat.messages.size();
        chat.messageET.setText("  ");
        chat.findViewById(R.id.sendBtn).performClick();
        chat.messageET.setText("Hello room");
        chat.findViewById(R.id.sendBtn).performClick();
        Host.waitFor(() -> chat.messages.size() == before + 1);
        assertEquals("Hello room", text(before));
        assertEquals(1, chat.adapter.getItemViewType(before));
    }

    @Test
    public void moderatorLongPressRemovesAndRecoversOthersChangeNothing() {
        open("1002", "3333");
        // The room is reopened after member 1002's long press, so the check reads the messages
        // afresh and shows the text was not removed.
        row(1).findViewById(R.id.msgCL).performLongClick();
        ShadowLooper.idleMainLooper();
        open("1002", "3333");
        assertEquals("Hi Avi", text(1));

        open("1001", "2222");
        row(0).findViewById(R.id.msgCL).performLongClick();
        // Repeated long presses on the same row toggle the message, and the bound text switches to
        // the removed notice and back.
        Host.waitFor(() -> "THIS MESSAGE HAS BEEN REMOVED".equals(text(0)));
        row(0).findViewById(R.id.msgCL).performLongClick();
        Host.waitFor(() -> "Hello from Avi".equals(text(0)));
    }
}
