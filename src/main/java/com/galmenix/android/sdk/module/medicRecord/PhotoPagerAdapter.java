/*
 * Pages a list of photos in a ViewPager and loads each one into a zoomable gesture image view with
 * Glide. Callers hand over items with setItems and turn paging on with setShown(true), and
 * getCount reports zero pages until both are done. Each holder gets its zoom limits, a single-tap
 * hook and progress tracking when it is created. bindPhoto turns gestures off until the bitmap
 * arrives, and recycleHolder undoes that, cancels the load and clears the image so a reused holder
 * starts blank. Each holder's rotate button turns only its own photo.
 */
package com.galmenix.android.sdk.module.medicRecord;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.obdarex.common.util.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.uikit.utils.ViewUtils;
import com.galmenix.android.sdk.uikit.widget.gesturesview.GestureController;
import com.galmenix.android.sdk.uikit.widget.gesturesview.ZoomState;
import com.galmenix.android.sdk.uikit.widget.gesturesview.commons.RecyclePagerAdapter;
import com.galmenix.android.sdk.uikit.widget.gesturesview.views.GestureImageView;

import java.util.List;

public class PhotoPagerAdapter extends RecyclePagerAdapter<PhotoPagerAdapter.PhotoViewHolder> {

    /**
     * Gates the page count: while false the pager sees no pages, even when items are set.
     */
    private boolean shown;
    private List<PhotoItem> items;
    private OnTapListener tapListener;

    private final ViewPager viewPager;
    /**
     * Read once per holder in createPhotoHolder, so holders that already exist keep the background
     * chosen when they were built.
     */
    private boolean darkBackground;

    public PhotoPagerAdapter(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setTapListener(OnTapListener listener) {
        this.tapListener = listener;
    }

    public void setItems(List<PhotoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setShown(boolean shown) {
        // Returns early when the value is unchanged, so repeated calls don't start a full data-set
        // refresh.
        if (this.shown == shown) return;
        this.shown = shown;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: shown true with 5 items gives 5 pages, while shown false or a null list gives
        // 0.
        return shown && items != null ? items.size() : 0;
    }

    @Override
    public PhotoViewHolder createPhotoHolder(ViewGroup container) {
        PhotoViewHolder holder = new PhotoViewHolder(container);
        // Every page can zoom between 1x and 4x.
        holder.photoImage.getController().getSettings().setMaxZoom(4f).setMinZoom(1f);
        holder.photoImage.getController().setOnGesturesListener(new GestureController.OnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public void onDown(MotionEvent e) {

            }

            // A confirmed single tap, not the first half of a double tap, goes to the tap listener
            // and is consumed by returning true. The other gesture callbacks do nothing, and those
            // with a return value return false.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public void onUpOrCancel(MotionEvent e) {

            }

            @Override
            public void onLongPress(MotionEvent e) {

            }
        });
        if (darkBackground) {
            holder.container.setBackgroundColor(ContextCompat.getColor(holder.container.getContext(), android.R.color.black));
        } else {
            holder.container.setBackgroundColor(ContextCompat.getColor(holder.container.getContext(), android.R.color.transparent));
        }
        holder.photoImage.getController().setViewPager(viewPager);
        // The progress view is visible only when the position animator reports exactly 1f, and
        // hidden at every other position, including mid-animation.
        holder.photoImage.getPositionAnimator().addPositionUpdateListener(
                (position, isLeaving) -> updateProgressVisibility(holder, position, isLeaving));
        return holder;
    }

