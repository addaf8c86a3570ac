/*
 * Shows one exam's scores page from the club site inside a WebView, with a back button that only
 * closes the screen.
 */
package com.cynoro.cynoro2.ui.quiz;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;

/**
 * The scores page of one exam ("examID") on the club's site.
 */
public class ScoreWebPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_web_page);
        WebView webView = findViewById(R.id.scoreWebView);
        // A plain WebViewClient keeps links clicked in the page loading in this view rather than
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://clubsite.example/?app=exam_scores&exam_id=" + getIntent().getStringExtra("examID"));
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
    }
}
