package com.cyravio.checkcarengine.free;

import android.content.DialogInterface;

public class DialogOkOnClickListener implements DialogInterface.OnClickListener {

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
