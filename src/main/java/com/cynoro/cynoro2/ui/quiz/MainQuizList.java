/*
 * Shows a list of exams fetched from a server. onCreate sets up the request queue, preferences,
 * back button and an empty list, then postGetMyData posts the member id. On success the response
 * is parsed into ExamsModel objects, the header title is set, and a new MyRecyclerViewAdapter is
 * installed with the list and member name. The layout manager and adapter are attached only inside
 * the response callback, so the RecyclerView has no rows until a response arrives.
 */
package com.cynoro.cynoro2.ui.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainQuizList extends AppCompatActivity {

    RecyclerView recyclerView;
    List<ExamsModel> mList;
    RequestQueue queue;
    RxSharedPreferences rxPreferences;
    MyRecyclerViewAdapter adapter;
    String name = "";
    TextView examsTitleTV;
    String examsTitle = "";
    ImageView backBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_quiz_list);
        queue = Volley.newRequestQueue(this);
        rxPreferences = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(this));
        examsTitleTV = findViewById(R.id.titleTV);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two flags clear the current task, so this screen and anything below it are
                // gone and WebViewActivity becomes the task's root.
                startActivity(new Intent(MainQuizList.this, WebViewActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
        mList = new ArrayList<>();
        recyclerView = findViewById(R.id.qRV);
        postGetMyData();
    }

    /**
     * Volley delivers onResponse on the main thread, which is why the callback can update views
     * directly.
     */
    void postGetMyData(){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://app-server.example/?app=api_exams_list",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        JSONObject  json = null;
                        try {
                            json = new JSONObject(response);
                            String  apiMsg = json.getString("apiMsg");
                            String apiNum = json.getString("apiNum");
                            // These keys are read before the apiNum check, so a response missing
                            // member_name or exams_title throws and skips the exam list even if
                            // exams_arr is present.
                            name = json.getString("member_name");
                            examsTitle = json.getString("exams_title");
                            examsTitleTV.setText(examsTitle);
                            // The list is replaced rather than cleared, so the adapter below gets
                            // a fresh list; if one entry fails to parse, the exams added before it
                            // are still shown.
                            mList = new ArrayList<>();
                            // Only an apiNum of "1" fills the list.
                            if(apiNum.equals("1")){
                                JSONArray exams_arr = json.getJSONArray("exams_arr");
                                for (int i = 0 ; i < exams_arr.length(); i++) {
                                    JSONObject jsonObject = exams_arr.getJSONObject(i);
                                    ExamsModel eM = new ExamsModel(jsonObject);
                                    mList.add(eM);
                                }
                            } else if (apiMsg.equals("3")){
                                Toast.makeText(MainQuizList.this, "אין שאלונים", Toast.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        System.out.println(mList.size());
// set up the RecyclerView
                        recyclerView.setLayoutManager(new LinearLayoutManager(MainQuizList.this));
                        // Runs even after a JSONException, so a malformed response still gets an
                        // adapter, with an empty list when nothing was parsed.
                        adapter = new MyRecyclerViewAdapter(MainQuizList.this, mList, name);
                        recyclerView.setAdapter(adapter);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged and no adapter is set, so the list shows no rows.
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls getParams when it sends the request and form-encodes these pairs
                // into the POST body.
                Map<String, String>  params = new HashMap<>();
                params.put("key", "YOUR_API_KEY");
                // member_id is read at send time from the card_number preference, with null as the
                // default.
                params.put("member_id", rxPreferences.getString("card_number", null).get());
                return params;
            }
        };
        queue.add(postRequest);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so no further queued requests are processed once the
        // activity is gone.
        queue.stop();
        super.onDestroy();
    }
}
