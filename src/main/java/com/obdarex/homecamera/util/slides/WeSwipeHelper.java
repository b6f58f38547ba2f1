/*
 * Only a holder for the nested row contract; RecyclerSlideHelper reads each row's swipe width and
 * slide view through it.
 */
package com.obdarex.homecamera.util.slides;

import android.view.View;

/**
 * Swipe-menu contracts that RecyclerSlideHelper works with.
 */
public class WeSwipeHelper {
    /**
     * A row that can be slid open: the slide view moves sideways by up to the swipe width and
     * uncovers what lies under it.
     */
    public interface SwipeCallback {
        float getSwipeWidth();

        View getSlideView();

        View getActionView();
    }
}
