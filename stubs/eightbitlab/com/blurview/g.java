// Stand-in for BlurView's RenderScriptBlur under the obfuscated name that some callers use.
package eightbitlab.com.blurview;

import android.content.Context;

public class g extends RenderScriptBlur {
    public g(Context context) {
        super(context);
    }
}
