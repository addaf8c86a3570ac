package com.cynoro.cynoro2.ui.quiz;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen opened from the web shell; its own issue gives it its content.
 */
public class ResultActivity extends AppCompatActivity {
}
