/*
 * Shows the user's invite code and the coins each side receives, and sends an invitation message
 * through the messaging app whose package name is held in `line`. do_invite checks whether that
 * package is installed and, if it isn't, opens the app's store page in a browser.
 */
package com.welrelia.stapre;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class InviteActivity extends Page {
    protected String line = "jp.naver.line.android";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite);
        ((TextView)findViewById(R.id.title)).setText("お友達招待");
        
        // 招待コード表示
        TextView code = (TextView)findViewById(R.id.code);
        code.setText(user.invite);
        
        // 紹介/される時のコイン
        TextView invite_amount = (TextView)findViewById(R.id.invite_amount);
        invite_amount.setText("１人招待であなたにコイン"+String.valueOf(user.invited_point)+"枚！お友達にはコイン"+String.valueOf(user.inviter_point)+"枚をプレゼント！");
    }
    
    public void do_invite(View view) {
        PackageManager manager = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which sends
            // control to the store fallback below.
            manager.getPackageInfo(line, PackageManager.GET_ACTIVITIES);
            
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The message travels in the URI itself, with %0A as encoded line breaks, and carries
            // the store link and the invite code.
            intent.setData(Uri.parse(
                    "line://msg/text/"
                    + "LINE有料スタンプや着せかえが「タダ」で手に入る♪%0A"
                    + "『スタプレ』%0A"
                    + user.store_android+"%0A"
                    + "招待コード："+user.invite+"%0A"
                    + "招待コード入力でボーナスGET☆"
            ));
            startActivity(intent);
        } catch(PackageManager.NameNotFoundException e) {
            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=jp.naver.line.android&hl=ja"));
            startActivity(browserIntent);
        }
    }
}
