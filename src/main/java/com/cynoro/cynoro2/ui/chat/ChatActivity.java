/*
 * Shows one chat room. onCreate copies the room and member from the intent extras into static
 * fields, which ChatReqManager.encodedDto reads when building requests. loadMessages shows a
 * progress row, then replaces the list with the server's messages; send posts the text and
 * reloads. ChatReqManager calls setRemoved after a delete or recover succeeds.
 */
package com.cynoro.cynoro2.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynoro.cynoro2.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A chat room the site opens: chat/<room_module>/<room_id>/<member_id>/<member_sec>/<company_id>.
 */
public class ChatActivity extends AppCompatActivity {
    public static final String PREF_KEY_IS_MODERATOR = "PREF_KEY_IS_MODERATOR";
    /**
     * Static so ChatReqManager.encodedDto can read them without a reference to the activity; each
     * new ChatActivity overwrites them.
     */
    static int user_id;
    static String sec_number, company_id, room_module, room_id;
    /**
     * Static, and shown or hidden from outside this class; tapping the container hides it again.
     */
    static ImageView fullScreenImg;
    static View fullScreenContainer;

    final List<ChatBubleModel> messages = new ArrayList<>();
    ChatAdapter adapter;
    ChatReqManager reqManager;
    RecyclerView chatRV;
    EditText messageET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Bundle extras = getIntent().getExtras();
        // member_id must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException here.
        user_id = Integer.parseInt(extras.getString("member_id"));
        sec_number = extras.getString("member_sec");
        company_id = extras.getString("company_id");
        room_module = extras.getString("room_module");
        room_id = extras.getString("room_id");

        fullScreenImg = findViewById(R.id.fullScreenImg);
        fullScreenContainer = findViewById(R.id.fullScreenContainer);
        fullScreenContainer.setOnClickListener(v -> fullScreenContainer.setVisibility(View.GONE));
        findViewById(R.id.web_button_left).setOnClickListener(v -> finish());

        chatRV = findViewById(R.id.chatRV);
        chatRV.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatAdapter(this, messages);
        chatRV.setAdapter(adapter);
        reqManager = new ChatReqManager(this);
        messageET = findViewById(R.id.messageET);
        findViewById(R.id.sendBtn).setOnClickListener(v -> send());
        loadMessages();
    }

    void loadMessages() {
        messages.clear();
        // An info row with empty text stands for the progress row until the answer replaces the
        // list.
        messages.add(new ChatBubleModel(""));
        adapter.notifyDataSetChanged();
        try {
            // ChatReqManager calls this callback only when the answer's apiNum is "1"; otherwise
            // the progress row stays.
            reqManager.loadRequest(answer -> {
                JSONArray list = answer.getJSONArray("messages");
                messages.clear();
                for (int i = 0; i < list.length(); i++) {
                    messages.add(new ChatBubleModel(list.getJSONObject(i)));
                }
                adapter.notifyDataSetChanged();
                chatRV.scrollToPosition(messages.size() - 1);
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void send() {
        String text = messageET.getText().toString().trim();
        if (text.isEmpty()) return;
        try {
            // The input is cleared only after the server accepts the message, so text whose send
            // fails stays in the field.
            reqManager.sendRequest(text, answer -> {
                messageET.setText("");
                loadMessages();
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Marks one message removed (1) or not (0) after the server did. */
    void setRemoved(int id, int removed) {
        for (ChatBubleModel message : messages) {
            // Updates every message with this id, then redraws the whole list.
            if (message.getId() == id) message.setIs_removed(removed);
        }
        adapter.notifyDataSetChanged();
    }
}
