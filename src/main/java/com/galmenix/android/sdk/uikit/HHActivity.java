/*
 * Base activity for SDK screens: onCreate hides the soft keyboard, sets a light status bar,
 * inflates the subclass layout and then calls initData. Subclasses can call setupToolbar to turn a
 * Toolbar into the action bar, with an up arrow that finishes the activity.
 */
package com.galmenix.android.sdk.uikit;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galmenix.android.sdk.uikit.utils.HHStatusBarHelper;

public abstract class HHActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        HHStatusBarHelper.setStatusBarLightMode(this); // 状态栏亮色模式
        setContentView(getLayoutResId());
        // initData runs after setContentView, so subclasses can look up views there.
        // savedInstanceState is passed through and is null on a fresh start.
        initData(savedInstanceState);
    }

    protected abstract int getLayoutResId();


    protected abstract void initData(Bundle savedInstanceState);

    protected void setupToolbar(Toolbar toolbar) {
        // A null toolbar is ignored, and no action bar is configured.
        if (toolbar == null)
            return;

        setSupportActionBar(toolbar);
        configureActionBar();
    }

    public void configureActionBar() {
        if (getSupportActionBar() == null) return;

        // Action bar elevation is removed only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0f);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Items other than home return false without calling super.
        return false;
    }



}
