/*
 * Takes the picture when autofocus reports, even if focusing failed, using the activity's shutter
 * and JPEG callbacks and no raw callback.
 */
package com.cyravio.checkcarengine.free;

import android.hardware.Camera;

public class MyAutoFocusCallback implements Camera.AutoFocusCallback {

	MyAutoFocusCallback(CheckCarEngine activity) {
	}

	public void onAutoFocus(boolean success, Camera camera) {
		camera.takePicture(CheckCarEngine.shutterCallback, null,
				CheckCarEngine.jpegCallback);
	}
}
