/*
 * Lets the user enter a friend's invite code. onRefresh reloads user data and shows how many coins
 * entering a code earns. do_invite posts the code, reloads user data, then reports success or
 * failure in a dialog, and it closes the page only on success.
 */
package com.welrelia.stapre;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrelia.stapre.model.DataModel;
import com.welrelia.stapre.model.NetworkModel;
import com.welrelia.stapre.model.UserModel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteCode extends Page {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_code);
        ((TextView)findViewById(R.id.title)).setText("招待コード入力");
    }
    
    @Override
    public void onRefresh(View view) {
        super.onRefresh(view);
        
        // 紹介される時のコイン
        final InviteCode code = this;
        user.loadData(new UserModel.callbackUser() {
            public void run(Integer RESULT_CODE) {
                TextView invite_point = (TextView)findViewById(R.id.invite_point);
                invite_point.setText(
                        "招待コードを入力するとコイン"
                        + String.valueOf(code.user.inviter_point)
                        + "枚プレゼント！\n※招待コードは1度だけ入力可能です"
                );
            }
        });
    }
    
    public void do_invite(View view) {
        HashMap<String, String> data = new HashMap<String, String>();
        EditText invite = (EditText) findViewById(R.id.code);
        String input_code = invite.getText().toString();
        data.put("code", input_code);
        final InviteCode code = this;
        String api_link = DataModel.apiLink("user/1/invited");
        NetworkModel.makeRequest(api_link, data, new NetworkModel.callbackNetworkQueue() {
            public void run(Integer RESULT_CODE, JSONArray array, JSONObject object) {
                // User data is reloaded first, and the dialog is built only inside that reload's
                // callback.
                code.user.loadData(new UserModel.callbackUser() {
                    public void run(Integer RESULT_CODE) {
                        // The result starts as an error, and only a response whose "error" value
                        // is the empty string counts as success. For example, {"error":""}
                        // succeeds, while {"error":"used"} or a response with no "error" key
                        // fails.
                        boolean error = true;
                        try {
                            error = !(object.getString("error").equals(""));
                        } catch(JSONException e) {}
                        String message = error ? "コードの受付に失敗しました" : "コードを受け付けました";
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseActivity.self)
                            .setTitle(message);
                        // Copied to a final local so the click listener can read it.
                        final boolean errored = error;
                        alertDialog.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only a successful code leaves the page; after a failure
                                        // the user stays on it to try again.
                                        if (!errored) code.onBackPressed();
                                    }
                                }).create().show();
                    }
                });
            }
        });
    }
}