    private static void updateProgressVisibility(PhotoViewHolder holder, float position, boolean isLeaving) {
        holder.progressView.setVisibility(position == 1f ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void bindPhoto(final PhotoViewHolder holder, int position) {
        // gesturesDisabled set to true records that gestures were turned off here and still need
        // turning back on. The check keeps a rebind from disabling them twice.
        if (!holder.gesturesDisabled) {
            holder.photoImage.getController().getSettings().disableGestures();
            holder.gesturesDisabled = true;
        }
        final String imageUrl = items.get(position).getUrl();
        // Fades the progress view in after a 300 ms start delay, and both load callbacks below
        // fade it back out.
        holder.progressView.animate().setStartDelay(300).alpha(1);
        // thumbnail(0.1f) asks Glide for a 10%-size version first. Both listener methods return
        // false, so Glide still delivers the result to the image view itself.
        Glide.with(viewPager.getContext())
                .asBitmap()
                .thumbnail(0.1f)
                .load(imageUrl)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressView.animate().cancel();
                        holder.progressView.animate().alpha(0);
                        // Gestures come back only on success. A failed load leaves them off until
                        // this holder is recycled.
                        if (holder.gesturesDisabled) {
                            holder.photoImage.getController().getSettings().enableGestures();
                            holder.gesturesDisabled = false;
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        holder.progressView.animate().alpha(0);
                        return false;
                    }
                })
                .into(holder.photoImage);
    }

    @Override
    public void recycleHolder(PhotoViewHolder holder) {
        super.recycleHolder(holder);
        if (holder.gesturesDisabled) {
            holder.photoImage.getController().getSettings().enableGestures();
            holder.gesturesDisabled = false;
        }
        // Clearing the request stops a pending load from landing in this view after the holder is
        // reused for another page.
        Glide.with(viewPager.getContext()).clear(holder.photoImage);
        holder.progressView.animate().cancel();
        // Alpha is set directly rather than animated, so the recycled holder starts with the
        // progress view hidden.
        holder.progressView.setAlpha(0);
        holder.photoImage.setImageDrawable(null);
    }

    public interface OnTapListener {
        void onTap();
    }

    static class PhotoViewHolder extends RecyclePagerAdapter.ViewHolder {

        /**
         * These field initializers run after the super constructor has set itemView, so the
         * lookups search the inflated layout.
         */
        final GestureImageView photoImage = (GestureImageView) ViewUtils.find(this.itemView, R.id.photo_full_image);
        final View progressView = ViewUtils.find(this.itemView, R.id.photo_full_progress);
        final View container = ViewUtils.find(this.itemView, R.id.main);
        final ImageView rotateButton;

        boolean gesturesDisabled;

        PhotoViewHolder(ViewGroup container) {
            super(ViewUtils.inflate(container, R.layout.hp_photos_item_layout));
            this.photoImage.setLongClickable(true);
            this.rotateButton = (ImageView) ViewUtils.find(this.itemView, R.id.rotate);

            this.rotateButton.setOnClickListener(this::onRotateClick);

        }

        private void onRotateClick(View v) {
            rotateLeft();
        }

        private void rotateLeft() {
            // An exception from rotating is logged and goes no further than this method.
            try {
                rotate(true);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }

        private void rotate(boolean animation) {
            final GestureController controller = photoImage.getController();
            // Make sure we are not animating.
            if (controller.isAnimating())
                return;
            // Works on a copy, so the live state changes only when the target is applied below.
            final ZoomState state = controller.getState().copy();

            PointF pivot = centerPoint();
            float toAngle;
            // Worked cases: 0 gives -90 and 90 gives 0, because a multiple of 90 steps back a
            // quarter turn. 45 gives floor(0.5)*90 = 0, and -30 gives floor(-0.33)*90 = -90.
            float angle = state.getRotation();
            // If the angle is not multiple of 90, we round it down to the closest.
            if (Math.round(angle) % 90F == 0)
                toAngle = state.getRotation() - 90f;
            else
                toAngle = (float) Math.floor(state.getRotation() / 90f) * 90f;
            state.rotateTo(toAngle, pivot.x, pivot.y);
            // With animation, the pivot is set on the controller and the change is animated.
            // Otherwise the copy is written into the live state and applied at once. rotateLeft
            // always takes the animated branch.
            if (animation) {
                controller.setPivot(pivot.x, pivot.y);
                controller.animateStateTo(state);
            } else {
                controller.getState().set(state);
                controller.updateState();
            }
        }

        private PointF centerPoint() {
            PointF pivot = new PointF();
            // The pivot is the viewport center: a 1080x1920 viewport gives (540, 960).
            pivot.x = photoImage.getController().getSettings().getViewportWidth() * 0.5f;
            pivot.y = photoImage.getController().getSettings().getViewportHeight() * 0.5f;
            return pivot;
        }
    }

}
