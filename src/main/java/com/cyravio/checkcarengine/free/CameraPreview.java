package com.cyravio.checkcarengine.free;

import android.hardware.Camera;

import java.io.IOException;

/**
 * Holds the open camera of the test screen. The activity opens it in its surface callbacks and
 * releases it; this class sets it up, runs the preview and starts a shot.
 */
public class CameraPreview {

	Camera mCamera;
	int previewWidth;
	int previewHeight;

	/**
	 * Shows the preview on the activity's surface and asks for the picture size and quality of the
	 * resources. The picture size that the camera keeps is the one that roi is mapped into.
	 */
	void configure() {
		try {
			mCamera.setPreviewDisplay(CheckCarEngine.surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Camera.Parameters parameters = mCamera.getParameters();
		Camera.Size size = parameters.getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		parameters.setPictureSize(CheckCarEngine.picWidth, CheckCarEngine.picHeight);
		parameters.setJpegQuality(CheckCarEngine.picQuality);
		mCamera.setParameters(parameters);
		// the sensor is landscape, the screen portrait
		mCamera.setDisplayOrientation(90);

		size = mCamera.getParameters().getPictureSize();
		CheckCarEngine.width = size.width;
		CheckCarEngine.height = size.height;
		CheckCarEngine.cameraOpen = true;
	}

	void startPreview() {
		if (mCamera != null) {
			mCamera.startPreview();
			CheckCarEngine.previewRunning = true;
		}
	}

	void stopPreview() {
		if (mCamera != null && CheckCarEngine.previewRunning) {
			mCamera.stopPreview();
		}
		CheckCarEngine.previewRunning = false;
	}

	// The picture is taken once the camera has focused.
	void takePicture() {
		mCamera.autoFocus(((CheckCarEngine) CheckCarEngine.myContext).autoFocusCallback);
	}
}
