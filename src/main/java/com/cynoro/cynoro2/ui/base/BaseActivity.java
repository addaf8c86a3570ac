package com.cynoro.cynoro2.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.CynoroApplication;
import com.cynoro.cynoro2.injection.component.ActivityComponent;

import butterknife.ButterKnife;

/**
 * Injects the activity from a new ActivityComponent before its own onCreate code runs, and binds
 * its views once the content view is set.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inject(CynoroApplication.get(this).getComponent().activityComponent());
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }

    protected abstract void inject(ActivityComponent activityComponent);
}
