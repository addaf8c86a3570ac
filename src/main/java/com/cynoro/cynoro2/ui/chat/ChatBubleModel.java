/*
 * One chat message parsed from the server's JSON, or a local info row with id 0 and member_id -1.
 * Only is_removed can change after construction, through ChatActivity.setRemoved.
 */
package com.cynoro.cynoro2.ui.chat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chat message as the server sends it; member_id -1 marks an info row.
 */
public class ChatBubleModel {
    private final int id;
    private final int member_id;
    private final String member_name;
    private final String message;
    private final String date_added; // "yyyy-MM-dd HH:mm:ss"
    /**
     * 1 when the message is removed, 0 otherwise; info rows keep the default 0.
     */
    private int is_removed;
    private final List<String> images_data = new ArrayList<>();

    /** An info row; an empty text shows the progress row. */
    ChatBubleModel(String message) {
        this.id = 0;
        this.member_id = -1;
        this.member_name = "";
        this.message = message;
        this.date_added = "";
    }

    /**
     * id, member_id, member_name, message, date_added and is_removed are required, and
     * getInt/getString throw JSONException if any is missing; images_data is optional.
     */
    ChatBubleModel(JSONObject json) throws JSONException {
        id = json.getInt("id");
        member_id = json.getInt("member_id");
        member_name = json.getString("member_name");
        message = json.getString("message");
        date_added = json.getString("date_added");
        is_removed = json.getInt("is_removed");
        // optJSONArray returns null when the key is missing or is not an array; the loop condition
        // then ends at once and the list stays empty.
        JSONArray images = json.optJSONArray("images_data");
        for (int i = 0; images != null && i < images.length(); i++) {
            images_data.add(images.getString(i));
        }
    }

    public int getId() {
        return id;
    }

    public int getMember_id() {
        return member_id;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getMessage() {
        return message;
    }

    public String getDate_added() {
        return date_added;
    }

    public int getIs_removed() {
        return is_removed;
    }

    void setIs_removed(int is_removed) {
        this.is_removed = is_removed;
    }

    /**
     * Returns the field itself, so callers share this message's list.
     */
    public List<String> getImages_data() {
        return images_data;
    }
}
