/*
 * Shows the test-data layout and closes itself one second after its views are set up, with no
 * status bar styling applied.
 */
package com.obdarex.homecamera.activity;

import android.view.View;

import com.obdarex.homecamera.R;

public class TestDataActivity extends BaseActivity {

    @Override
    public void initViews() {
        super.initViews();
        // 1s后自动关闭
        postDelayed(this::closePage, 1000);
    }

    private void closePage() {
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_test_data;
    }

    @Override
    public void applyImmersionBar() {
    }
}
