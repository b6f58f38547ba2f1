/*
 * Shows one grid cell per upload entry, with its thumbnail, error marker, uploaded-status layout,
 * progress bar and video badge. Upload events arrive through markError, markUploaded and
 * setProgress. Each one finds the entry by file path, changes its flags in place and refreshes all
 * rows. Tapping the error marker retries that file through the UploadManager and zeroes its
 * progress. Tapping the status layout passes the row position to the item click listener.
 */
package com.galmenix.android.sdk.module.medicRecord;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.obdarex.common.util.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.uploader.UploadManager;
import com.galmenix.android.sdk.uikit.utils.BitmapSaver;
import com.galmenix.android.sdk.uikit.utils.observable.ObservableBoolean;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadAdapter extends RecyclerView.Adapter {

    private ArrayList<UploadItemInfo> items;
    private OnItemClickListener itemClickListener;

    /**
     * Per-row state built in UploadList.checkData. imageUrl is the key that findItem matches on,
     * and smallImage is used only for the thumbnail.
     */
    public static class UploadItemInfo implements Serializable {
        public final ObservableBoolean error = new ObservableBoolean();
        public final ObservableBoolean edit = new ObservableBoolean();
        public final ObservableBoolean upload = new ObservableBoolean();
        public String imageUrl;
        public String smallImage;
        public int progress;
    }

    UploadAdapter(ArrayList<UploadItemInfo> datas) {
        this.items = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public UploadViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hh_upload_item_layout, parent, false);
        return new UploadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so this cast holds.
        bindHolder((UploadViewHolder) holder, position);
    }

    public void bindHolder(UploadViewHolder holder, int position) {
        // Skips binding on a null holder, a null list or a position past the end, instead of
        // throwing.
        if (holder == null || items == null || position >= items.size()) return;
        UploadItemInfo info = items.get(position);
        holder.bind(info,position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class UploadViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private View errorTips;
        private View statusLayout;
        private ProgressBar progressBar;
        private ImageView videoIcon;

        UploadViewHolder(View v) {
            super(v);
            this.thumbnail = v.findViewById(R.id.item);
            this.errorTips = v.findViewById(R.id.error_tips);
            this.statusLayout = v.findViewById(R.id.status_layout);
            this.progressBar = v.findViewById(R.id.progress);
            this.videoIcon = v.findViewById(R.id.iv_upload_video);
        }

        void bind(UploadItemInfo info,int position){
            // Listeners are set again on every bind, so they capture this row's current info and
            // position. Any exception while binding is logged rather than thrown.
            try {
                Glide.with(thumbnail.getContext())
                        .load(info.smallImage)
                        .apply(new RequestOptions()
                                .centerCrop())
                        .into(thumbnail);
                errorTips.setVisibility(info.error.get() ? View.VISIBLE : View.GONE);
                statusLayout.setVisibility(info.upload.get() ? View.VISIBLE : View.GONE);
                videoIcon.setVisibility(BitmapSaver.isVideo(info.imageUrl) ? View.VISIBLE : View.GONE);
                progressBar.setProgress(info.progress);
                // The bar shows only while an entry is neither uploaded nor failed. For example,
                // upload false, error false and progress 40 shows a bar at 40.
                if (info.upload.get() || info.error.get()) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                errorTips.setOnClickListener(v -> onRetryClick(info, v));
                statusLayout.setOnClickListener(v -> onStatusClick(position,v));
            }catch (Exception e){
                Logger.error(e.toString());
            }
        }

        private void onRetryClick(UploadItemInfo info, View v) {
            UploadManager.getInstance().retry(info.imageUrl);
            // The reset goes through setProgress, so it also clears the error flag and refreshes
            // the list.
            resetProgress(info.imageUrl);
        }

        private void onStatusClick(int position,View v){
            if(itemClickListener != null){
                itemClickListener.onItemClick(position);
            }
        }
    }

    /**
     * Matches with TextUtils.equals, so a null url matches an entry whose imageUrl is null. With
     * duplicate paths, only the first entry is found and changed.
     */
    private UploadItemInfo findItem(String url) {
        if (items == null) return null;
        for (UploadItemInfo info : items) {
            if (TextUtils.equals(url, info.imageUrl)) return info;
        }
        return null;
    }

    /**
     * A path that is not in the list is ignored without a refresh. Each update that does match
     * calls notifyDataSetChanged, which rebinds every row.
     */
    public void markError(String url) {
        UploadItemInfo info = findItem(url);
        if (info != null) {
            info.error.set(true);
            notifyDataSetChanged();
        }
    }

    public void markUploaded(String url) {
        UploadItemInfo info = findItem(url);
        if (info != null) {
            info.error.set(false);
            info.upload.set(true);
            notifyDataSetChanged();
        }
    }

    public void setProgress(int progress, String url) {
        UploadItemInfo info = findItem(url);
        if (info != null) {
            // Progress is stored as given, with no clamping, and any progress report also clears
            // an earlier error.
            info.progress = progress;
            info.error.set(false);
            notifyDataSetChanged();
        }
    }

    private void resetProgress(String url) {
        setProgress(0, url);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

}
