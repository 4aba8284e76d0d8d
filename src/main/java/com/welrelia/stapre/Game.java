/*
 * Shows a treasure-box screen where one tap opens a box and asks the server for points. open_box
 * reloads the user first and shows a block panel when user.game is 0. Otherwise it blinks an
 * alert, swaps the tapped image to the open box and requests the result. The point value returned
 * is kept in _earned, which show_description later uses to choose a result image. The opened flag
 * allows one open attempt per screen.
 */
package com.welrelia.stapre;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrelia.stapre.model.DataModel;
import com.welrelia.stapre.model.NetworkModel;
import com.welrelia.stapre.model.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Game extends Page {
    /**
     * Set on the first tap and never cleared here, so later taps on any box return at once.
     */
    protected boolean opened = false;
    /**
     * Points from the last game request; stays 0 when the request fails or the reply has no
     * readable point field.
     */
    protected int _earned = 0;

    public void onCreate(Bundle b) {
        super.onCreate(b);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.game);
        
        final TextView title = (TextView) findViewById(R.id.title);
        title.setText("宝箱を開けてコインをゲット！");
    }
    
    public void open_box(View v) {
        if (this.opened) {
            return;
        }
        this.opened = true;
        // Captured for the nested callbacks.
        Game game = this;
        this.user.loadData(
            new UserModel.callbackUser() {
                public void run(Integer loaded) {
                    if (game.user.game==0) {
                        final LinearLayout block = (LinearLayout) findViewById(R.id.block);
                        block.setVisibility(View.VISIBLE);
                    } else {
                        final TextView alert = (TextView) findViewById(R.id.alert);
                        alert.setVisibility(View.VISIBLE);
                        // Fades from 0 to 1 over 500 ms after a 20 ms offset and reverses forever,
                        // blinking until show_description clears it.
                        final AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                        anim.setDuration(500);
                        anim.setStartOffset(20);
                        anim.setRepeatMode(Animation.REVERSE);
                        anim.setRepeatCount(Animation.INFINITE);
                        alert.startAnimation(anim);
                        
                        // v is the tapped box, and its tag picks which explain_ image to reveal:
                        // tag 2 gives the id explain_2.
                        final ImageView local_view = (ImageView) v;
                        local_view.setImageResource(R.drawable.box_open);
                        NetworkModel.makeRequest(
                            DataModel.apiLink("user/1/game"),
                            null,
                            new NetworkModel.callbackNetworkQueue() {
                                public void run(Integer connected, JSONArray rows, JSONObject data) {
                                    // A failed connection leaves the box open but reveals no
                                    // result image.
                                    if (connected==0) {
                                        return;
                                    }
                                    try {
                                        game._earned = data.getInt("point");
                                    } catch (JSONException e) {
                                    }
                                    final ImageView target = (ImageView) findViewById(getResources().getIdentifier("explain_"+local_view.getTag(), "id", getPackageName()));
                                    // With 0 points the image becomes the lost image; otherwise
                                    // the image set in the layout stays.
                                    if (game._earned == 0) {
                                        target.setImageResource(R.drawable.game_lost);
                                    }
                                    target.setVisibility(View.VISIBLE);
                                }
                            }
                        );
                    }
                }
            }
        );
    }
    
    /**
     * Stops the blink and dims the screen. When points were won, it picks a drawable named
     * game_end_ plus the amount, so 5 gives game_end_5.
     */
    public void show_description(View v) {
        final LinearLayout dim = (LinearLayout) findViewById(R.id.dim);
        dim.setVisibility(View.VISIBLE);
        
        final TextView alert = (TextView) findViewById(R.id.alert);
        alert.clearAnimation();
        alert.setVisibility(View.INVISIBLE);
        
        if (_earned > 0) {
            final ImageView explain_image = (ImageView) findViewById(R.id.explain_image);
            explain_image.setImageResource(getResources().getIdentifier("game_end_"+String.valueOf(_earned), "drawable", getPackageName()));
        }
        
        final LinearLayout explain = (LinearLayout) findViewById(R.id.explain);
        explain.setVisibility(View.VISIBLE);
    }
    
    /**
     * Ignores taps until a box has been opened.
     */
    public void show_description_after(View v) {
        if (this.opened) {
            show_description(v);
        }
    }
    
    /**
     * Backs out of this screen, then replaces the tab content with the info screen.
     */
    public void quit_game(View v) {
        onBackPressed();
        
        final Intent i = new Intent(BaseActivity.self, InfoActivity.class);
        final View view = BaseActivity.TabInfo.getLocalActivityManager().startActivity("InfoActivity", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
        BaseActivity.TabInfo.replaceView(view, "InfoActivity");
    }
}
