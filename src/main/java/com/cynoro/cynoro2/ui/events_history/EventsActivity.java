/*
 * Shows a user's saved history entries and lets the user delete one or switch the active member to
 * one. The launching intent's "history" extra holds a JSON array string, which is parsed into the
 * list in reverse order, and its "userID" extra marks the logged-in member's row. The adapter
 * reports row clicks back through onItemClick with an action code: 0 removes the entry from the
 * list and from the array stored in shared preferences, and 1 writes that entry's card and
 * security numbers into preferences and returns. Each exit ends with RESULT_OK, and every exit
 * except back also sets a "web_result" extra telling the caller where to go next.
 */
package com.cynoro.cynoro2.ui.events_history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.cynoro.cynoro2.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EventsActivity extends AppCompatActivity implements MyRecyclerViewAdapter.ItemClickListener {
    /**
     * Keys into the default shared preferences: the card and security numbers identify the active
     * member, and the history key holds a JSON array of objects that each carry a "memberID"
     * field.
     */
    private static final  String PREF_KEY_CARD_NUMBER = "card_number";
    private static final  String PREF_KEY_SECURITY_NUMBER = "security_number";
    private static final  String PREF_DATA_ARRAY_HISTORY = "history_array_data";
    private View backBtn, homeBtn, cardBtn, qrBtn;
    MyRecyclerViewAdapter adapter;
    RecyclerView recyclerView;
    List<historyModel> mList;
    /**
     * Stays empty when the intent has no extras; otherwise it is whatever "userID" held, and the
     * adapter compares it with each row's memberID.
     */
    String loggedUser = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        String history = null;
        Bundle extras = getIntent().getExtras();
        if(extras!=null) {//If we have extra
            history = extras.getString("history");
            loggedUser = extras.getString("userID");
            // The list is created only when extras exist, and it is the same list object the
            // adapter renders later.
            mList = new ArrayList<>();
            JSONArray mJSONArray = new JSONArray();
            if(history!=null && !history.isEmpty()) {
                try {
                    mJSONArray = new JSONArray(history);
                    for (int i=0;i<mJSONArray.length();i++) {
                        // Inserting at index 0 reverses the stored order, so the array's last
                        // element appears first: an array [A, B, C] becomes the list [C, B, A].
                        mList.add(0, new historyModel(mJSONArray.getString(i)));
                    }
                } catch (JSONException e) {
                    // A parse failure stops the loop, so entries added before the bad element stay
                    // in the list and the rest are skipped.
                    e.printStackTrace();
                }
            }
        }

        // set up the RecyclerView
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this list reference, so a removal from mList in onItemClick changes
        // exactly what the adapter shows, provided it is followed by a notify call.
        adapter = new MyRecyclerViewAdapter(this, mList, loggedUser);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        // add top bar buttons
        backBtn = findViewById(R.id.web_button_left);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns RESULT_OK with no result intent, so the caller gets no "web_result"
                // value.
                setResult(RESULT_OK);
                finish();
            }
        });

        homeBtn = findViewById(R.id.web_button_home);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home, card and QR buttons differ only in the "web_result" value ("home",
                // "card", "qr") the caller receives before this activity finishes.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("web_result", "home");
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        cardBtn = findViewById(R.id.web_button_card);
        cardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("web_result", "card");
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        qrBtn = findViewById(R.id.web_button_qr);
        qrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("web_result", "qr");
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    /**
     * Sends a blocking HEAD request on the calling thread and returns true only for an HTTP 200.
     * Turning off redirects is a static setting that applies to every HttpURLConnection in the
     * process, so a 3xx answer yields false. Any exception, such as a malformed URL or an I/O
     * error, is printed and also yields false.
     */
    static public boolean exists(String URLName) {
        try {
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con =
                    (HttpURLConnection) new URL(URLName).openConnection();
            con.setRequestMethod("HEAD");
            return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        } }



    @Override
    public void onItemClick(View view, int position, int action) {
        // Preferences are wrapped fresh on each click, and the dialog listeners below capture this
        // wrapper and the clicked position.
        RxSharedPreferences rxPrefs = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(this));
        // Action 0 comes from a row's delete image and 1 from its change image; any other value
        // does nothing.
        switch(action){
            case 0:
                new AlertDialog.Builder(this)
                        .setTitle("\u05de\u05d7\u05e7 \u05e8\u05e9\u05d5\u05de\u05d4")
                        .setMessage("\u05d4\u05d0\u05dd \u05d0\u05ea\u05d4 \u05d1\u05d8\u05d5\u05d7 \u05e9\u05d1\u05e8\u05e6\u05d5\u05e0\u05da \u05dc\u05de\u05d7\u05d5\u05e7 \u05d6\u05d0\u05ea?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The memberID is read before the removal, because after remove()
                                // the same position refers to the next entry.
                                final String memID = mList.get(position).memberID;
                                mList.remove(position);
                                adapter.notifyItemRemoved(position);
                                // If the key is absent the default is null, so the stored array is
                                // not rewritten, and the row has already left the list and the
                                // view.
                                String history = rxPrefs.getString(PREF_DATA_ARRAY_HISTORY, null).get();
                                JSONArray his = new JSONArray();
                                if(history!=null && !history.isEmpty()) {
                                    try {
                                        JSONArray mJSONArray = new JSONArray(history);
                                        for (int i=0;i<mJSONArray.length();i++) {
                                            // The filter drops every stored object with this
                                            // memberID, not only the one shown at the clicked
                                            // position.
                                            if(!mJSONArray.getJSONObject(i).getString("memberID").equals(memID))
                                                his.put(mJSONArray.getJSONObject(i));
                                        }
                                        // Writing only after the whole loop succeeds means a JSON
                                        // error leaves the stored array unchanged.
                                        rxPrefs.getString(PREF_DATA_ARRAY_HISTORY).set(his.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                break;
            case 1:
                new AlertDialog.Builder(this)
                        .setTitle("\u05d4\u05d7\u05dc\u05e3 \u05de\u05e9\u05ea\u05de\u05e9")
                        .setMessage("\u05d4\u05d0\u05dd \u05d0\u05ea\u05d4 \u05d1\u05d8\u05d5\u05d7 \u05e9\u05d1\u05e8\u05e6\u05d5\u05e0\u05da \u05dc\u05d4\u05d7\u05dc\u05d9\u05e3 \u05de\u05e9\u05ea\u05de\u05e9 \u05d6\u05d4?")
                        .setPositiveButton("\u05db\u05df", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                final String memID = mList.get(position).memberID;
                                final String memSec = mList.get(position).memberSec;
                                // The comparison is called on memID, so an unset card number
                                // (null) counts as different and leads to a switch. If the ID
                                // matches, nothing is written and a toast is shown.
                                if(!memID.equals(rxPrefs.getString(PREF_KEY_CARD_NUMBER, null).get())) {
                                    rxPrefs.getString(PREF_KEY_CARD_NUMBER, null).set(memID);
                                    // The card and security numbers are written as a pair so they
                                    // always describe the same member, and then the caller is sent
                                    // home.
                                    rxPrefs.getString(PREF_KEY_SECURITY_NUMBER, null).set(memSec);
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra("web_result", "home");
                                    setResult(RESULT_OK, resultIntent);
                                    finish();
                                }else{
                                    Toast.makeText(EventsActivity.this, "\u05de\u05e9\u05ea\u05de\u05e9 \u05de\u05d7\u05d5\u05d1\u05e8", Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setNegativeButton("\u05dc\u05d0", null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                break;
        }
    }
}
