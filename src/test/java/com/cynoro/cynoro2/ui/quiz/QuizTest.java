/*
 * Robolectric tests drive the quiz screens in order: the member's quiz list, the rules screen it
 * opens, the question activity and the result screen. Each later screen is built from the intent
 * the previous one started. Each test first stores a card number in the default shared preferences
 * via member(). list() then builds MainQuizList and waits until its adapter is filled from the
 * server's reply. Card 1001 has two exams, ids 11 and 12, and card 1004 has none; the play test
 * also reads saved results from the JSON that Host.stubState() returns.
 */
package com.cynoro.cynoro2.ui.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynoro.cynoro2.Host;
import com.cynoro.cynoro2.R;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The quiz list, rules, play and result, against the stub's exams. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * Returns the application context from Host.start() after saving the card number.
     */
    private Context member(String card) {
        Context app = Host.start();
        // commit() writes the card synchronously, so the activity built right after reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("card_number", card).commit();
        return app;
    }

    @After
    public void tearDown() {
        // Runs whatever is still queued on the main looper before the test ends.
        ShadowLooper.idleMainLooper();
    }

    private MainQuizList list(String card) {
        member(card);
        MainQuizList list = Robolectric.buildActivity(MainQuizList.class).setup().get();
        // The adapter is assigned asynchronously after setup(), so the helper blocks in
        // Host.waitFor until the field is non-null.
        Host.waitFor(() -> list.adapter != null);
        // Idling then lets the RecyclerView lay out its rows; findViewHolderForAdapterPosition
        // returns null for a position that is not laid out, which would break row().
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static RecyclerView.ViewHolder row(MainQuizList list, int position) {
        return list.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listShowsTheMembersExamsWithPlayLearnRulesAndScores() {
        MainQuizList list = list("1001");
        assertEquals("Imagine quizzes", list.examsTitleTV.getText().toString());
        assertEquals(2, list.adapter.getItemCount());
        assertEquals("Club rules", ((TextView) row(list, 0).itemView.findViewById(R.id.gameName)).getText().toString());

        // Each row button has its own target: play opens QuizRulesActivity with the member's name,
        // learn passes learn=1 with the exam id, rules shows an AlertDialog with the exam's rules
        // text, and score starts a screen carrying examID.
        row(list, 0).itemView.findViewById(R.id.play).performClick();
        // getNextStartedActivity consumes the intent, so each click is checked against its own
        // intent and not an earlier one.
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(QuizRulesActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Dana Levi", play.getStringExtra("name"));
        row(list, 1).itemView.findViewById(R.id.learn).performClick();
        Intent learn = shadowOf(list).getNextStartedActivity();
        assertEquals(1, learn.getIntExtra("learn", 0));
        assertEquals("12", learn.getStringExtra("qID"));
        row(list, 0).itemView.findViewById(R.id.rules).performClick();
        assertEquals("Answer each question once.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        row(list, 1).itemView.findViewById(R.id.score).performClick();
        assertEquals("12", shadowOf(list).getNextStartedActivity().getStringExtra("examID"));
    }

    @Test
    public void memberWithoutExamsGetsTheNoQuizzesMessage() {
        MainQuizList list = list("1004");
        assertEquals(0, list.adapter.getItemCount());
        // An empty exam list gives a toast with the Hebrew message instead of rows.
        assertEquals("אין שאלונים", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playedQuizEndsOnTheResultAndTheServerKeepsIt() throws Exception {
        MainQuizList list = list("1001");
        row(list, 0).itemView.findViewById(R.id.play).performClick();
        // Building the rules screen from the started intent keeps the extras exactly as the list
        // sent them.
        QuizRulesActivity rules = Robolectric.buildActivity(QuizRulesActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Answer each question once.", rules.rulesText.getText().toString());
        rules.play.performClick();
        Intent start = shadowOf(rules).getNextStartedActivity();
        // The qs extra carries exam 11's questions as a JSON array string, two of them.
        assertEquals(2, new JSONArray(start.getStringExtra("qs")).length());

        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, start).setup().get();
        // In play mode the timer view is shown.
        assertEquals(TextView.VISIBLE, quiz.findViewById(R.id.timer).getVisibility());
        // first question right: the correct answer's slot is marked
        String right = quiz.qList.get(0).getAns1();
        TextView[] texts = {quiz.txt1, quiz.txt2, quiz.txt3, quiz.txt4};
        // ansIndex is the 1-based slot where the question's ans1, the correct answer, was placed;
        // texts maps slot 1 to txt1 and so on.
        assertEquals(right, texts[quiz.ansIndex - 1].getText().toString());
        quiz.findViewById(new int[]{R.id.ans1, R.id.ans2, R.id.ans3, R.id.ans4}[quiz.ansIndex - 1]).performClick();
        // Advances the looper clock 500 ms so the app's delayed step to the second question runs
        // before the next click.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // second question wrong: the slot showing the second answer
        int wrong = quiz.ansIndex % 4 + 1;
        quiz.findViewById(new int[]{R.id.ans1, R.id.ans2, R.id.ans3, R.id.ans4}[wrong - 1]).performClick();
        // The longer advance lets the quiz finish and start ResultActivity after the last answer.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

        Intent end = shadowOf(quiz).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), end.getComponent().getClassName());
        // One correct answer out of two yields the Hebrew result string carrying the counts 1 and
        // 2.
        assertEquals("ענית נכון על 1 מתוך 2 שאלות.", end.getStringExtra("result"));
        assertFalse(end.getStringExtra("timer").isEmpty());
        // Saving the result happens asynchronously, so the test waits until the server's results
        // array has an entry; JSON errors inside the condition are wrapped in AssertionError so
        // they fail the test.
        Host.waitFor(() -> {
            try {
                return Host.stubState().getJSONArray("results").length() > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject stored = Host.stubState().getJSONArray("results").getJSONObject(0);
        assertEquals("11", stored.getString("exam_id"));
        assertEquals(1, stored.getInt("num_of_ga"));
        assertEquals("1001", stored.getString("member_id"));

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, end).setup().get();
        assertEquals("ענית נכון על 1 מתוך 2 שאלות.", ((TextView) result.findViewById(R.id.resultTV)).getText().toString());
        // Back on the result screen starts the quiz list again rather than returning to the
        // finished quiz.
        result.onBackPressed();
        assertEquals(MainQuizList.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void learnModeRevealsTheAnswerAndStepsOn() {
        member("1001");
        // Learn mode is started directly with a two-question array, with learn=1 and qID as the
        // list's learn button sends them.
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, new Intent(Host.start(), QuizActivity.class)
                .putExtra("qs", "[{\"question\":\"Q1\",\"ans1\":\"A1\",\"ans2\":\"B1\"},{\"question\":\"Q2\",\"ans1\":\"A2\",\"ans2\":\"B2\"}]")
                .putExtra("learn", 1).putExtra("qID", "12").putExtra("timer", "0")).setup().get();
        // In learn mode the first slot shows a fixed Hebrew label instead of an answer until it is
        // clicked.
        assertEquals("הצג", quiz.txt1.getText().toString());
        String first = quiz.question.getText().toString();
        quiz.ans1.performClick();
        // Each question shares its digit with its ans1 (Q1 with A1, Q2 with A2), so replacing Q by
        // A predicts the revealed answer whichever question came first.
        assertEquals(first.replace("Q", "A"), quiz.txt1.getText().toString());
        // fbtn moves on; the slot returns to the label and the question text changes.
        quiz.fbtn.performClick();
        assertEquals("הצג", quiz.txt1.getText().toString());
        assertTrue(!first.equals(quiz.question.getText().toString()));
    }
}
