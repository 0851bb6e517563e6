package com.cyravio.checkcarengine.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in Robolectric and saves its screen as target/screen-start.png. With
 * -Dphoto=FILE.jpg it then plays one test with FILE as the camera's picture: Agree, New test,
 * Shoot, the autofocus, then tabs 1 to 3, saving each screen and printing each dialog that shows.
 * Run by `mvn -q test -Dtest=Launch`; plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	CheckCarEngine activity;
	int dialogs;

	@Test
	public void launch() throws Exception {
		activity = Host.start().get();
		save("start");
		String photo = System.getProperty("photo");
		if (photo == null || photo.isEmpty()) {
			return;
		}
		activity.findViewById(R.id.bAgree).performClick();
		Host.shoot(Files.readAllBytes(Paths.get(photo)));
		save("test");
		for (int tab = 1; tab <= 3; tab++) {
			CheckCarEngine.myTabHost.setCurrentTab(tab);
			Host.idle();
			save("tab" + tab);
		}
	}

	void save(String name) throws Exception {
		List<Dialog> shown = ShadowAlertDialog.getShownDialogs();
		for (; dialogs < shown.size(); dialogs++) {
			AlertDialog dialog = (AlertDialog) shown.get(dialogs);
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " - "
					+ shadowOf(dialog).getMessage());
		}
		String file = "target/screen-" + name + ".png";
		Host.screen(activity).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(file));
		System.out.println("screen: " + file);
	}
}
