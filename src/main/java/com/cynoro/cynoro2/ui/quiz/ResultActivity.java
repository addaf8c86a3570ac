package com.cynoro.cynoro2.ui.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;

/**
 * The end of a quiz: its result, time and the member's name. Leaving returns to the quiz list, or
 * to the web shell when the quiz was opened alone ("one").
 */
public class ResultActivity extends AppCompatActivity {
    private boolean oneExam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        Intent intent = getIntent();
        oneExam = intent.getBooleanExtra("one", false);
        ((TextView) findViewById(R.id.nameTV)).setText(intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.resultTV)).setText(intent.getStringExtra("result"));
        ((TextView) findViewById(R.id.timerTV)).setText(intent.getStringExtra("timer"));
        findViewById(R.id.backBtn).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        Class<?> next = oneExam ? WebViewActivity.class : MainQuizList.class;
        startActivity(new Intent(this, next).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
