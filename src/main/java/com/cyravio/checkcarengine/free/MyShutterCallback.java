package com.cyravio.checkcarengine.free;

import android.hardware.Camera;

// A camera plays its shutter sound only when a shutter callback is set.
public class MyShutterCallback implements Camera.ShutterCallback {

	public void onShutter() {
	}
}
