package com.cyravio.checkcarengine.free;

import android.widget.TabHost;

/**
 * Shows the layer of the chosen tab and hides the others. The tab's index is kept in state.
 */
public class MyOnTabChangeListener implements TabHost.OnTabChangeListener {

	CheckCarEngine activity;

	MyOnTabChangeListener(CheckCarEngine activity) {
		this.activity = activity;
	}

	public void onTabChanged(String tabId) {
		CheckCarEngine.state = CheckCarEngine.myTabHost.getCurrentTab();
		CheckCarEngine.mO.setVisibility(tabId.equals("tag0") ? 1 : -1);
		CheckCarEngine.oilView.setVisibility(tabId.equals("tag1") ? 1 : -1);
		CheckCarEngine.engineView.setVisibility(tabId.equals("tag2") ? 1 : -1);
		CheckCarEngine.resumeView.setVisibility(tabId.equals("tag3") ? 1 : -1);
		CheckCarEngine.dbView.setVisibility(tabId.equals("tag4") ? 1 : -1);

		if (tabId.equals("tag1")) {
			activity.updateOilBars();
		} else if (tabId.equals("tag2")) {
			CheckCarEngine.updateEngineBars();
		} else if (tabId.equals("tag3")) {
			CheckCarEngine.showResults();
		} else if (tabId.equals("tag4")) {
			// this free edition has no database: it offers the plus edition
			CheckCarEngine.showBuyDialog();
		}
	}
}
