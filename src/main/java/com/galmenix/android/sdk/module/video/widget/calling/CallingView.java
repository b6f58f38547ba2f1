/*
 * Hosts one swappable piece of calling UI: the layout is inflated once at construction and
 * showContent places a provider's view into its inner container.
 */
package com.galmenix.android.sdk.module.video.widget.calling;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.galmenix.android.sdk.R;

public class CallingView extends FrameLayout {

    public interface ContentProvider {
        View getContentView();
    }

    public CallingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private FrameLayout contentContainer;

    private void initView() {
        inflate(getContext(), R.layout.hh_calling_layout, this);
        contentContainer = findViewById(R.id.calling_content);
    }

    /**
     * A null provider or a null view leaves the current content untouched. Otherwise the old
     * children are removed first, so the container always holds just the one new view.
     */
    public void showContent(ContentProvider provider) {
        if (null != provider) {
            View view = provider.getContentView();
            if (null != view) {
                contentContainer.removeAllViews();
                contentContainer.addView(view);
            }
        }
    }
}
