package com.cyravio.checkcarengine.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TabHost;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part, which Robolectric leaves out: a TabHost that runs as it is, the surface's
 * callbacks, and a camera that takes the photo that the host hands it.
 */
public class Host {

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(Camera.class)
	public static class CameraShadow extends ShadowCamera {
		static byte[] photo = new byte[0];

		@RealObject
		Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			shutter.onShutter();
			jpeg.onPictureTaken(photo, camera);
		}
	}

	/** A fresh install: no last test, no analysis yet (Robolectric keeps the app's statics). */
	static void fresh() {
		new File(RuntimeEnvironment.getApplication().getString(R.string.lasttest)).delete();
		CheckCarEngine.analyzer = null;
		CheckCarEngine.resultNew = false;
		CarImageAnalyzer.zone2Built = false;
	}

	static ActivityController<CheckCarEngine> start() {
		ActivityController<CheckCarEngine> controller = Robolectric
				.buildActivity(CheckCarEngine.class).setup();
		createSurface();
		return controller;
	}

	static void createSurface() {
		SurfaceHolder holder = CheckCarEngine.surfaceHolder;
		for (SurfaceHolder.Callback callback : shadowOf(CheckCarEngine.surfaceView)
				.getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 320, 470);
		}
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** New test, Shoot, and the camera focuses and takes the photo. */
	static void shoot(byte[] photo) {
		CheckCarEngine.bNew.performClick();
		CheckCarEngine.bShoot.performClick();
		CameraShadow.photo = photo;
		Camera camera = CheckCarEngine.mPreview.mCamera;
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		idle();
	}

	/** New test, then a stain centred in the square, as its user frames it, is shot. */
	static void shootStain(int paper, int ring, int ringRadius, int core, int coreRadius, int dy) {
		CheckCarEngine.bNew.performClick();
		shoot(photo(paper, ring, ringRadius, core, coreRadius, dy));
	}

	/**
	 * A JPEG at the camera's picture size: paper of the given grey with a stain of the given ring
	 * and core colours and radii (in pixels of the picture), dy below the square's centre.
	 */
	static byte[] photo(int paper, int ring, int ringRadius, int core, int coreRadius, int dy) {
		return photo(paper, paper, ring, ringRadius, core, coreRadius, dy);
	}

	/** As above, with the paper below the square's centre in another grey. */
	static byte[] photo(int paper, int lowerPaper, int ring, int ringRadius, int core,
			int coreRadius, int dy) {
		Bitmap picture = Bitmap.createBitmap(CheckCarEngine.width, CheckCarEngine.height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.rgb(paper, paper, paper));
		Paint paint = new Paint();
		paint.setColor(Color.rgb(lowerPaper, lowerPaper, lowerPaper));
		canvas.drawRect(0, CheckCarEngine.roi.exactCenterY(), picture.getWidth(),
				picture.getHeight(), paint);
		paint.setColor(ring);
		float x = CheckCarEngine.roi.exactCenterX();
		float y = CheckCarEngine.roi.exactCenterY() + dy;
		canvas.drawCircle(x, y, ringRadius, paint);
		paint.setColor(core);
		canvas.drawCircle(x, y, coreRadius, paint);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The app's window as the user sees it. */
	static Bitmap screen(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		return screen;
	}

	/** The title of the alert dialog that shows, or null. */
	static CharSequence dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle() : null;
	}
}
