/*
 * Shows a usage guide as a row of buttons, each tagged with a guide name; tapping one calls
 * load_guide, which fills the list area with that guide's title and numbered image pages.
 * `previous` remembers the button hidden for the open guide so it can be shown again, either when
 * another guide opens or on back. When the activity is started with a "tag" extra, the matching
 * guide opens at once and back leaves the activity instead of closing the guide.
 */
package com.welrelia.stapre;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrelia.stapre.model.HelperModel;

public class GuideActivity extends Page {
    protected String _tag;
    protected View previous;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        ((TextView)findViewById(R.id.title)).setText("使い方ガイド");
        
        // The view id is looked up by name, so tag "x" needs a view with id "guidex"; that view's
        // own tag then names the drawables that load_guide reads.
        _tag = getIntent().getStringExtra("tag");
        if (_tag != null) {
            View elem = findViewById(getResources().getIdentifier("guide" + _tag, "id", getPackageName()));
            load_guide(elem);
        }
    }
    
    public void load_guide(View view) {
        ScrollView scroll = (ScrollView) findViewById(R.id.guide_scroll);
        // The scroll area shrinks to 380dp while a guide is open; onBackPressed sets it back to
        // 420dp.
        scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, HelperModel.dp2px(380)));
        scroll.fullScroll(View.FOCUS_UP);
        
        LinearLayout guide = (LinearLayout) findViewById(R.id.guide);
        guide.removeAllViews();
        guide.setVisibility(View.VISIBLE);
        
        int guide_id;
        int guide_index = 0;
        // getIdentifier returns 0 when no drawable has the name, so pages guide_<tag>_1,
        // guide_<tag>_2 and onward are added until the first missing index ends the loop.
        do {
            guide_id = getResources().getIdentifier("guide_"+view.getTag()+"_"+String.valueOf(++guide_index), "drawable", getPackageName());
            ImageView guideImage = new ImageView(this);
            guideImage.setImageResource(guide_id);
            guideImage.setAdjustViewBounds(true);
            guide.addView(guideImage);
        } while (guide_id > 0);
        
        ImageView base = (ImageView) findViewById(R.id.guide_title);
        base.setVisibility(View.VISIBLE);
        int res = getResources().getIdentifier("guide_title_"+view.getTag(), "drawable", getPackageName());
        base.setBackgroundResource(res);
        
        if (previous != null) previous.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
        previous = view;
    }
    
    public void onBackPressed() {
        // Back closes the open guide only when one is open and the guide was not opened from a tag
        // extra; otherwise the default back behaviour runs.
        if (previous == null || _tag != null) {
            super.onBackPressed();
            return;
        }
        ScrollView scroll = (ScrollView) findViewById(R.id.guide_scroll);
        scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, HelperModel.dp2px(420)));
        
        ImageView base = (ImageView) findViewById(R.id.guide_title);
        base.setVisibility(View.GONE);
        
        LinearLayout guide = (LinearLayout) findViewById(R.id.guide);
        guide.setVisibility(View.GONE);
        previous.setVisibility(View.VISIBLE);
        previous = null;
    }
}
