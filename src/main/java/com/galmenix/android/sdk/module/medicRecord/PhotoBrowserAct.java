/*
 * Full-screen pager for browsing a list of photos. show serializes the photos into a PhotoPayload
 * JSON string and passes it, together with a start index, as intent extras. onCreate sets up the
 * toolbar, then initViewPager parses the payload back, fills the pager adapter and jumps to the
 * index. A tap on a photo or on the toolbar home button finishes the activity, and each page
 * selection updates the position/total counter.
 */
package com.galmenix.android.sdk.module.medicRecord;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.b.a.f;
import com.google.gson.Gson;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.uikit.utils.HHStatusBarHelper;

import java.util.ArrayList;

public class PhotoBrowserAct extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    private TextView numberText;

    public static void show(Context ctx, ArrayList<PhotoItem> photos, int position) {
        try {
            Intent intent = new Intent(ctx, PhotoBrowserAct.class);
            // The list travels as one JSON string under the same key that initViewPager reads
            // back.
            String json = new Gson().toJson(new PhotoPayload(photos));
            intent.putExtra("doctor.photos", json);
            intent.putExtra("doctor.photos.index", position);
            // NEW_TASK lets show be called with a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hh_photo_browser_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        initViewPager();

        HHStatusBarHelper.translucent(this);
    }

    private void setupToolbar(Toolbar toolbar) {
        if (null == toolbar) return;
        setSupportActionBar(toolbar);
        // Without an action bar, the elevation and home-button setup is skipped.
        if(null == getSupportActionBar()) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getSupportActionBar().setElevation(0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.view_pager);
        // The adapter is attached to the pager only after its items and listeners are set below.
        pagerAdapter = new PhotoPagerAdapter(viewPager);
        numberText = findViewById(R.id.number);

        try {
            String photos = getIntent().getStringExtra("doctor.photos");
            int index = getIntent().getIntExtra("doctor.photos.index", 0);
            // A missing extra makes payload null; the exception from the next line is logged below
            // and the pager keeps no adapter.
            PhotoPayload payload = new Gson().fromJson(photos, PhotoPayload.class);
            if (null != payload.photos)
                pagerAdapter.setItems(payload.photos);
            final PhotoPagerAdapter.OnTapListener tapListener = new PhotoPagerAdapter.OnTapListener() {
                @Override
                public void onTap() {
                    PhotoBrowserAct.this.onCloseRequested();
                }
            };
            pagerAdapter.setTapListener(tapListener);
            pagerAdapter.setShown(true);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(this);
            viewPager.setCurrentItem(index);
            // Called directly so the counter is filled at start; for index 0 the pager reports no
            // page change.
            onPageSelected(index);
        } catch (Exception e) {
            f.b("updateLineUpMessage error:" + e.getLocalizedMessage());
        }
    }

    private void onCloseRequested() {
        finishActivity();
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button closes the browser the same way a tap on a photo does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Other menu items are reported as not handled.
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        int total = viewPager.getAdapter().getCount();
        // Positions are zero-based, so one is added: position 2 of 5 photos shows 3/5.
        numberText.setText((position + 1) + "/" + total);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
