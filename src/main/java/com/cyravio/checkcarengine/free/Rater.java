package com.cyravio.checkcarengine.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The rating prompt. Each start is counted in the app's preferences; from the STARTS-th start on,
 * the user is asked to rate the app until he rates it or declines.
 */
public class Rater {

	static final int STARTS = 5;

	public static void check(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("checkcarengine", 0);
		if (prefs.getBoolean("rated", false)) {
			return;
		}
		int starts = prefs.getInt("starts", 0) + 1;
		prefs.edit().putInt("starts", starts).commit();
		if (starts < STARTS) {
			return;
		}
		new AlertDialog.Builder(context).setIcon(R.drawable.ic_launcher)
				.setTitle(R.string.rate_title).setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("rated", true).commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + context.getPackageName())));
					}
				}).setNegativeButton(R.string.rate_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("rated", true).commit();
					}
				}).create().show();
	}
}
