/*
 * A screen that lists case images in a three-column staggered grid and keeps each cell in step
 * with the UploadManager. It registers as an upload listener during view setup and unregisters in
 * onDestroy. Success, error and progress callbacks are passed to the adapter by file path. The
 * images come from the "images" extra as an UploadList. Tapping a cell opens the video player for
 * video files and the photo browser for everything else.
 */
package com.galmenix.android.sdk.module.medicRecord;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.config.AppConfig;
import com.galmenix.android.sdk.module.uploader.HHUploadResponse;
import com.galmenix.android.sdk.module.uploader.UploadListener;
import com.galmenix.android.sdk.module.uploader.UploadManager;
import com.galmenix.android.sdk.module.video.player.HHVideoAct;
import com.galmenix.android.sdk.uikit.utils.BitmapSaver;
import com.galmenix.android.sdk.uikit.utils.HHStatusBarHelper;

import java.util.ArrayList;
import java.util.List;

public class UploadListAct extends AppCompatActivity implements UploadListener {
    private RecyclerView recyclerView;
    private UploadAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_hh_upload_list_layout);
        // initViews must run first, because loadData sets its adapter on the RecyclerView that
        // initViews looks up.
        initViews();
        loadData();
    }

    protected void initViews() {
        setRequestedOrientation(AppConfig.screenOrientation);
        this.setupToolbar(this.findViewById(R.id.toolbar));
        this.recyclerView = this.findViewById(R.id.recycler);
        this.setupLayoutManager();
        // The listener is added here and removed in onDestroy().
        UploadManager.getInstance().addListener(this);
        HHStatusBarHelper.setStatusBarLightMode(this);
    }

    private void setupLayoutManager() {
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    protected void loadData() {
        // Without this extra no adapter is created, and the upload callbacks below then do nothing
        // because adapter stays null.
        UploadList list = (UploadList) getIntent().getSerializableExtra("images");
        if(list != null) {
            UploadAdapter adapter = new UploadAdapter(list.checkData());
            recyclerView.setAdapter(adapter);
            this.adapter = adapter;
            adapter.setItemClickListener(pos->{ onImageClick(list,pos); });
        }
    }

    private void onImageClick(UploadList uploadList, int pos) {
        openImage(uploadList, pos);
    }

    private void openImage(UploadList uploadList, int position) {
        // Rebuilds the rows from the same UploadList, so the clicked position maps to the same
        // file as in the grid.
        List<UploadAdapter.UploadItemInfo> sources = uploadList.checkData();
        String sourcePath = sources.get(position).imageUrl;
        if (BitmapSaver.isVideo(sourcePath)) {
            HHVideoAct.startPlay(this, sourcePath, true, true);
        } else {
            // The photo list leaves out videos, so indexes shift. Rows [image A, video B, image C]
            // with C clicked at position 2 give the list [A, C] and index 1.
            ArrayList<PhotoItem> data = buildPhotoList(uploadList);
            int index = indexOf(data, sourcePath);
            PhotoBrowserAct.show(this, data, index);
        }
    }

    private int indexOf(ArrayList<PhotoItem> data, String sourcePath) {
        for (int i = 0; i < data.size(); i++) {
            if (TextUtils.equals(sourcePath, data.get(i).getUrl())) {
                return i;
            }
        }
        // A path that isn't found falls back to the first photo.
        return 0;
    }

    private ArrayList<PhotoItem> buildPhotoList(UploadList list) {
        ArrayList<PhotoItem> data = new ArrayList<>();
        for (UploadAdapter.UploadItemInfo item : list.checkData()) {
            if (!BitmapSaver.isVideo(item.imageUrl)) {
                data.add(new PhotoItem(item.imageUrl));
            }
        }
        return data;
    }

    @Override
    public void onUploadSuccess(HHUploadResponse resp) {
        // Each of these callbacks is ignored until loadData has created the adapter.
        if (adapter != null) adapter.markUploaded(resp.filePath);
    }

    @Override
    public void onUploadError(String error, String filePath) {
        if (adapter != null) adapter.markError(filePath);
    }

    @Override
    public void onUploadProgress(int progress, String filePath) {
        if (adapter != null) adapter.setProgress(progress, filePath);
    }


    @Override
    protected void onDestroy() {
        // Unregisters however the screen goes, so callbacks stop reaching it.
        UploadManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    protected void setupToolbar(Toolbar toolbar) {
        // A missing toolbar or action bar leaves the screen without the up button.
        if (toolbar == null) {
            return;
        }
        this.setSupportActionBar(toolbar);
        if (this.getSupportActionBar() == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0f);
        }

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up button closes the screen. Other items return false, so they are not consumed
        // here.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }
}
