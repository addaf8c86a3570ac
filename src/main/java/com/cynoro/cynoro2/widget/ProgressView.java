package com.cynoro.cynoro2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal bar of the page's loading progress (0-100); the layout gives it the horizontal style.
 */
public class ProgressView extends ProgressBar {

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
