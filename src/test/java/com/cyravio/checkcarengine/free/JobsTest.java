/*
 * Drives the whole activity through Robolectric the way its user would. Each test starts from a
 * fresh install with Host.fresh and Host.start, clicks buttons, switches tabs and feeds the camera
 * synthetic JPEG stains through Host.shoot. Results are read back from the activity's static
 * fields, its text views, the latest alert dialog or toast, and the shadows of the camera, the
 * wake lock and started intents. Most tests click Agree first, which hides the agreement view that
 * shows at start. Dialogs are told apart by their titles from the dlg_titles array.
 */
package com.cyravio.checkcarengine.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** One test for each job of the app, started where its user starts it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * The ring colour decides the fuel type that the analysis reports: this reddish ring gives
	 * gasoline, and the grey ring below gives diesel in engineTabBlanksTheFifthBarForDiesel.
	 */
	static final int RED_RING = Color.rgb(170, 140, 100);
	static final int GREY_RING = Color.rgb(150, 150, 140);
	/**
	 * Brown core shared by the ordinary stains here and in RulesTest.
	 */
	static final int CORE = Color.rgb(100, 85, 70);

	/**
	 * Kept so that tests can drive pause, resume, stop and destroy on the same activity.
	 */
	ActivityController<CheckCarEngine> controller;
	CheckCarEngine activity;

	@Before
	public void start() {
		// Clears the last-test file and the static analysis state before the activity is built, so
		// a test never sees the result of the test before it.
		Host.fresh();
		controller = Host.start();
		activity = controller.get();
	}

	void agree() {
		activity.findViewById(R.id.bAgree).performClick();
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	String[] array(int id) {
		return activity.getResources().getStringArray(id);
	}

	/**
	 * setCurrentTab fires the tab listener, and the idle then runs any work posted to the main
	 * looper before the test asserts.
	 */
	void tab(int index) {
		CheckCarEngine.myTabHost.setCurrentTab(index);
		Host.idle();
	}

	/** A gasoline stain: a reddish ring around a brown core, well inside the square. */
	void shootStain(int ring) {
		// Paper grey 210, ring radius 110 and core radius 50 in picture pixels, centred in the
		// square (dy 0).
		Host.shootStain(210, ring, 110, CORE, 50, 0);
	}

	AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startShowsTheFirstTabUnderTheAgreement() {
		assertTrue(CheckCarEngine.agreementView.isShown());
		assertEquals(5, CheckCarEngine.myTabHost.getTabWidget().getTabCount());
		assertEquals(0, CheckCarEngine.myTabHost.getCurrentTab());
		assertTrue(CheckCarEngine.bNew.isShown());
		assertFalse(CheckCarEngine.bShoot.isEnabled());
		assertFalse(CheckCarEngine.cameraView.isShown());
		assertNotNull(activity.findViewById(R.id.ad));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(CheckCarEngine.cameraOpen);
		// the square lies between the tab bar and the buttons
		int[] buttons = new int[2];
		// getLocationInWindow fills x and then y; only y, the top of the button row, is compared
		// with the bottom of the last cell.
		activity.findViewById(R.id.text0000).getLocationInWindow(buttons);
		assertTrue(CheckCarEngine.mainCircle.top >= CheckCarEngine.tabHeight);
		assertTrue(CheckCarEngine.mCircles[8].bottom <= buttons[1]);
	}

	@Test
	public void agreementIsRememberedAndDisagreeCloses() {
		activity.findViewById(R.id.bNotagree).performClick();
		assertTrue(activity.isFinishing());

		// A new activity on the same app data: without an Agree click the agreement shows again.
		activity = Host.start().get();
		assertTrue(CheckCarEngine.agreementView.isShown());
		agree();
		assertFalse(CheckCarEngine.agreementView.isShown());

		// After Agree, a third start skips the agreement, so the choice outlives the activity.
		Host.start();
		assertFalse(CheckCarEngine.agreementView.isShown());
	}

	@Test
	public void newTestShowsTheCameraAndTheSquare() {
		agree();
		CheckCarEngine.bNew.performClick();
		assertTrue(CheckCarEngine.cameraView.isShown());
		assertTrue(CheckCarEngine.mO.isShown());
		assertTrue(CheckCarEngine.bShoot.isEnabled());
		assertTrue(shadowOf(CheckCarEngine.mPreview.mCamera).isPreviewing());
		// MyPictureCallback cuts roi out of the full JPEG with createBitmap, which throws when the
		// rectangle leaves the source, so roi must lie inside the picture size that configure read
		// back.
		Rect picture = new Rect(0, 0, CheckCarEngine.width, CheckCarEngine.height);
		assertTrue(picture.contains(CheckCarEngine.roi));
	}

	@Test
	public void shootAnalysesTheStain() {
		agree();
		shootStain(RED_RING);
		assertFalse(CheckCarEngine.progressDialog.isShowing());
		assertNull(Host.dialog());
		assertEquals(0, CheckCarEngine.myTabHost.getCurrentTab());
		assertEquals(activity.getString(R.string.type_gasoline), text(R.id.testtype));
		// The timestamp is matched only by its pattern, since its value comes from the clock.
		assertTrue(text(R.id.text3).matches(activity.getString(R.string.performed1)
				+ " \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(CheckCarEngine.oilLevel0 > 20 && CheckCarEngine.oilLevel0 < 80);
		assertTrue(CheckCarEngine.oilLevel5 > 0 && CheckCarEngine.oilLevel5 < 100);
		assertTrue(CheckCarEngine.engineLevel6 > 0);

		// paper in shade above the stain: the paper's colour comes from all four corners
		Host.shoot(Host.photo(165, 215, RED_RING, 110, CORE, 50, 0));
		// No dialog here means the uneven paper was accepted and the stain still reads as
		// gasoline.
		assertNull(Host.dialog());
		assertEquals(activity.getString(R.string.type_gasoline), text(R.id.testtype));
	}

	@Test
	public void errorPathsEndInTheirDialogs() {
		agree();
		String[] titles = array(R.array.dlg_titles);
		// An empty byte array does not decode, so MyPictureCallback takes its runAction(1) path,
		// whose dialog carries the first title.
		Host.shoot(new byte[0]);
		assertEquals(titles[0], Host.dialog());
		// a stain at the left edge, and one at the bottom edge
		Host.shootStain(210, RED_RING, 200, CORE, 50, 0);
		assertEquals(titles[5], Host.dialog());
		Host.shootStain(210, RED_RING, 100, CORE, 50, 110);
		assertEquals(titles[5], Host.dialog());
		// A ring of radius 30 with a core of 12, far under the usual 110 and 50, ends in the
		// seventh title.
		Host.shootStain(210, RED_RING, 30, CORE, 12, 0);
		assertEquals(titles[6], Host.dialog());
		// Radii of 0 leave bare paper with no stain, which ends in the third title.
		Host.shootStain(210, 0, 0, 0, 0, 0);
		assertEquals(titles[2], Host.dialog());
		// The usual stain on darker paper (170 instead of 210) ends in the fourth title.
		Host.shootStain(170, RED_RING, 110, CORE, 50, 0);
		assertEquals(titles[3], Host.dialog());
		// a tiny dark dot in the middle: a core of one cell
		Host.shootStain(210, RED_RING, 110, Color.BLACK, 6, 0);
		assertEquals(titles[4], Host.dialog());
		// After each of these error dialogs the activity stays on the first tab.
		assertEquals(0, CheckCarEngine.myTabHost.getCurrentTab());

		// a very dirty core in a light ring: dialogs 17 and 19, then the summary
		Host.shootStain(210, Color.rgb(160, 150, 140), 110, Color.rgb(40, 35, 30), 50, 0);
		assertEquals(titles[10], Host.dialog());
		// getShownDialogs lists dialogs in the order they showed, so size - 2 is the one shown
		// just before the latest.
		assertEquals(titles[9], shadowOf((AlertDialog) ShadowAlertDialog.getShownDialogs().get(
				ShadowAlertDialog.getShownDialogs().size() - 2)).getTitle());
		// After both dialogs the summary tab is selected without the test switching to it.
		assertEquals(3, CheckCarEngine.myTabHost.getCurrentTab());
		assertEquals(activity.getString(R.string.res_string_71), text(R.id.txt_res_41));
	}

	@Test
	public void oilTabShowsBarsDashesAndTheLowLevelWarning() {
		agree();
		// the very dirty core leaves all but the grime and wear bars without a value
		Host.shootStain(210, Color.rgb(160, 150, 140), 110, Color.rgb(40, 35, 30), 50, 0);
		tab(1);
		assertTrue(CheckCarEngine.oilView.isShown());
		// A bar with a value shows it as text and as progress, while a bar without one shows "--"
		// with progress 0.
		assertEquals("100", text(R.id.bar_oil_per0));
		assertEquals(100, CheckCarEngine.oil0.getProgress());
		assertEquals("--", text(R.id.bar_oil_per1));
		assertEquals(0, CheckCarEngine.oil1.getProgress());
		assertEquals("100", text(R.id.bar_oil_per5));

		// a light core: little grime
		tab(0);
		Host.shootStain(210, RED_RING, 110, Color.rgb(185, 170, 150), 50, 0);
		tab(1);
		// Opening the oil tab with this light-core result shows the ninth title.
		assertEquals(array(R.array.dlg_titles)[8], Host.dialog());
		// Math.round of a float returns an int, and the division by 100 is integral, so the text
		// is the level rounded to hundredths and then truncated: 47.256 gives 4726 / 100 = 47, and
		// 46.996 gives 4700 / 100 = 47.
		assertEquals("" + Math.round(CheckCarEngine.oilLevel0 * 100) / 100, text(R.id.bar_oil_per0));
	}

	@Test
	public void engineTabBlanksTheFifthBarForDiesel() {
		agree();
		shootStain(RED_RING);
		tab(2);
		assertTrue(CheckCarEngine.engineView.isShown());
		// The int cast truncates the level to the whole number that the bar's text shows for a
		// gasoline result.
		assertEquals("" + (int) CheckCarEngine.engineLevel4, text(R.id.bar_eng_per4));

		tab(0);
		shootStain(GREY_RING);
		assertEquals(activity.getString(R.string.type_diesel), text(R.id.testtype));
		tab(2);
		// The fifth level still has a value, so the "--" checked next comes from the diesel rule,
		// not from a missing value.
		assertNotEquals(-1, CheckCarEngine.engineLevel4, 0);
		assertEquals("--", text(R.id.bar_eng_per4));
		assertEquals(0, CheckCarEngine.engine4.getProgress());
		assertEquals("" + Math.round(CheckCarEngine.engineLevel5 * 100) / 100,
				text(R.id.bar_eng_per5));
	}

	@Test
	public void summaryShowsAfterAnAnalysisAndSavesThePicture() {
		agree();
		tab(3);
		assertTrue(CheckCarEngine.resumeView.isShown());
		assertEquals("", text(R.id.txt_res_01));
		// No analysis has run yet in this test, so the last-test file must be absent.
		File last = new File(CheckCarEngine.stringLast);
		assertFalse(last.exists());

		tab(0);
		shootStain(RED_RING);
		tab(3);
		for (int id : new int[] { R.id.txt_res_01, R.id.txt_res_11, R.id.txt_res_21,
				R.id.txt_res_31, R.id.txt_res_41 }) {
			assertFalse(text(id).isEmpty());
		}
		assertTrue(text(R.id.txt_res_40).matches(".* \\d+ km / \\d+ miles"));
		// The saved picture has the analyser's grid width, not the width of the raw crop.
		assertEquals(CarImageAnalyzer.gridWidth,
				BitmapFactory.decodeFile(last.getPath()).getWidth());
	}

	@Test
	public void tappingARowShowsItsDetails() {
		agree();
		tab(1);
		activity.findViewById(R.id.oil_2).performClick();
		assertEquals(activity.getString(R.string.pic_string_02), Host.dialog());
		// Oil row 2 takes detail 2, while engine row 6 below takes detail 14, eight past its own
		// index.
		assertEquals(array(R.array.dlg_details)[2], shadowOf(latestDialog()).getMessage());
		tab(2);
		activity.findViewById(R.id.eng_6).performClick();
		assertEquals(activity.getString(R.string.pic_string_16), Host.dialog());
		assertEquals(array(R.array.dlg_details)[14], shadowOf(latestDialog()).getMessage());
	}

	@Test
	public void tappingAnUpperCellShowsItsHint() {
		agree();
		shootStain(RED_RING);
		// Drawing the window runs OverlayView.onDraw, which sets circlesTouchable only after
		// drawing the result cells; without this draw, touches on the cells would not be handled
		// as taps on them.
		Host.screen(activity);
		touch(CheckCarEngine.mCircles[4].centerX(), CheckCarEngine.mCircles[4].centerY());
		assertEquals(array(R.array.shortmessages)[4],
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		// Cleared so that getLatestToast can only report a toast from the next touch.
		ShadowToast.reset();
		// Cell 7 holds zone 4's picture, which OverlayView draws only when zone 4 was found; for
		// this stain, a touch there brings no hint.
		touch(CheckCarEngine.mCircles[7].centerX(), CheckCarEngine.mCircles[7].centerY());
		assertNull(ShadowToast.getLatestToast());
	}

	void touch(float x, float y) {
		// Only ACTION_DOWN is sent, with no ACTION_UP, and the idle lets any toast it posts
		// appear.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		Host.idle();
	}

	@Test
	public void manualOpensAndCloses() {
		agree();
		CheckCarEngine.bManual.performClick();
		assertTrue(CheckCarEngine.manualView.isShown());
		((ViewGroup) CheckCarEngine.manualView).getChildAt(1).performClick();
		assertFalse(CheckCarEngine.manualView.isShown());
	}

	@Test
	public void databaseTabOffersThePlusEdition() {
		agree();
		tab(4);
		assertTrue(CheckCarEngine.dbView.isShown());
		assertEquals(activity.getString(R.string.buy_title), Host.dialog());
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("market://details?id=com.cyravio.checkcarengine.plus",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// TabHost.setCurrentTab returns early when the index equals the current tab, so the test
		// leaves tab 4 first to make the listener, and with it the buy dialog, fire again.
		tab(0);
		tab(4);
		latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertNull(Host.dialog());
	}

	@Test
	public void aShotAfterAResumeAnalysesTheLastTest() {
		agree();
		shootStain(RED_RING);
		tab(3);
		CheckCarEngine.bNew.performClick();
		CheckCarEngine.bShoot.performClick();
		Camera camera = CheckCarEngine.mPreview.mCamera;
		// Pausing releases the camera whose autofocus is still pending; after resume and
		// createSurface, that old camera's callback is fired all the same.
		controller.pause().resume();
		Host.createSurface();
		// the pending shot brings a diesel stain, but the stored gasoline test is analysed
		Host.CameraShadow.photo = Host.photo(210, GREY_RING, 110, CORE, 50, 0);
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		// The diesel photo from the pending shot is ignored: the stored gasoline test is analysed,
		// and resultNew is cleared.
		assertEquals(activity.getString(R.string.type_gasoline), text(R.id.testtype));
		assertFalse(CheckCarEngine.resultNew);
	}

	@Test
	public void ratingPromptShowsAtItsCountUntilAnswered() {
		agree();
		// Host.start's setup counted the first start; the loop adds starts 2 to STARTS - 1 (2, 3
		// and 4 for STARTS 5), each resume counting one, so no prompt shows yet.
		for (int start = 2; start < Rater.STARTS; start++) {
			controller.pause().resume();
		}
		assertNull(Host.dialog());
		controller.pause().resume();
		assertEquals(activity.getString(R.string.rate_title), Host.dialog());
		// Rate now stores rated and opens this free app's own market page.
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("market://details?id=com.cyravio.checkcarengine.free",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// Clears the dialog record, so the check below cannot find the earlier prompt.
		ShadowAlertDialog.reset();
		controller.pause().resume();
		assertNull(Host.dialog());
	}

	@Test
	public void pauseReleasesAndResumeRetakesCameraAndWakeLock() {
		agree();
		Camera first = CheckCarEngine.mPreview.mCamera;
		controller.pause();
		assertTrue(shadowOf(first).isReleased());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(CheckCarEngine.bShoot.isEnabled());

		controller.resume();
		// The camera is opened in the surface callbacks, which Robolectric does not fire on its
		// own, so createSurface replays them after the resume.
		Host.createSurface();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Camera second = CheckCarEngine.mPreview.mCamera;
		assertFalse(shadowOf(second).isReleased());
		shootStain(RED_RING);
		assertTrue(text(R.id.text3).startsWith(activity.getString(R.string.performed1)));

		// Destroying the activity releases the second camera and the wake lock, just as pausing
		// released the first.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(second).isReleased());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
