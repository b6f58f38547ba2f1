// Stand-in for BlurView 1.6.x (com.eightbitlab:blurview is not on Maven Central): a FrameLayout
// that keeps the settings it is given and, while enabled, lays a translucent veil over its backdrop
// instead of blurring it.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    private static final int VEIL = 0x99FFFFFF;

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurViewFacade setupWith(ViewGroup rootView) {
        setBackgroundColor(VEIL);
        return new BlurViewFacade();
    }

    public class BlurViewFacade {
        public BlurViewFacade setFrameClearDrawable(Drawable frameClearDrawable) {
            return this;
        }

        public BlurViewFacade setBlurAlgorithm(BlurAlgorithm algorithm) {
            return this;
        }

        public BlurViewFacade setBlurEnabled(boolean enabled) {
            setBackgroundColor(enabled ? VEIL : 0);
            return this;
        }

        public BlurViewFacade setBlurRadius(float radius) {
            return this;
        }

        public BlurViewFacade setOverlayColor(int overlayColor) {
            // Here the overlay color becomes the whole background and replaces the veil; the real
            // BlurView draws it over the blurred backdrop.
            setBackgroundColor(overlayColor);
            return this;
        }

        public BlurViewFacade setBlurAutoUpdate(boolean enabled) {
            return this;
        }
    }
}
