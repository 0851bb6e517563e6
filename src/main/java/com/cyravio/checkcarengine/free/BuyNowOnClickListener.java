/*
 * Forwards a press of any dialog button to CheckCarEngine.openMarketPage, ignoring which button or
 * dialog sent it.
 */
package com.cyravio.checkcarengine.free;

import android.content.DialogInterface;

public class BuyNowOnClickListener implements DialogInterface.OnClickListener {

	public void onClick(DialogInterface dialog, int which) {
		CheckCarEngine.openMarketPage();
	}
}
