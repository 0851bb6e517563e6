package com.cyravio.checkcarengine.free;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

/**
 * Keeps the part of the JPEG under the on-screen square (roi) as the picture to analyse. A picture
 * that does not decode goes to the first dialog.
 */
public class MyPictureCallback implements Camera.PictureCallback {

	public void onPictureTaken(byte[] data, Camera camera) {
		Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (picture == null) {
			CheckCarEngine.runAction(1);
			return;
		}
		CheckCarEngine.bitmap = Bitmap.createBitmap(picture, CheckCarEngine.roi.left,
				CheckCarEngine.roi.top, CheckCarEngine.roi.width(),
				CheckCarEngine.roi.height());
		CheckCarEngine.runAction(22);
	}
}
