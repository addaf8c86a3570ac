/*
 * Runs one pass over a shuffled list of questions that arrives as a JSON string extra, in one of
 * two modes chosen by the "learn" extra. In quiz mode, each question's correct answer goes into a
 * random one of four slots. A tap is marked right or wrong, and a delayed runnable then moves to
 * the next question. In learn mode only the first slot is shown, as a reveal button, and the
 * floating button moves to the next question. qNumb, ansIndex and correctAns are shared by the
 * click handlers, the runnable and setupBtnText. setupBtnText also ends the run: it stops the
 * chronometer, posts a Base64 result payload in quiz mode, and opens ResultActivity in a cleared
 * task.
 */
package com.cynoro.cynoro2.ui.quiz;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.cynoro.cynoro2.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizActivity extends AppCompatActivity {
    private Chronometer timer;
    /**
     * Guards startCount and stopCount, so that a repeated start does not move the base and a
     * repeated stop does not overwrite pauseOffset.
     */
    boolean isRunning = false;
    /**
     * Milliseconds already counted when the chronometer last stopped; startCount subtracts this
     * from the new base, so the time resumes instead of starting again from zero.
     */
    long pauseOffset = 0L;

    FloatingActionButton fbtn;

    TextView question, counter, mainTitle;
    TextView txt1, txt2, txt3, txt4;
    ConstraintLayout ans1, ans2, ans3, ans4;

    List<SingleQuestionModel> qList = new ArrayList<>();
    /**
     * Zero-based index into qList of the question on screen; once it reaches qList.size(),
     * setupBtnText ends the run instead of rendering.
     */
    int qNumb = 0;
    /**
     * Slot number, 1 to 4, that holds the correct answer for the current question; in learn mode
     * it stays 0 until the first reveal sets it to 1, and 0 matches no case in setupBtnText.
     */
    int ansIndex = 0;
    /**
     * Count of taps that matched ansIndex; it is sent in the result text and in the posted
     * payload.
     */
    int correctAns = 0;

    /**
     * True only when the activity was started with extras; it makes a wrong tap also highlight the
     * correct slot, and makes the advance restore all four slots.
     */
    private boolean toShowCorrectAns = false;
    /**
     * Any value above 0 selects learn mode; 0 selects quiz mode.
     */
    int typeLearn = 0;
    /**
     * Background put back on the answer slots after a reveal; btnAction replaces it with the
     * tapped slot's own background before recoloring that slot.
     */
    Drawable defaultBg = null;
    /**
     * Set from the "timer" extra and true only for "1"; when false, the chronometer is hidden and
     * the result screen gets an empty time, but the posted payload still carries one.
     */
    boolean withTimer = true;
    String name = "";
    boolean oneExam = false;

    String quizID;


    RequestQueue queue;
    RxSharedPreferences rxPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        queue = Volley.newRequestQueue(this);
        rxPreferences = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(this));

        String title = "";
        Bundle extras = getIntent().getExtras();
        // Without extras the list stays empty, so the check below closes the activity.
        if (extras != null) {
            toShowCorrectAns = true;
            String qs = extras.getString("qs");
            typeLearn = extras.getInt("learn");
            title = extras.getString("title");
            quizID = extras.getString("qID");
            name = extras.getString("name");
            String t = extras.getString("timer");

            if (t != null && t.equals("1")) {
                withTimer = true;
            } else {
                withTimer = false;
            }

            oneExam = extras.getBoolean("one");

            // A malformed entry stops parsing at that point, and the questions read before it are
            // kept.
            try {
                JSONArray jsonArray = new JSONArray(qs);
                System.out.println(jsonArray);
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);

                    qList.add(new SingleQuestionModel(jsonObject));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The list is shuffled once here, so the question order changes on every launch,
            // whatever order the extra carried.
            Collections.shuffle(qList);
        }

        // Finishing before any view setup means an empty or unparsable list never reaches
        // setupBtnText, which reads qList.get(qNumb).
        if (qList.isEmpty()) {
            finish();
            return;
        }

        timer = findViewById(R.id.timer);
        if (withTimer) {
            timer.setVisibility(View.VISIBLE);
        } else {
            timer.setVisibility(View.GONE);
        }


        question = findViewById(R.id.question);
        mainTitle = findViewById(R.id.titleTV);
        counter = findViewById(R.id.textCounter);

        ans1 = findViewById(R.id.ans1);
        ans2 = findViewById(R.id.ans2);
        ans3 = findViewById(R.id.ans3);
        ans4 = findViewById(R.id.ans4);
        // what fbtn restores before any reveal has saved a background
        defaultBg = ans1.getBackground();

        txt1 = findViewById(R.id.txt1);
        txt2 = findViewById(R.id.txt2);
        txt3 = findViewById(R.id.txt3);
        txt4 = findViewById(R.id.txt4);

        fbtn = findViewById(R.id.fbtn);

        fbtn.hide();
        // The floating button is shown only in learn mode; in quiz mode, moving on is done by the
        // delayed runnable in btnAction.
        if (typeLearn > 0) {
            fbtn.show();
        }

        mainTitle.setText(title);

        // Moves to the next question in learn mode. It renders with the current ansIndex, then
        // overwrites slot 1 with the label text so the answer stays hidden until it is tapped
        // again. It also makes slot 1 clickable again, since btnAction turned that off.
        fbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qNumb++;
                ans1.setClickable(true);

                setupBtnText(ansIndex);
                txt1.setText("הצג");
                txt1.setTextColor(getResources().getColor(R.color.colorAccent));
                ans1.setBackground(defaultBg);
            }
        });

        if (typeLearn > 0) {

            // Tapping the single slot sets ansIndex to 1 and renders again, which puts the correct
            // answer (getAns1) into slot 1, so btnAction always counts this tap as correct.
            ans1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ansIndex = 1;
                    setupBtnText(ansIndex);
                    btnAction(v, 1);
                }
            });

            // Learn mode shows one slot only; setupBtnText does not restore visibility when
            // typeLearn is 1 or more, so these slots stay hidden.
            ans2.setVisibility(View.GONE);
            ans3.setVisibility(View.GONE);
            ans4.setVisibility(View.GONE);
            timer.setVisibility(View.GONE);

            // ansIndex is still 0 here, so only the counter and the question text are filled, and
            // slot 1 shows the label.
            setupBtnText(ansIndex);
            txt1.setText("הצג");
        } else {
            ans1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnAction(v, 1);
                }
            });
            ans2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnAction(v, 2);
                }
            });
            ans3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnAction(v, 3);
                }
            });
            ans4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnAction(v, 4);
                }
            });

            // Quiz mode picks the correct slot, shows the first question, and starts the
            // chronometer from zero.
            ansIndex = random();
            setupBtnText(ansIndex);

            resetCount();
            startCount();
        }
    }

    /**
     * Marks the tapped slot v, numbered i, against ansIndex. All four slots are made unclickable
     * first, so no second tap can count during the delay. In quiz mode, a runnable posted on a
     * Handler for the main thread moves on after 500 ms for a right answer or 1000 ms for a wrong
     * one, which leaves time to see the colors.
     */
    void btnAction(final View v, int i) {
        Handler handler = new Handler();
        Runnable r;

        // Saved before recoloring, so the runnable can give the slot back its own background.
        defaultBg = v.getBackground();

        ans1.setClickable(false);
        ans2.setClickable(false);
        ans3.setClickable(false);
        ans4.setClickable(false);

        int del = 500;
        if (i == ansIndex) {
            correctAns++;

            v.setBackgroundResource(R.drawable.ans_correct_bg);
            setupTextByID(v.getId());
        } else {
            v.setBackgroundResource(R.drawable.ans_wrong_bg);
            setupTextByID(v.getId());

            del = 1000;

            // For example, with ansIndex 3 and a tap on slot 1, slot 1 turns to the wrong
            // background and slot 3 to the correct one, and both texts turn white.
            if (toShowCorrectAns) {
                switch (ansIndex) {
                    case 1:
                        ans1.setBackgroundResource(R.drawable.ans_correct_bg);
                        txt1.setTextColor(Color.WHITE);
                        break;
                    case 2:
                        ans2.setBackgroundResource(R.drawable.ans_correct_bg);
                        txt2.setTextColor(Color.WHITE);
                        break;
                    case 3:
                        ans3.setBackgroundResource(R.drawable.ans_correct_bg);
                        txt3.setTextColor(Color.WHITE);
                        break;
                    case 4:
                        ans4.setBackgroundResource(R.drawable.ans_correct_bg);
                        txt4.setTextColor(Color.WHITE);
                        break;
                }
            }
        }

        // Learn mode renders again with ansIndex 1 and does not advance; only the floating button
        // moves on.
        if (typeLearn > 0) {
            setupBtnText(ansIndex);
            r = new Runnable() {
                public void run() {

                }
            };

            handler.postDelayed(r, 1000);

        } else {
            // Advances to the next question: new index, new random slot, then render. The render
            // may end the run. After that, the slots become clickable again and their backgrounds
            // and text colors are reset. v is always restored, because when toShowCorrectAns is
            // false it is the only slot that was recolored.
            r = new Runnable() {

                public void run() {
                    qNumb++;

                    ansIndex = random();
                    setupBtnText(ansIndex);

                    ans1.setClickable(true);
                    ans2.setClickable(true);
                    ans3.setClickable(true);
                    ans4.setClickable(true);

                    v.setBackground(defaultBg);
                    if (toShowCorrectAns) {
                        ans1.setBackground(defaultBg);
                        ans2.setBackground(defaultBg);
                        ans3.setBackground(defaultBg);
                        ans4.setBackground(defaultBg);

                        txt1.setTextColor(getResources().getColor(R.color.colorAccent));
                        txt2.setTextColor(getResources().getColor(R.color.colorAccent));
                        txt3.setTextColor(getResources().getColor(R.color.colorAccent));
                        txt4.setTextColor(getResources().getColor(R.color.colorAccent));
                    }
                }
            };

            handler.postDelayed(r, del);
        }
    }

    /**
     * Maps a slot's view id to its text view and makes that text white; any other id is ignored.
     */
    private void setupTextByID(int id) {
        switch (id) {
            case R.id.ans1:
                txt1.setTextColor(Color.WHITE);
                break;
            case R.id.ans2:
                txt2.setTextColor(Color.WHITE);
                break;
            case R.id.ans3:
                txt3.setTextColor(Color.WHITE);
                break;
            case R.id.ans4:
                txt4.setTextColor(Color.WHITE);
                break;
        }
    }

    // value is the slot (1-4) that shows the correct answer (getAns1); the others follow in order
    void setupBtnText(int value) {
        // qIndex is the one-based position shown in the counter; when it passes the list size,
        // every question has been handled and the run ends here.
        int qIndex = qNumb + 1;

        if (qIndex > qList.size()) {
            // The count stops first and the base is left as it is, so elapsedMillis is the whole
            // running time of the quiz.
            stopCount();
            long elapsedMillis = SystemClock.elapsedRealtime() - timer.getBase();

            // Only minutes and seconds of the elapsed time are formatted, in UTC so that no zone
            // offset shifts them; for example, 75000 ms gives "01:15".
            SimpleDateFormat df = new SimpleDateFormat("mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = new Date(elapsedMillis);

            // A learn-mode result carries neither a time nor a score, and nothing is posted.
            if (typeLearn > 0) {
                Intent i = new Intent(QuizActivity.this, ResultActivity.class);
                i.putExtra("timer", "");
                i.putExtra("point", "");
                i.putExtra("result", "עברת על כל השאלות");
                i.putExtra("name", name);
                i.putExtra("one", oneExam);

                // NEW_TASK together with CLEAR_TASK clears the existing task before ResultActivity
                // starts, so Back cannot return to this quiz or to the screen before it.
                startActivity(i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                return;
            }

            String timerStr = df.format(d);

            if (!withTimer) {
                timerStr = "";
            }

            Intent i = new Intent(QuizActivity.this, ResultActivity.class);
            i.putExtra("timer", timerStr);
            i.putExtra("point", "");
            // For example, 7 correct out of 10 questions puts correctAns 7 and qList.size() 10
            // into this text.
            i.putExtra("result", "ענית נכון על " + correctAns + " מתוך " + qList.size() + " שאלות.");
            i.putExtra("name", name);
            // The payload uses the formatted time even when withTimer is false; the same string is
            // posted and also passed to the result screen.
            String base64 = base64JSON(correctAns, df.format(d));
            postSetResult(base64);
            i.putExtra("base64", base64);
            i.putExtra("one", oneExam);


            startActivity(i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return;
        }

        // For example, the third of 10 questions shows "10 - 3".
        counter.setText(qList.size() + " - " + qIndex);
        question.setText(qList.get(qNumb).getQuestion());

        // Quiz mode makes all four slots visible again, because a previous question with an empty
        // ans3 or ans4 may have hidden one.
        if (typeLearn < 1) {
            ans1.setVisibility(View.VISIBLE);
            ans2.setVisibility(View.VISIBLE);
            ans3.setVisibility(View.VISIBLE);
            ans4.setVisibility(View.VISIBLE);
        }

        // Answers rotate from the correct slot: slot value gets getAns1, the next slot gets
        // getAns2, and so on, wrapping from 4 to 1. For example, with value 3, slot 3 gets ans1,
        // slot 4 gets ans2, slot 1 gets ans3 and slot 2 gets ans4; a slot is hidden when its
        // answer is empty.
        switch (value) {
            case 1:
                txt1.setText(qList.get(qNumb).getAns1());
                txt2.setText(qList.get(qNumb).getAns2());

                if (qList.get(qNumb).getAns3().isEmpty()) {
                    ans3.setVisibility(View.GONE);
                } else {
                    txt3.setText(qList.get(qNumb).getAns3());
                }

                if (qList.get(qNumb).getAns4().isEmpty()) {
                    ans4.setVisibility(View.GONE);
                } else {
                    txt4.setText(qList.get(qNumb).getAns4());
                }

                break;
            case 2:
                txt2.setText(qList.get(qNumb).getAns1());
                txt3.setText(qList.get(qNumb).getAns2());

                if (qList.get(qNumb).getAns3().isEmpty()) {
                    ans4.setVisibility(View.GONE);
                } else {
                    txt4.setText(qList.get(qNumb).getAns3());
                }

                if (qList.get(qNumb).getAns4().isEmpty()) {
                    ans1.setVisibility(View.GONE);
                } else {
                    txt1.setText(qList.get(qNumb).getAns4());
                }

                break;
            case 3:
                txt3.setText(qList.get(qNumb).getAns1());
                txt4.setText(qList.get(qNumb).getAns2());

                if (qList.get(qNumb).getAns3().isEmpty()) {
                    ans1.setVisibility(View.GONE);
                } else {
                    txt1.setText(qList.get(qNumb).getAns3());
                }

                if (qList.get(qNumb).getAns4().isEmpty()) {
                    ans2.setVisibility(View.GONE);
                } else {
                    txt2.setText(qList.get(qNumb).getAns4());
                }

                break;
            case 4:
                txt4.setText(qList.get(qNumb).getAns1());
                txt1.setText(qList.get(qNumb).getAns2());

                if (qList.get(qNumb).getAns3().isEmpty()) {
                    ans2.setVisibility(View.GONE);
                } else {
                    txt2.setText(qList.get(qNumb).getAns3());
                }

                if (qList.get(qNumb).getAns4().isEmpty()) {
                    ans3.setVisibility(View.GONE);
                } else {
                    txt3.setText(qList.get(qNumb).getAns4());
                }

                break;
        }
    }

    /**
     * Shuffles 1 to 4 and takes the first, so each slot is equally likely to hold the correct
     * answer.
     */
    int random() {
        List<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(2);
        list.add(3);
        list.add(4);

        Collections.shuffle(list);

        return list.get(0);
    }

    private void startCount() {
        if (!isRunning) {
            // The chronometer displays now minus base, so with an offset of 0 it counts from zero,
            // and with an earlier offset it continues from that value.
            timer.setBase(SystemClock.elapsedRealtime() - pauseOffset);
            timer.start();
            isRunning = true;
        }
    }

    private void stopCount() {
        if (isRunning) {
            timer.stop();
            // Records the elapsed time so that a later startCount can resume from it.
            pauseOffset = SystemClock.elapsedRealtime() - timer.getBase();
            isRunning = false;
        }
    }

    /**
     * Sets the count to zero; startCount must follow for it to run.
     */
    private void resetCount() {
        pauseOffset = 0;
        timer.setBase(SystemClock.elapsedRealtime());
    }

    /**
     * Queues a form POST whose params are the key and "user" set to the Base64 payload. The
     * response is only printed and parsed, and a failure is only logged, so neither changes the
     * result screen, which starts right after the request is queued.
     */
    void postSetResult(final String str) {

        StringRequest syncResult = new StringRequest(Request.Method.POST, "https://api.example/?app=api_exams_results",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println(response);
                            JSONObject jsonObject = new JSONObject(response);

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
                params.put("key", "RESULTS_API_KEY");

                params.put("user", str);
                return params;
            }
        };

        queue.add(syncResult);
    }

    /**
     * Builds a JSON object of the stored "card_number", quiz id, question count, correct count and
     * time. It encodes the object's UTF-8 bytes as Base64 with NO_WRAP, so the output is one line
     * with no newline characters and can go in a single form value.
     */
    String base64JSON(int correctAns, String time) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("member_id", rxPreferences.getString("card_number", null).get());
            jsonObject.put("exam_id", quizID);
            jsonObject.put("num_of_q", qList.size());
            jsonObject.put("num_of_ga", correctAns);
            jsonObject.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return Base64.encodeToString(jsonObject.toString().getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
