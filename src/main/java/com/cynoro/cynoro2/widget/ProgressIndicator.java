/*
 * A progress bar with show and hide; hide uses GONE rather than INVISIBLE, so the hidden spinner
 * also gives up its space in the layout.
 */
package com.cynoro.cynoro2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Spinner shown while a request is on its way.
 */
public class ProgressIndicator extends ProgressBar {

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
