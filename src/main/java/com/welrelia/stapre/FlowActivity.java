/*
 * Shows the usage guide as a vertical stack of images loaded by numbered drawable name, rebuilt
 * from scratch each time load_guide runs.
 */
package com.welrelia.stapre;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class FlowActivity extends Page {
    protected View previous;
    
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.flow);
        
        final TextView title = (TextView) findViewById(R.id.title);
        title.setText("使い方ガイド");
        this.load_guide();
    }
    
    /**
     * Scrolls to the top and empties the container first, so calling it again does not duplicate
     * images. getIdentifier returns 0 for a name with no drawable, which ends the loop. With three
     * guide drawables, tags 1 to 3 resolve and tag 4 stops it.
     */
    public void load_guide() {
        final ScrollView sv = (ScrollView) findViewById(R.id.guide_scroll);
        sv.fullScroll(ScrollView.FOCUS_UP);
        int tag = 0;
        final LinearLayout guide = (LinearLayout) findViewById(R.id.guide);
        guide.removeAllViews();
        guide.setVisibility(View.VISIBLE);
        // Add guide_7_1, guide_7_2, ... until no drawable with the next number exists
        do {
            tag++;
            final Resources res = getResources();
            int rid = res.getIdentifier("guide_7_"+String.valueOf(tag), "drawable", getPackageName());
            final ImageView imageView  = new ImageView(this);
            imageView.setImageResource(rid);
            imageView.setAdjustViewBounds(true);
            guide.addView(imageView);
            if (rid<=0) {
                return;
            }
        } while (true);
    }

}
