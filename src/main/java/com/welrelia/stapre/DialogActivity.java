/*
 * Turns the launching intent's title and message into an AlertDialog shown as soon as the activity
 * is created; OK is the only way out, and it finishes the activity.
 */
package com.welrelia.stapre;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows a push message as a dialog, from the "title" and "message" extras. OK closes it.
 */
public class DialogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this)
			.setTitle(getIntent().getStringExtra("title"))
			.setMessage(getIntent().getStringExtra("message"))
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.show();
	}
}
