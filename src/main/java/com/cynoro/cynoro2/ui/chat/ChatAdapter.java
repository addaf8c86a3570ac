/*
 * Shows a chat as a RecyclerView list of three kinds of rows, picked per item from
 * ChatBubleModel.getMember_id(): -1 gives an info row, a match with the static
 * ChatActivity.user_id gives a sent bubble, and anything else gives a received bubble. Each holder
 * sets its text sizes once, when it is created, from the "text_size_value" default preference.
 * bind then fills the time, the text or an image strip, and a long-press listener. For a
 * moderator, that listener builds a Base64 JSON request from ChatActivity's static session fields
 * and the message id, then hands it to ChatReqManager to recover or delete the message. Tapping an
 * image copies it into ChatActivity's static full-screen view.
 */
package com.cynoro.cynoro2.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cynoro.cynoro2.R;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference, not copied: every position lookup and getItemCount read this same list.
     */
    private List<ChatBubleModel> mMessageList;
    /**
     * Built from the constructor's context; both bubble holders use it to read the moderator flag
     * and to send the delete or recover request.
     */
    private ChatReqManager reqManager;

    /**
     * View types double as the switch keys in onCreateViewHolder and onBindViewHolder, so the
     * three values must stay distinct.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    private static final int VIEW_TYPE_INFO = 3;

    private Random random = new Random();
    /**
     * Drawn once per adapter in 0..9 and added into the name colour formula, so a member keeps one
     * colour for this adapter's life but may get another in a new adapter.
     */
    private final int randomColor = random.nextInt(10);

    ChatAdapter(Context context, List<ChatBubleModel> messageList) {
        mContext = context;
        mMessageList = messageList;
        reqManager = new ChatReqManager(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The -1 check comes first, so an info item is never compared with the user id.
        if (mMessageList.get(position).getMember_id() == -1)
            return VIEW_TYPE_INFO;
        // Reads the static ChatActivity.user_id at call time, so it must hold the current user's
        // id before rows are laid out.
        return ChatActivity.user_id == mMessageList.get(position).getMember_id() ? VIEW_TYPE_MESSAGE_SENT : VIEW_TYPE_MESSAGE_RECEIVED;
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    // Inflates the appropriate layout according to the ViewType.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sender_bbl_chat, parent, false);
            return new SentMessageHolder(view, mContext);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.receiver_bbl_chat, parent, false);
            return new ReceivedMessageHolder(view, mContext);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.info_bbl_chat, parent, false);
            return new InfoMessageHolder(view, mContext);
        }
    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatBubleModel message = mMessageList.get(holder.getAdapterPosition());

        // The view type here is the one onCreateViewHolder got for this holder, so each cast
        // matches the holder class built there.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_INFO:
                ((InfoMessageHolder) holder).bind(message);
                break;
        }
    }

    // Sent message
    class SentMessageHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder and reused on every bind, since RecyclerView recycles holders
         * across messages.
         */
        TextView messageText, timeText;
        LinearLayout imgContainer;
        ConstraintLayout msgCL;

        SentMessageHolder(View itemView, Context context) {
            super(itemView);
            messageText = itemView.findViewById(R.id.text_message_body);
            timeText = itemView.findViewById(R.id.text_message_time);

            imgContainer = itemView.findViewById(R.id.imgLL);
            msgCL = itemView.findViewById(R.id.msgCL);

            // Values 0 to 3 step both sizes up by 2sp. Any other value keeps the layout's own
            // sizes. Holders that already exist ignore later preference changes.
            int sizeValue = PreferenceManager.getDefaultSharedPreferences(context).getInt("text_size_value", 0);
            switch (sizeValue){
                case 0:
                    messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    break;
                case 1:
                    messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    break;
                case 2:
                    messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    break;
                case 3:
                    messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                    timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    break;
                default:
                    break;
            }
        }

        /**
         * Everything set here is reset or overwritten on each call, because the holder may still
         * show a previous message.
         */
        void bind(final ChatBubleModel message) {
            // Replaced on every bind so the listener captures the message now shown, not one from
            // an earlier bind.
            msgCL.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String isModerator = reqManager.getDefaults(ChatActivity.PREF_KEY_IS_MODERATOR, mContext);
                    // The stored string must parse as true, which Boolean.parseBoolean accepts in
                    // any letter case; null and empty are rejected before parsing.
                    if(isModerator != null && !isModerator.isEmpty() && Boolean.parseBoolean(isModerator)) {
                        // Request body: the session fields from ChatActivity's statics, plus a
                        // nested "data" object that carries only the message id.
                        JSONObject rDto = new JSONObject();

                        String encodedMsgDto = "";
                        try {
                            rDto.put("member_id", ChatActivity.user_id);
                            rDto.put("secure_num", ChatActivity.sec_number);
                            rDto.put("company_id", ChatActivity.company_id);
                            rDto.put("room_module", ChatActivity.room_module);
                            rDto.put("room_id", ChatActivity.room_id);

                            JSONObject data = new JSONObject();
                            data.put("id", message.getId());
                            rDto.put("data", data);

                            // The JSON text is turned into UTF-8 bytes and then Base64 with the
                            // DEFAULT flag, which wraps lines and ends with a newline.
                            encodedMsgDto = Base64.encodeToString(rDto.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The removed flag chooses the action, so a long press on a removed
                        // message asks to recover it and on any other asks to delete it.
                        if(message.getIs_removed() != 0) reqManager.recoverMsgRequest(encodedMsgDto, message.getId());
                        else reqManager.deleteMsgRequest(encodedMsgDto, message.getId());
                    }
                    // Returning false leaves the long press unconsumed, so other handling of the
                    // event can still run.
                    return false;
                }
            });
            // Clears image views that a recycled holder may still hold from its previous message.
            imgContainer.removeAllViews();

            // Resets the colour, since a recycled holder may still be red from a removed message.
            messageText.setTextColor(Color.BLACK);

            // Keeps only the second space-separated token, so "d 12:30" shows "12:30"; a value
            // with no space is shown whole.
            if(message.getDate_added().contains(" "))
                timeText.setText(message.getDate_added().split(" ")[1]);
            else
                timeText.setText(message.getDate_added());

            // A removed message shows a red placeholder and returns early, so neither its text nor
            // its images are drawn.
            if(message.getIs_removed() != 0) {
                messageText.setTextColor(Color.RED);
                messageText.setText("THIS MESSAGE HAS BEEN REMOVED");
                return;
            } else {
                messageText.setText(message.getMessage());
            }

            // Text takes priority: images are added only when the message text is empty.
            if (!message.getMessage().isEmpty()) {
                messageText.setText(message.getMessage());
            } else {
                messageText.setText("");
                if (message.getImages_data().size() > 0) {

                    // One ImageView per entry, each string parsed as a URI, all appended in list
                    // order to imgContainer.
                    for (int i = 0; i < message.getImages_data().size(); i++) {

                        ImageView img = new ImageView(mContext);
                        img.setImageURI(Uri.parse(message.getImages_data().get(i)));
                        System.out.println(message.getImages_data().get(i));
                        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // LayoutParams sizes are in pixels, so each image box is 400x400 px
                        // regardless of screen density.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(400,
                                400);

                        // If nothing could be loaded from the URI, the drawable stays null, so a
                        // system placeholder icon is shown at 400 px wide with wrapped height.
                        if (img.getDrawable() == null) {
                            img.setImageResource(android.R.drawable.ic_menu_report_image);
                            params = new LinearLayout.LayoutParams(400,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        img.setLayoutParams(params);

                        // On tap, the image's current drawable goes to the shared full-screen
                        // ImageView in ChatActivity and its container becomes visible.
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Drawable imageDrawable = img.getDrawable();
                                ChatActivity.fullScreenImg.setImageDrawable(imageDrawable);
                                ChatActivity.fullScreenContainer.setVisibility(View.VISIBLE);

                            }
                        });
                        imgContainer.addView(img);
                    }

                }
            }
        }
    }

    // Received message
    class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        /**
         * Same layout ids as the sent bubble, plus a name label for the sender.
         */
        TextView messageText, timeText, nameText;
        LinearLayout imgContainer;
        ConstraintLayout msgCL;

        ReceivedMessageHolder(View itemView, Context context) {
            super(itemView);
            messageText = itemView.findViewById(R.id.text_message_body);
            timeText = itemView.findViewById(R.id.text_message_time);
            nameText = itemView.findViewById(R.id.text_message_name);

            imgContainer = itemView.findViewById(R.id.imgLL);
            msgCL = itemView.findViewById(R.id.msgCL);

            // Same size steps as the sent bubble, with the name sized like the time.
            int sizeValue = PreferenceManager.getDefaultSharedPreferences(context).getInt("text_size_value", 0);
            switch (sizeValue){
                case 0:
                    messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    break;
                case 1:
                    messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    break;
                case 2:
                    messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    break;
                case 3:
                    messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                    timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    break;
                default:
                    break;
            }
        }

        void bind(final ChatBubleModel message) {
            // Maps a member to one of nine slots; for example member 5 with randomColor 3 gives
            // (5+10+3)%9 = 0, black. Java's % keeps the sign, so a negative sum lands in default
            // and shows black.
            switch ((message.getMember_id() + 10 + randomColor) % 9) {
                case 0:
                    nameText.setTextColor(Color.BLACK);
                    break;
                case 1:
                    nameText.setTextColor(Color.BLUE);
                    break;
                case 2:
                    nameText.setTextColor(Color.RED);
                    break;
                case 3:
                    nameText.setTextColor(Color.GREEN);
                    break;
                case 4:
                    nameText.setTextColor(Color.YELLOW);
                    break;
                case 5:
                    nameText.setTextColor(Color.CYAN);
                    break;
                case 6:
                    nameText.setTextColor(Color.MAGENTA);
                    break;
                case 7:
                    nameText.setTextColor(Color.GRAY);
                    break;
                case 8:
                    nameText.setTextColor(Color.MAGENTA);
                    break;
                default:
                    nameText.setTextColor(Color.BLACK);
            }
            // Same moderator long-press request as the sent bubble, built from this row's message
            // id.
            msgCL.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String isModerator = reqManager.getDefaults(ChatActivity.PREF_KEY_IS_MODERATOR, mContext);
                    if(isModerator != null && !isModerator.isEmpty() && Boolean.parseBoolean(isModerator)) {
                        JSONObject rDto = new JSONObject();

                        String encodedMsgDto = "";
                        try {
                            rDto.put("member_id", ChatActivity.user_id);
                            rDto.put("secure_num", ChatActivity.sec_number);
                            rDto.put("company_id", ChatActivity.company_id);
                            rDto.put("room_module", ChatActivity.room_module);
                            rDto.put("room_id", ChatActivity.room_id);

                            JSONObject data = new JSONObject();
                            data.put("id", message.getId());
                            rDto.put("data", data);

                            encodedMsgDto = Base64.encodeToString(rDto.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(message.getIs_removed() != 0) reqManager.recoverMsgRequest(encodedMsgDto, message.getId());
                        else reqManager.deleteMsgRequest(encodedMsgDto, message.getId());
                    }
                    return false;
                }
            });

            // Clears leftover image views and the red colour a recycled holder may carry.
            imgContainer.removeAllViews();
            messageText.setTextColor(Color.BLACK);

            if(message.getDate_added().contains(" "))
                timeText.setText(message.getDate_added().split(" ")[1]);
            else
                timeText.setText(message.getDate_added());
            nameText.setText(message.getMember_name());

            // Only a positive removed flag shows the placeholder; unlike the sent bubble there is
            // no early return, because the content branch sits in the else.
            if(message.getIs_removed() > 0) {
                messageText.setTextColor(Color.RED);
                messageText.setText("THIS MESSAGE HAS BEEN REMOVED");

            } else {

                // Text takes priority; images are built only when the text is empty, with the same
                // 400 px sizing and broken-image fallback as sent bubbles.
                if (!message.getMessage().isEmpty()) {
                    messageText.setText(message.getMessage());
                } else {
                    messageText.setText("");
                    if (message.getImages_data().size() > 0) {

                        for (int i = 0; i < message.getImages_data().size(); i++) {

                            // A fresh ImageView per entry; its tap listener opens ChatActivity's
                            // full-screen view with this image's drawable.
                            ImageView img = new ImageView(mContext);
                            img.setImageURI(Uri.parse(message.getImages_data().get(i)));
                            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(400,
                                    400);

                            if (img.getDrawable() == null) {
                                img.setImageResource(android.R.drawable.ic_menu_report_image);
                                params = new LinearLayout.LayoutParams(400,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                            }
                            img.setLayoutParams(params);

                            img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Drawable imageDrawable = img.getDrawable();
                                    ChatActivity.fullScreenImg.setImageDrawable(imageDrawable);
                                    ChatActivity.fullScreenContainer.setVisibility(View.VISIBLE);

                                }
                            });
                            imgContainer.addView(img);
                        }

                    }
                }
            }

        }
    }

    // Info message
    class InfoMessageHolder extends RecyclerView.ViewHolder {
        /**
         * Info rows have no time or name, just a text line and the view with id progressLL.
         */
        TextView messageText;
        LinearLayout imgContainer;

        InfoMessageHolder(View itemView, Context context) {
            super(itemView);
            messageText = itemView.findViewById(R.id.text_message_body);
            imgContainer = itemView.findViewById(R.id.progressLL);

            // Each step is 2sp smaller than the message text in the chat bubbles, running from
            // 14sp at value 0 to 20sp at value 3.
            int sizeValue = PreferenceManager.getDefaultSharedPreferences(context).getInt("text_size_value", 0);
            switch (sizeValue){
                case 0:
                    messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    break;
                case 1:
                    messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    break;
                case 2:
                    messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    break;
                case 3:
                    messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    break;
                default:
                    break;
            }
        }

        void bind(ChatBubleModel message) {
            // Both visibilities are set in each branch, so a recycled holder switches cleanly:
            // empty text shows the progressLL view and hides the text, and non-empty text does the
            // reverse.
            if (message.getMessage().isEmpty()) {
                imgContainer.setVisibility(View.VISIBLE);
                messageText.setVisibility(View.GONE);
                messageText.setText("");
            } else {
                messageText.setText(message.getMessage());
                messageText.setVisibility(View.VISIBLE);
                imgContainer.setVisibility(View.GONE);
            }
        }
    }

}
