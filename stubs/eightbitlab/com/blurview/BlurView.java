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

    /** setupWith under the obfuscated name that some callers use. */
    public BlurViewFacade a(ViewGroup rootView) {
        return setupWith(rootView);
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

        // the obfuscated names that some callers use: blur radius, overlay colour, algorithm,
        // auto update
        public BlurViewFacade a(float radius) {
            return setBlurRadius(radius);
        }

        public BlurViewFacade a(int overlayColor) {
            setBackgroundColor(overlayColor);
            return this;
        }

        public BlurViewFacade a(BlurAlgorithm algorithm) {
            return setBlurAlgorithm(algorithm);
        }

        public BlurViewFacade b(boolean autoUpdate) {
            return this;
        }
    }
}
