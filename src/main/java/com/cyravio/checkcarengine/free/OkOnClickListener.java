/*
 * Dismisses its dialog on any button; the BuyLater and DialogOk listeners inherit this unchanged.
 */
package com.cyravio.checkcarengine.free;

import android.content.DialogInterface;

public class OkOnClickListener implements DialogInterface.OnClickListener {

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
