/*
 * Stand-in for the i-mobile inline ad view (no registry serves the ad SDK): a plain frame that
 * ImobileSdkAd fills.
 */
package jp.co.imobile.sdkads.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ImobileInlineView extends FrameLayout {
    public ImobileInlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
