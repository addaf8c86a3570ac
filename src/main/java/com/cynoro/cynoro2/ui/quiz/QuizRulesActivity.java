/*
 * Shows an exam's terms and, when the play image is tapped, starts QuizActivity with a randomly
 * chosen subset of the exam's questions. The exam arrives as a JSON string extra, which is parsed
 * into an ExamsModel. The model's question count, question array, title, id and clock setting
 * become QuizActivity's extras. A separate method requests the exam list for the stored card
 * number through a Volley queue, and the queue is stopped when the activity is destroyed.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.cynoro.cynoro2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizRulesActivity extends AppCompatActivity {
    TextView title, rulesText;
    ImageView play;

    RequestQueue queue;
    RxSharedPreferences rxPreferences;

    /**
     * Forwarded to QuizActivity; a value of 1 also makes play send every question.
     */
    int typeLearn = 0;
    String examID = "2";
    ExamsModel model;

    String name = "";
    boolean oneExam = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_rules);

        queue = Volley.newRequestQueue(this);
        rxPreferences = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(this));

        Bundle extras = getIntent().getExtras();
        // model is set only when extras exist and "obj" parses.
        if (extras != null) {
            typeLearn = extras.getInt("learn");
            oneExam = extras.getBoolean("one");

            try {
                JSONObject obj = new JSONObject(extras.getString("obj"));
                model = new ExamsModel(obj);
                name = extras.getString("name");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        title = findViewById(R.id.titleTV);
        rulesText = findViewById(R.id.instructTV);
        play = findViewById(R.id.playImageVIew);

        rulesText.setText(model.getTerms());

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // num_of_q caps how many questions are sent; in learn mode the 0 makes
                // myQListRandomize send all of them.
                int qCount = Integer.parseInt(model.getNum_of_q());
                if (typeLearn == 1) qCount = 0;

                Intent i = new Intent(QuizRulesActivity.this, QuizActivity.class);
                // Passed as a string because QuizActivity parses "qs" back into a JSONArray.
                i.putExtra("qs", String.valueOf(myQListRandomize(qCount, model.getExams_qs_arr())));
                i.putExtra("learn", typeLearn);
                i.putExtra("title", model.getTitle());
                i.putExtra("qID", model.getId());
                // QuizActivity turns its chronometer on only when this value is "1".
                i.putExtra("timer", model.getClock());
                i.putExtra("name", name);
                i.putExtra("one", oneExam);

                startActivity(i);
            }
        });
    }

    /**
     * Parses the questions, shuffles them and keeps the first qCount. For example, 20 questions
     * with qCount 8 give 8 distinct random questions. If a JSONException is thrown while reading
     * items, the parsed input is returned in its original order. If the input itself does not
     * parse, an empty array is returned, and QuizActivity closes on that.
     */
    JSONArray myQListRandomize(int qCount, String exams_qs_arr) {
        JSONArray jsonArray = new JSONArray();

        List<SingleQuestionModel> listQ = new ArrayList<>();

        try {
            jsonArray = new JSONArray(exams_qs_arr);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                listQ.add(new SingleQuestionModel(jsonObject));
            }

            Collections.shuffle(listQ);

            // A count of 0, a negative count or one above the list size all mean every shuffled
            // question.
            if (qCount == 0 || (qCount > listQ.size()) || qCount < 0) {
                qCount = listQ.size();
            }

            jsonArray = new JSONArray();

            for (int i = 0; i < qCount; i++) {
                jsonArray.put(listQ.get(i).getJSObject());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    /**
     * Posts the key, the stored card number and examID. When apiNum is "1" it builds an ExamsModel
     * for each entry of exams_arr; otherwise, when apiMsg is "3", it shows a toast. Parse errors
     * are printed and network errors are logged.
     */
    void postGetMyData() {

        StringRequest getMyData = new StringRequest(Request.Method.POST, "https://api.example/?app=api_exams_list",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            String msg = jsonObject.getString("apiMsg");
                            String num = jsonObject.getString("apiNum");

                            if (num.equals("1")) {

                                JSONArray arr = jsonObject.getJSONArray("exams_arr");

                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject jO = arr.getJSONObject(i);
                                    ExamsModel model = new ExamsModel(jO);
                                }

                            } else if (msg.equals("3")) {
                                Toast.makeText(QuizRulesActivity.this, "אין שאלונים", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", "EXAMS_LIST_API_KEY");

                String cNum = rxPreferences.getString("card_number", null).get();

                params.put("member_id", cNum);
                params.put("exam_id", examID);

                return params;
            }
        };

        queue.add(getMyData);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads, so no further requests from this screen are
        // processed after it is gone.
        queue.stop();
        super.onDestroy();
    }
}
