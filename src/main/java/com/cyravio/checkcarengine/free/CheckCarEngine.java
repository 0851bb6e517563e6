/*
 * Photographs a test card, finds the card in the picture, crops it to a square and hands it to
 * CarImageAnalyzer, then shows the resulting oil and engine levels as bars and summary texts.
 * Nearly all state is held in static fields, so any code with access to the class reads and writes
 * the same bitmaps, thresholds, views and levels. Progress is driven by integer codes sent to
 * runAction: some codes move the analysis on, and others stop it with a dialog, recycle the
 * bitmaps and return to the first tab. updateOilBars, updateEngineBars and showResults turn the
 * level fields into display text. onResume must run setupCamera, setupViews, loadResources,
 * setupTabs and layoutCropRegion in that order, because each step reads fields that an earlier
 * step sets.
 */
package com.cyravio.checkcarengine.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements SurfaceHolder.Callback so the camera is opened and configured when the preview
 * surface is created or changed, and released when the surface goes away.
 */
public class CheckCarEngine extends Activity implements
		SurfaceHolder.Callback {

	/**
	 * Overlay drawn above the camera view; it is invalidated whenever the crop region or the
	 * analysis text changes so that it redraws.
	 */
	static OverlayView mO;
	static Drawable addImage;
	static Drawable zoomImage;
	static Drawable viewImage;
	static Drawable helpImage;

	static ProgressBar oil0;
	static ProgressBar oil1;
	static ProgressBar oil2;
	static ProgressBar oil3;
	static ProgressBar oil4;
	static ProgressBar oil5;
	static ProgressBar engine0;
	static ProgressBar engine1;
	static ProgressBar engine2;
	static ProgressBar engine3;
	static ProgressBar engine4;
	static ProgressBar engine5;
	static ProgressBar engine6;
	static TextView oilper0;
	static TextView oilper1;
	static TextView oilper2;
	static TextView oilper3;
	static TextView oilper4;
	static TextView oilper5;
	static TextView engineper0;
	static TextView engineper1;
	static TextView engineper2;
	static TextView engineper3;
	static TextView engineper4;
	static TextView engineper5;
	static TextView engineper6;
	static String string_res_10;
	static String string_res_20;
	static String string_res_30;
	static String string_res_40;
	static String string_res_50;
	static String string_res_60;
	static String string_res_61;
	static String string_res_62;
	static String string_res_70;
	static String string_res_71;
	static TextView txt_res_01;
	static TextView txt_res_11;
	static TextView txt_res_21;
	static TextView txt_res_31;
	static TextView txt_res_40;
	static TextView txt_res_41;
	static Resources res;

	static Bitmap bitmap; // picture just taken
	static Bitmap lastTestBitmap; // picture of the last test
	static Bitmap subsampled; // cropped test area

	static int screenWidth;
	static int screenHeight;
	static int bmpX;
	static int bmpY;
	/**
	 * Row-major copy of bitmap, indexed bmpX * y + x; refilled on each isAnalyze call.
	 */
	static int pixels[];
	static int pixelGrid[][];

	/**
	 * Side in pixels of the square blocks that isAnalyze averages. It is read from a resource in
	 * loadResources and must be non-zero before isAnalyze runs, because isAnalyze divides by it.
	 */
	static int snapSize = 0;
	/**
	 * Number of block rows or columns each side must scan before the card may begin; the crop edge
	 * is also placed this many blocks back from where a side's threshold was reached.
	 */
	static int snapsToEdge;
	static int nWorkX = 0;
	static int nWorkY = 0;
	/**
	 * Running count of non-background blocks at which an edge scan stops.
	 */
	static int scanMin;
	static int scanMax;

	static int sX; // Cropped bitmap area left edge
	static int sY; // Cropped bitmap area top edge
	static int sW; // Cropped bitmap area width
	static int sH; // Cropped bitmap area height

	/**
	 * Smallest crop width and height in pixels; a smaller crop fails with code 11.
	 */
	static int minSize;
	static int cornerSize = 0;
	static int[] rgbArr = new int[4];
	/**
	 * Brightness floor for a background block in badQuantization: a block's channel sum must be at
	 * least three times this value.
	 */
	static int paper0 = 0;
	static int paper = 0;
	static boolean shootNow = false;

	static int grimeMin;
	static int grimeMax;
	static int ringMin;
	static int ringMax;
	static int depletionMax;

	static String[] dlgTitles;
	static String[] dlgMessages;
	static String[] dlgDetails;
	static String[] shortMessages;
	static String[] tabsName;

	static String stringCont;
	static String stringRest;
	static String stringExit;
	static String stringOk;

	static Calendar now;
	static String timestamp;

	static TextView text1;
	static TextView text2;
	static TextView text3;

	static ProgressDialog progressDialog;

	static Rect roi;
	static int width;
	static int height;
	static CarImageAnalyzer analyzer;

	static String gasString;
	static String dieselString;
	static String string_None;

	static Drawable[] icons = new Drawable[10];

	static Context baseContext;
	static Context myContext;

	static AdView ad;
	static AdRequest adRequest;

	public static boolean shotRequested;
	public static long shotTime;

	static CameraPreview mPreview;
	static SurfaceView surfaceView;
	static SurfaceHolder surfaceHolder;

	static int picWidth;
	static int picHeight;
	static int picQuality;

	public static int rotation;

	static RectF mainCircle;
	static float circleX;
	static float circleY;
	static float circleRadius;

	static Button bNew;
	static Button bShoot;
	static Button bManual;

	static String stringWarning;
	static String stringWarningB;
	static String stringLast;
	static String copyrightText;

	static DisplayMetrics outMetrics;
	static Toast myToast;

	static View cameraView;
	static View bannerView;
	static View tabsView;
	static View oilView;
	static View engineView;
	static View resumeView;
	static View toastView;
	static View agreementView;
	static View manualView;
	static View dbView;

	static TextView testTypeText;
	static TextView toastTextView;

	static int tabHeight;
	static int bannerHeight;
	static int buttonH;

	static LayoutInflater inflater;
	static ViewGroup.LayoutParams myParams;
	static TabHost myTabHost;
	static TabHost.TabSpec tabSpec;
	static AssetManager assets;

	/**
	 * Touch hints in onTouchEvent fire only while this is 0; setupTabs resets it to 0.
	 */
	static int state = 0;
	static int frameCount = 0;
	static boolean beginAnalyze = false;
	static boolean scanDone = false;
	static boolean cropped = false;
	static boolean analyzeNow = false;
	static boolean menuShow = false;
	static boolean shortWarning = false;
	static boolean cropFound = false;
	static boolean hasMountain = false;
	static boolean hasRing = false;
	static boolean shotFinished = false;
	static boolean resultsShown = false;

	// A level of exactly -1 means no value, and the bars show "--" for it.
	static float oilLevel0 = -1;
	static float oilLevel1 = -1;
	static float oilLevel2 = -1;
	static float oilLevelSpare = -1;
	static float oilLevel3 = -1;
	static float oilLevel4 = -1;
	static float oilLevel5 = -1;

	static float engineLevel0 = -1;
	static float engineLevel1 = -1;
	static float engineLevel2 = -1;
	static float engineLevel3 = -1;
	static float engineLevel4 = -1;
	static float engineLevel5 = -1;
	static float engineLevel6 = -1;

	/**
	 * Set by code 17 and cleared by code 16. While it is set, showResults writes fixed texts in
	 * place of the computed distance.
	 */
	static boolean manualFlag = false;
	/**
	 * showResults tests gas first and then diesel to choose the distance factor; updateEngineBars
	 * blanks bar 4 whenever diesel is set.
	 */
	static boolean diesel = false;
	static boolean gas = false;
	static boolean areaTouchable = false;

	static volatile boolean cameraOpen = false;
	static volatile boolean previewRunning = false;
	static volatile boolean areaReady = false;

	static boolean recalculate = false;
	/**
	 * True when loadLast decoded a saved picture. Code 2 then rebuilds the analyzer from
	 * lastTestBitmap in place of the new crop; newTest clears it.
	 */
	static boolean resultNew = false;
	/**
	 * Nine cells of a 3 by 3 grid over mainCircle, indexed row * 3 + column. layoutCropRegion
	 * builds them and onTouchEvent hit-tests them.
	 */
	static RectF[] mCircles = new RectF[9];
	static boolean circlesTouchable = false;

	static Camera.ShutterCallback shutterCallback = new MyShutterCallback();
	static Camera.PictureCallback jpegCallback = new MyPictureCallback();

	/**
	 * A new wake lock is created on each onResume and acquired there; onPause and onDestroy
	 * release it if it is held.
	 */
	PowerManager.WakeLock wl;
	Camera.AutoFocusCallback autoFocusCallback = new MyAutoFocusCallback(this);

	/**
	 * Packs alpha, red, green and blue into one int in the same layout Color reads, so argb(255,
	 * 16, 32, 48) gives 0xFF102030. Each channel must lie in 0 to 255, because a larger value
	 * spills into the next channel.
	 */
	static int argb(int a, int r, int g, int b) {
		return (r << 16) | (g << 8) | (b << 0) | (a << 24);
	}

	/**
	 * Dispatches the analysis codes. Codes 2, 4, 6, 12, 16 and 17 step the analyzer, 18 stamps the
	 * time, 20 saves the last picture and 22 starts isAnalyze. The error codes hide the progress
	 * dialog, show the dialog at their index and go to tab 0. Codes 3, 9 and 11 recycle only
	 * bitmap, because they occur before a crop exists, while 5, 7, 13, 15, 19 and 21 recycle
	 * subsampled as well. Any other code falls to default and does nothing.
	 */
	public static void runAction(int message) {
		switch (message) {
		case 1:
			showDialog(dlgTitles[0], dlgMessages[0]);
			myTabHost.setCurrentTab(0);
			break;
		case 2:
			areaTouchable = false;
			// A saved last-test picture takes priority: the analyzer is built from it and
			// measureBackground runs, but buildGrid is skipped and neither bitmap nor subsampled
			// is recycled on this path.
			if (resultNew) {
				analyzer = new CarImageAnalyzer(true, lastTestBitmap);
				analyzer.measureBackground();
				resultNew = false;
				break;
			}
			// The full photo is no longer needed once the crop exists. subsampled is recycled only
			// after buildGrid, so buildGrid still reads a live bitmap; no later step may use
			// subsampled.
			bitmap.recycle();
			analyzer = new CarImageAnalyzer(subsampled);
			analyzer.buildGrid();
			subsampled.recycle();
			analyzer.measureBackground();
			break;
		// Raised by isAnalyze when the crop would start left of or above the picture. subsampled
		// was never made on that path, so only bitmap is recycled.
		case 3:
			areaTouchable = false;
			hideProgress();
			bitmap.recycle();
			showDialog(dlgTitles[2], dlgMessages[2]);
			myTabHost.setCurrentTab(0);
			break;
		case 4:
			analyzer.detectZones();
			break;
		case 5:
			hideProgress();
			bitmap.recycle();
			subsampled.recycle();
			showDialog(dlgTitles[3], dlgMessages[3]);
			myTabHost.setCurrentTab(0);
			break;
		case 6:
			// Any result other than -1 counts as success, and the text is stamped with the time
			// that code 18 set. beginAnalyze is then cleared, so a later isAnalyze call without
			// code 22 ends in code 23.
			if (analyzer.decideOrientation() != -1) {
				text3.setText(res.getString(R.string.performed1) + " "
						+ timestamp);
			} else {
				text3.setText(res.getString(R.string.performed2));
			}
			mO.invalidate();
			beginAnalyze = false;
			break;
		case 7:
			hideProgress();
			bitmap.recycle();
			subsampled.recycle();
			showDialog(dlgTitles[4], dlgMessages[4]);
			myTabHost.setCurrentTab(0);
			break;
		// Raised by isAnalyze when a side reaches scanMin within snapsToEdge blocks of the frame
		// edge.
		case 9:
			hideProgress();
			bitmap.recycle();
			showDialog(dlgTitles[5], dlgMessages[5]);
			myTabHost.setCurrentTab(0);
			break;
		// Raised when the crop is smaller than minSize in either direction.
		case 11:
			hideProgress();
			bitmap.recycle();
			showDialog(dlgTitles[6], dlgMessages[6]);
			myTabHost.setCurrentTab(0);
			break;
		case 12:
			analyzer.computeScores();
			break;
		case 13:
			hideProgress();
			bitmap.recycle();
			subsampled.recycle();
			showDialog(dlgTitles[7], dlgMessages[7]);
			myTabHost.setCurrentTab(0);
			break;
		case 15:
			hideProgress();
			bitmap.recycle();
			subsampled.recycle();
			showDialog(dlgTitles[8], dlgMessages[8]);
			myTabHost.setCurrentTab(0);
			break;
		case 16:
			manualFlag = false;
			analyzer.computeSubScores();
			break;
		case 17:
			hideProgress();
			// The manual flag is set before computeSubScores and stays set until code 16, so any
			// showResults call in between writes the fixed texts. This path opens tab 3 in place
			// of tab 0.
			manualFlag = true;
			showDialog(dlgTitles[9], dlgMessages[9]);
			analyzer.computeSubScores();
			myTabHost.setCurrentTab(3);
			break;
		case 18:
			now = Calendar.getInstance();
			// kk prints hours 01 to 24, so midnight appears as 24. Code 6 later shows this
			// timestamp.
			timestamp = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss")
					.format(new Date());
			myTabHost.setCurrentTab(0);
			hideProgress();
			break;
		case 19:
			hideProgress();
			bitmap.recycle();
			subsampled.recycle();
			showDialog(dlgTitles[10], dlgMessages[10]);
			myTabHost.setCurrentTab(0);
			break;
		case 20:
			// System.nanoTime values are only meaningful as differences between two readings taken
			// in the same process.
			shotTime = System.nanoTime();
			shotRequested = true;
			sideTrack();
			break;
		case 21:
			hideProgress();
			bitmap.recycle();
			subsampled.recycle();
			showDialog(dlgTitles[11], dlgMessages[11]);
			myTabHost.setCurrentTab(0);
			break;
		case 22:
			// Sets beginAnalyze first so that isAnalyze runs the scan instead of falling through
			// to code 23.
			beginAnalyze = true;
			isAnalyze();
			break;
		case 23:
			hideProgress();
			showDialog(dlgTitles[1], dlgMessages[1]);
			myTabHost.setCurrentTab(0);
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses one Toast and the one inflated toastView, so each call replaces the text in the same
	 * view. setupViews must have created both first.
	 */
	public static void showWarning(String message) {
		toastTextView.setText(message);
		myToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		myToast.setDuration(Toast.LENGTH_SHORT);
		myToast.setView(toastView);
		myToast.show();
	}

	public static void showDialog(String title, String message) {
		// myContext must be a live activity, which onResume guarantees. OkOnClickListener handles
		// the continue button.
		new AlertDialog.Builder(myContext).setIcon(R.drawable.ic_launcher)
				.setTitle(title).setMessage(message).setCancelable(true)
				.setPositiveButton(stringCont, new OkOnClickListener()).create()
				.show();
	}

	// 1 for a block that does not look like the grey background, else 0
	private static int badQuantization(int color) {
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		int quantB = (int) ((float) r / b * 1000.0f);
		int quantG = (int) ((float) r / g * 1000.0f);

		// Starts true and ANDs in each test, so a single failure marks the block as
		// non-background. For the grey blocks that isAnalyze passes in, r, g and b are equal and
		// the six ratio tests always hold, leaving only brightness: a grey of 120 against a paper0
		// of 150 gives 360 < 450, so the result is 1.
		boolean z = true;

		z &= r + g + b >= paper0 * 3;
		z &= g >= r * 0.9;
		z &= g <= r * 1.1;
		z &= b >= r * 0.9;
		z &= b <= r * 1.1;
		z &= g >= b * 0.9;
		z &= g <= b * 1.1;

		return z ? 0 : 1;
	}

	public static void showInfoDialog(String title, String message) {
		// Same as showDialog, but with the OK text and DialogOkOnClickListener.
		new AlertDialog.Builder(myContext).setIcon(R.drawable.ic_launcher)
				.setTitle(title).setMessage(message).setCancelable(true)
				.setPositiveButton(stringOk, new DialogOkOnClickListener())
				.create().show();
	}

	/**
	 * Divides bitmap into snapSize blocks, scans inward from each side until enough non-background
	 * blocks have been seen, then cuts out the region in between and scales it to a square. A
	 * failed scan ends with code 9 or 11, or with 3 after the size check. A successful one ends
	 * with code 2, and code 10 is sent after the size check. If beginAnalyze is clear, it ends
	 * with code 23.
	 */
	static void isAnalyze() {
		if (beginAnalyze) {
			int r, g, b;
			int greenTotal = 0;

			bmpX = bitmap.getWidth();
			bmpY = bitmap.getHeight();
			pixels = new int[bmpX * bmpY];
			bitmap.getPixels(pixels, 0, bmpX, 0, 0, bmpX, bmpY);
			// Indexed [x][y], the transpose of the row-major pixel array, so pixelGrid[j][i] is the
			// pixel in column j, row i.
			pixelGrid = new int[bmpX][bmpY];
			for (int i = 0; i < bmpY; i++) {
				for (int j = 0; j < bmpX; j++) {
					pixelGrid[j][i] = pixels[bmpX * i + j];
				}
			}
			// Partial blocks at the right and bottom are dropped. A 643 by 480 picture with
			// snapSize 8 gives nWorkX = 80, and bmpX becomes 640.
			nWorkX = bmpX / snapSize;
			nWorkY = bmpY / snapSize;
			bmpX = snapSize * nWorkX;
			bmpY = snapSize * nWorkY;
			int[][] blockColors = new int[nWorkX][nWorkY];
			int[][] blockGrays = new int[nWorkX][nWorkY];

			// average colour and grey value of each snap-sized block
			for (int j = 0; j < nWorkY; j++) {
				for (int i = 0; i < nWorkX; i++) {
					// greenTotal is declared outside the loops and reset after each block, while
					// redTotal and blueTotal restart here, so all three sums cover exactly one
					// block. Averages use integer division, so a red total of 6500 over 64 pixels
					// gives 101.
					int redTotal = 0;
					int blueTotal = 0;
					for (int jj = 0; jj < snapSize; jj++) {
						for (int ii = 0; ii < snapSize; ii++) {
							r = Color.red(pixelGrid[snapSize * i + ii][snapSize
									* j + jj]);
							g = Color.green(pixelGrid[snapSize * i + ii][snapSize
									* j + jj]);
							b = Color.blue(pixelGrid[snapSize * i + ii][snapSize
									* j + jj]);
							greenTotal = greenTotal + g;
							blueTotal = blueTotal + b;
							redTotal = redTotal + r;
						}
					}
					int rAv = redTotal / (snapSize * snapSize);
					int gAv = greenTotal / (snapSize * snapSize);
					int bAv = blueTotal / (snapSize * snapSize);
					// The grey value is the plain mean of the three averages. blockGrays therefore
					// carries brightness only, and the edge scans judge blocks by brightness
					// alone.
					int grayScale = (rAv + gAv + bAv) / 3;
					blockColors[i][j] = argb(255, rAv, gAv, bAv);
					blockGrays[i][j] = argb(255, grayScale, grayScale, grayScale);
					greenTotal = 0;
				}
			}

			// left edge
			int leftBlocks = 0;
			int count = 0;
			int mask = 0;
			// mask is a running total across columns, not a count for one column. The side is
			// found at the first column where the total reaches scanMin. If that happens within
			// the first snapsToEdge columns, the card touches the frame edge and the test stops.
			// Setting mask to -1 ends the loop, with leftBlocks holding the number of columns
			// scanned.
			for (int i = 0; i < nWorkX && mask != -1; i++) {
				for (int j = 0; j < nWorkY; j++) {
					mask = mask + badQuantization(blockGrays[i][j]);
				}
				count++;
				// With scanMin 5 and snapsToEdge 2: if column 0 alone holds 5 non-background
				// blocks, count is 1 < 2 and the test stops with code 9. If the total first
				// reaches 5 at column index 12, leftBlocks becomes 13.
				if ((mask >= scanMin) & (count < snapsToEdge)) {
					scanDone = true;
					cropFound = false;
					runAction(9);
					return;
				}
				if ((mask >= scanMin) & (count >= snapsToEdge)) {
					mask = -1;
					leftBlocks = count;
				}
			}

			// right edge
			int count2 = 0;
			int mask2 = 0;
			int rightBlocks = 0;
			// Same scan from the right side; rightBlocks counts columns from the right edge.
			for (int i = nWorkX - 1; i >= 0 && mask2 != -1; i--) {
				for (int j = 0; j < nWorkY; j++) {
					mask2 = mask2 + badQuantization(blockGrays[i][j]);
				}
				count2++;
				if ((mask2 >= scanMin) & (count2 < snapsToEdge)) {
					scanDone = true;
					cropFound = false;
					runAction(9);
					return;
				}
				if ((mask2 >= scanMin) & (count2 >= snapsToEdge)) {
					mask2 = -1;
					rightBlocks = count2;
				}
			}

			// top edge
			int count3 = 0;
			int mask3 = 0;
			int topBlocks = 0;
			// Same scan over rows from the top, reading blockGrays[column][row].
			for (int i = 0; i < nWorkY && mask3 != -1; i++) {
				for (int j = 0; j < nWorkX; j++) {
					mask3 = mask3 + badQuantization(blockGrays[j][i]);
				}
				count3++;
				if ((mask3 >= scanMin) & (count3 < snapsToEdge)) {
					scanDone = true;
					cropFound = false;
					runAction(9);
					return;
				}
				if ((mask3 >= scanMin) & (count3 >= snapsToEdge)) {
					mask3 = -1;
					topBlocks = count3;
				}
			}

			// bottom edge
			int bottomBlocks = 0;
			int mask4 = 0;
			boolean found4 = false;
			// Unlike the other three sides, this loop leaves by break, so bottomBlocks would end at
			// nWorkY when the threshold is never reached. It is reset to 0 below so it matches the
			// other sides.
			for (int i = nWorkY - 1; i >= 0; i--) {
				for (int j = 0; j < nWorkX; j++) {
					mask4 = mask4 + badQuantization(blockGrays[j][i]);
				}
				bottomBlocks++;
				if ((mask4 >= scanMin) & (bottomBlocks < snapsToEdge)) {
					scanDone = true;
					cropFound = false;
					runAction(9);
					return;
				}
				if ((mask4 >= scanMin) & (bottomBlocks >= snapsToEdge)) {
					found4 = true;
					break;
				}
			}
			if (!found4) {
				bottomBlocks = 0;
			}

			// The crop starts snapsToEdge blocks back from where the threshold was reached. With
			// snapSize 8, snapsToEdge 2 and leftBlocks 10, sX = (10 - 2) * 8 = 64. A side whose
			// threshold was never reached keeps a count of 0 and gives a negative offset.
			sX = (leftBlocks - snapsToEdge) * snapSize;
			sY = (topBlocks - snapsToEdge) * snapSize;
			// The right and bottom margins are subtracted from the full bitmap size, not from the
			// block-trimmed bmpX and bmpY. With width 640, sX 64, rightBlocks 10, snapsToEdge 2
			// and snapSize 8, sW = 640 - 64 - 64 = 512.
			sW = bitmap.getWidth() - sX - (rightBlocks - snapsToEdge) * snapSize;
			sH = bitmap.getHeight() - sY - (bottomBlocks - snapsToEdge) * snapSize;

			// Uses |, so a crop that is too small on either side fails with code 11 before any
			// bitmap is made.
			if ((sW < minSize) | (sH < minSize)) {
				runAction(11);
				return;
			}
			runAction(10);

			// The crop is scaled to a square whose side is min(sW, sH). For a 400 by 300 crop, x
			// scales by 0.75 and y by 1, giving 300 by 300. Filtering is on for the scale.
			int subSize = Math.min(sW, sH);
			scanDone = true;
			cropFound = true;

			Matrix m = new Matrix();
			m.postScale((float) subSize / sW, (float) subSize / sH);

			// A negative sX or sY is sent to code 3 before createBitmap reads from the bitmap.
			if ((sX < 0) | (sY < 0)) {
				runAction(3);
				return;
			}
			subsampled = Bitmap.createBitmap(bitmap, sX, sY, sW, sH, m, true);
			cropped = true;
			runAction(2);
			return;
		}
		// Reached only when beginAnalyze is clear.
		runAction(23);
	}

	/**
	 * Writes the seven engine levels to their bars and labels. A level of 57.678 rounds to 5768
	 * hundredths, and integer division by 100 makes the label 57; the bar gets (int) 57.678 = 57.
	 * The low-oil dialog at index 8 appears first whenever oilLevel0 lies between 0 and 20.
	 */
	public static void updateEngineBars() {

		boolean warning = (oilLevel0 >= 0) & (oilLevel0 <= 20);
		if (warning) {
			showDialog(dlgTitles[8], dlgMessages[8]);
		}

		int min = Math.round(engineLevel0 * 100) / 100;

		if (engineLevel0 == -1) {
			engineper0.setText("--");
			engine0.setProgress(0);
		}
		else {
			engineper0.setText("" + min);
			engine0.setProgress((int) engineLevel0);
		}

		min = Math.round(engineLevel1 * 100) / 100;
		if (engineLevel1 == -1) {
			engineper1.setText("--");
			engine1.setProgress(0);
		}
		else {
		engineper1.setText("" + min);
		engine1.setProgress((int) engineLevel1);}

		min = Math.round(engineLevel2 * 100) / 100;
		if (engineLevel2 == -1) {
			engineper2.setText("--");
			engine2.setProgress(0);
		}
		else {
		engineper2.setText("" + min);
		engine2.setProgress((int) engineLevel2);}

		min = Math.round(engineLevel3 * 100) / 100;
		if (engineLevel3 == -1) {
			engineper3.setText("--");
			engine3.setProgress(0);}
		else {
		engineper3.setText("" + min);
		engine3.setProgress((int) engineLevel3);}

		min = Math.round(engineLevel4 * 100) / 100;
		if (engineLevel4 == -1) {
			engineper4.setText("--");
			engine4.setProgress(0);}
		else {
		engineper4.setText("" + min);
		engine4.setProgress((int) engineLevel4);}
		// Bar 4 is blanked for diesel after it has been filled, whatever engineLevel4 holds.
		if (diesel) {
			engineper4.setText("--");
			engine4.setProgress(0);
		}

		min = Math.round(engineLevel5 * 100) / 100;
		if (engineLevel5 == -1) {
			engineper5.setText("--");
			engine5.setProgress(0);}
		else {
		engineper5.setText("" + min);
		engine5.setProgress((int) engineLevel5);}

		min = Math.round(engineLevel6 * 100) / 100;
		if (engineLevel6 == -1) {
			engineper6.setText("--");
			engine6.setProgress(0);}
		else {
		engineper6.setText("" + min);
		engine6.setProgress((int) engineLevel6);}

		text2.setText(res.getString(R.string.see_above));

	}

	/**
	 * Fills the summary tab from the levels, and only when CarImageAnalyzer.zone2Built is set. Each level becomes
	 * a band of tens: 0..9.99 is band 0, and 90..109.99 is band 9 or 10. An out-of-range band
	 * (level 110 or more, or -10 or less) writes string_res_10, sends 21 and leaves the later
	 * lines unset.
	 */
	public static void showResults() {

		// The same low-oil dialog as in the bar methods, shown even when zone2Built is clear and
		// nothing else gets filled.
		boolean warning = (oilLevel0 >= 0) & (oilLevel0 <= 20);
		if (warning) {
			showDialog(dlgTitles[8], dlgMessages[8]);
		}
		if (CarImageAnalyzer.zone2Built) {
			// Slot 0 is later set to the highest of slots 1 to 5. Slots 6 and 7 hold engineLevel3
			// and engineLevel6, which stay out of that maximum. A level of -1 gives (int) -0.1 =
			// 0, so a missing value counts as band 0 here rather than as out of range.
			int[] grCircle = new int[8];
			int oilGr = (int) (oilLevel5 / 10f);
			grCircle[1] = (int) (engineLevel0 / 10f);
			grCircle[2] = (int) (engineLevel1 / 10f);
			grCircle[3] = (int) (engineLevel2 / 10f);
			grCircle[4] = (int) (engineLevel4 / 10f);
			grCircle[5] = (int) (engineLevel5 / 10f);
			grCircle[6] = (int) (engineLevel3 / 10f);
			grCircle[7] = (int) (engineLevel6 / 10f);

			int minkm;
			int maxkm;

			// Distances come from oilLevel5 in steps of 100. For gas at level 40: (100 - 40) * 10
			// * 0.8 = 480, then 480 * 10000 / 1000 = 4800 for minkm, and 480 * 6200 / 1000 = 2976,
			// cut to 2900, for maxkm. Diesel uses 8 in place of 10, so 384 gives 3800 and 2300.
			// With neither flag set, both are 0.
			if (gas) {
				minkm = ((int) ((100 - oilLevel5) * 10f * 0.8)) * 10000 / 1000
						/ 100 * 100;
				maxkm = ((int) (0.8 * ((100 - oilLevel5) * 10f))) * 6200 / 1000
						/ 100 * 100;
			} else if (diesel) {
				minkm = ((int) ((100 - oilLevel5) * 8f * 0.8)) * 10000 / 1000
						/ 100 * 100;
				maxkm = ((int) (0.8 * ((100 - oilLevel5) * 8f))) * 6200 / 1000
						/ 100 * 100;
			} else {
				maxkm = 0;
				minkm = 0;
			}

			switch (oilGr) {
			case 10:
			case 9:
				txt_res_01.setText(string_res_50);
				break;
			case 8:
				txt_res_01.setText(string_res_40);
				break;
			case 7:
				txt_res_01.setText(string_res_30);
				break;
			case 6:
			case 5:
			case 4:
			case 3:
			case 2:
			case 1:
			case 0:
				txt_res_01.setText(string_res_20);
				break;
			default:
				txt_res_01.setText(string_res_10);
				runAction(21);

				return;
			}

			// engineLevel6 uses its own scale: bands 7 and 8 share one text here, while oil band 7
			// has a text of its own.
			switch (grCircle[7]) {
			case 10:
			case 9:
				txt_res_11.setText(string_res_50);
				break;
			case 8:
			case 7:
				txt_res_11.setText(string_res_40);
				break;
			case 6:
			case 5:
				txt_res_11.setText(string_res_30);
				break;
			case 4:
			case 3:
			case 2:
			case 1:
			case 0:
				txt_res_11.setText(string_res_20);
				break;
			default:
				txt_res_11.setText(string_res_10);
				runAction(21);

				return;
			}

			// Starting the maximum at 0 means negative bands never win, so only levels of 110 or
			// more reach the default case. For example, bands 3, 5, 2, 0 and 1 give 5, which
			// selects the 30 text for the first line and the 10 text for the second.
			grCircle[0] = 0;
			for (int i = 1; i < 6; i++) {
				if (grCircle[i] > grCircle[0]) {
					grCircle[0] = grCircle[i];
				}
			}

			switch (grCircle[0]) {
			case 10:
			case 9:
				txt_res_21.setText(string_res_50);
				txt_res_31.setText(string_res_50);
				break;
			case 8:
			case 7:
				txt_res_21.setText(string_res_40);
				txt_res_31.setText(string_res_10);
				break;
			case 6:
			case 5:
				txt_res_21.setText(string_res_30);
				txt_res_31.setText(string_res_10);
				break;
			case 4:
			case 3:
			case 2:
			case 1:
			case 0:
				txt_res_21.setText(string_res_20);
				txt_res_31.setText(string_res_20);
				// Even with a low maximum, slot 3 (engineLevel2) at band 2 or more overrides all
				// four lines, including the oil line set above.
				if (grCircle[3] >= 2) {
					txt_res_01.setText(string_res_40);
					txt_res_11.setText(string_res_10);
					txt_res_21.setText(string_res_40);
					txt_res_31.setText(string_res_10);
				}
				break;
			default:
				txt_res_21.setText(string_res_10);
				txt_res_31.setText(string_res_10);
				runAction(21);
				return;
			}

			// Manual mode keeps the oil line, replaces the other three lines and uses the fixed
			// 1000 and 620 figures.
			if (manualFlag) {
				txt_res_11.setText(string_res_10);
				txt_res_21.setText(string_res_10);
				txt_res_31.setText(string_res_10);
				txt_res_40.setText(string_res_60 + " " + 1000 + " "
						+ string_res_61 + 620 + " " + string_res_62);
				txt_res_41.setText(string_res_71);
			} else {
				// oilGr is 0 to 10 here, because out-of-range bands returned earlier. Only bands 0
				// to 6 show the computed minkm and maxkm, and slot 3 at band 2 or more swaps them
				// for the fixed figures.
				if (oilGr < 7) {
					txt_res_40.setText(string_res_60 + " " + minkm + " "
							+ string_res_61 + maxkm + " " + string_res_62);
					txt_res_41.setText(string_res_70);
					if (grCircle[3] >= 2) {
						txt_res_40.setText(string_res_60 + " " + 1000 + " "
								+ string_res_61 + 620 + " " + string_res_62);
						txt_res_41.setText(string_res_71);
					}
				} else if ((oilGr >= 7) & (oilGr < 8)) {

					// Band 7 only: the figures are fixed, and slot 3 chooses the second line.
					txt_res_40.setText(string_res_60 + " " + 1000 + " "
							+ string_res_61 + 620 + " " + string_res_62);

					txt_res_41.setText(string_res_70);
					if (grCircle[3] >= 2) {
						txt_res_41.setText(string_res_71);
					}
				} else if (oilGr >= 8) {
					txt_res_40.setText(string_res_60 + " " + 1000 + " "
							+ string_res_61 + 620 + " " + string_res_62);

					txt_res_41.setText(string_res_71);
				}
			}
			// Set only after all three switches have passed; the early returns leave it false.
			resultsShown = true;
			// Code 20 stamps the shot time and saves analyzer.workBitmap as the last-test picture.
			runAction(20);
			return;
		}
	}

	/**
	 * Creates a new dialog on each call and keeps only the latest one in progressDialog, which
	 * hideProgress dismisses. Each showProgress must therefore be paired with one hideProgress.
	 */
	static void showProgress() {
		progressDialog = new ProgressDialog(myContext);
		progressDialog.setMessage("Processing...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	static void hideProgress() {
		progressDialog.dismiss();
	}

	// saves the picture of the last test
	static void sideTrack() {
		// Writes to the path in stringLast, the same path loadLast reads. PNG is lossless, so the
		// quality value of 90 has no effect. The stream is closed on both success and failure, and
		// a failure is only logged.
		try (FileOutputStream out = new FileOutputStream(stringLast)) {
			analyzer.workBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
		} catch (Exception e) {
			Log.d(null, ">>----------->>> cannot save last test picture");
			e.printStackTrace();
		}
	}

	public static void clearOverlay() {
	}

	/**
	 * Not cancelable, so the dialog closes only through one of its two buttons.
	 */
	public static void showBuyDialog() {
		new AlertDialog.Builder(myContext)
				.setIcon(R.drawable.ic_launcher)
				.setTitle(R.string.buy_title)
				.setMessage(R.string.buy_message)
				.setCancelable(false)
				.setPositiveButton(R.string.buy_now,
						new BuyNowOnClickListener())
				.setNegativeButton(R.string.buy_later,
						new BuyLaterOnClickListener()).create().show();
	}

	protected static void openMarketPage() {
		myContext.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.cyravio.checkcarengine.plus")));
	}

	public void CloseManual(View v) {
		manualView.setVisibility(-1);
	}

	/**
	 * Reads screen size and rotation, then creates the toast and an initial progress dialog.
	 * inflater and every panel view must already exist, so it runs after the inflation in
	 * onResume; loadResources must follow it because loadResources reads toastView.
	 */
	public void setupViews() {

		outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		rotation = getWindowManager().getDefaultDisplay().getRotation();

		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;

		toastView = inflater.inflate(R.layout.customtoast, null);
		myToast = new Toast(getApplicationContext());

		progressDialog = new ProgressDialog(this);

		mO.setVisibility(1);
		oilView.setVisibility(-1);
		engineView.setVisibility(-1);
		resumeView.setVisibility(-1);
		agreementView.setVisibility(-1);
		manualView.setVisibility(-1);
		dbView.setVisibility(-1);
		bannerView.setVisibility(1);
		cameraView.setVisibility(1);
		tabsView.setVisibility(1);

	}

	/**
	 * Resets the per-test flags and loads the thresholds, strings and views that the other methods
	 * use. res must already be set, as onResume does first. snapSize, read here, is the divisor
	 * that isAnalyze needs.
	 */
	public void loadResources() {
		baseContext = getBaseContext();
		assets = baseContext.getAssets();

		frameCount = 0;
		shortWarning = false;
		menuShow = false;
		analyzeNow = false;
		cropped = false;
		scanDone = false;
		resultsShown = false;
		shotFinished = false;
		hasRing = false;
		hasMountain = false;
		cropFound = false;

		snapSize = res.getInteger(R.integer.snap_size);
		cornerSize = res.getInteger(R.integer.corner_size);
		scanMin = res.getInteger(R.integer.step0);
		scanMax = res.getInteger(R.integer.step);
		snapsToEdge = res.getInteger(R.integer.snaps_to_edge);
		paper0 = res.getInteger(R.integer.paper0);
		paper = res.getInteger(R.integer.paper);
		bannerHeight = res.getInteger(R.integer.ban_h);
		stringWarning = res.getString(R.string.warningtitle);
		stringWarningB = res.getString(R.string.warningmsg);
		dlgTitles = res.getStringArray(R.array.dlg_titles);
		dlgMessages = res.getStringArray(R.array.dlg_messages);
		dlgDetails = res.getStringArray(R.array.dlg_details);
		shortMessages = res.getStringArray(R.array.shortmessages);
		tabsName = res.getStringArray(R.array.tabnames);
		testTypeText = (TextView) findViewById(R.id.testtype);

		gasString = res.getString(R.string.type_gasoline);
		dieselString = res.getString(R.string.type_diesel);
		string_None = res.getString(R.string.type_none);

		copyrightText = res.getString(R.string.copyright1);
		toastTextView = (TextView) toastView.findViewById(R.id.textToShow);

		 oil0 = (ProgressBar) findViewById(R.id.bar_oil_0);
		 oil1 = (ProgressBar) findViewById(R.id.bar_oil_1);
		 oil2 = (ProgressBar) findViewById(R.id.bar_oil_2);
		 oil3 = (ProgressBar) findViewById(R.id.bar_oil_3);
		 oil4 = (ProgressBar) findViewById(R.id.bar_oil_4);
		 oil5 = (ProgressBar) findViewById(R.id.bar_oil_5);

		 oilper0 = (TextView) findViewById(R.id.bar_oil_per0);
		 oilper1 = (TextView) findViewById(R.id.bar_oil_per1);
		 oilper2 = (TextView) findViewById(R.id.bar_oil_per2);
		 oilper3 = (TextView) findViewById(R.id.bar_oil_per3);
		 oilper4 = (TextView) findViewById(R.id.bar_oil_per4);
		 oilper5 = (TextView) findViewById(R.id.bar_oil_per5);

		 engine0 = (ProgressBar) findViewById(R.id.bar_eng_0);
		 engine1 = (ProgressBar) findViewById(R.id.bar_eng_1);
		 engine2 = (ProgressBar) findViewById(R.id.bar_eng_2);
		 engine3 = (ProgressBar) findViewById(R.id.bar_eng_3);
		 engine4 = (ProgressBar) findViewById(R.id.bar_eng_4);
		 engine5 = (ProgressBar) findViewById(R.id.bar_eng_5);
		 engine6 = (ProgressBar) findViewById(R.id.bar_eng_6);

		 engineper0 = (TextView) findViewById(R.id.bar_eng_per0);
		 engineper1 = (TextView) findViewById(R.id.bar_eng_per1);
		 engineper2 = (TextView) findViewById(R.id.bar_eng_per2);
		 engineper3 = (TextView) findViewById(R.id.bar_eng_per3);
		 engineper4 = (TextView) findViewById(R.id.bar_eng_per4);
		 engineper5 = (TextView) findViewById(R.id.bar_eng_per5);
		 engineper6 = (TextView) findViewById(R.id.bar_eng_per6);

		 txt_res_01 = (TextView) findViewById(R.id.txt_res_01);
		 txt_res_11 = (TextView) findViewById(R.id.txt_res_11);
		 txt_res_21 = (TextView) findViewById(R.id.txt_res_21);
		 txt_res_31 = (TextView) findViewById(R.id.txt_res_31);
		 txt_res_40 = (TextView) findViewById(R.id.txt_res_40);
		 txt_res_41 = (TextView) findViewById(R.id.txt_res_41);

		 text1 = (TextView) findViewById(R.id.text1);
		 text2 = (TextView) findViewById(R.id.text2);
		 text3 = (TextView) findViewById(R.id.text3);

		bShoot = (Button) findViewById(R.id.bShoot);
		bNew = (Button) findViewById(R.id.bNew);
		 bManual = (Button) findViewById(R.id.bManual);

		string_res_10 = res.getString(R.string.res_string_10);
		string_res_20 = res.getString(R.string.res_string_20);
		string_res_30 = res.getString(R.string.res_string_30);
		string_res_40 = res.getString(R.string.res_string_40);
		string_res_50 = res.getString(R.string.res_string_50);
		string_res_60 = res.getString(R.string.res_string_60);
		string_res_61 = res.getString(R.string.res_string_61);
		string_res_62 = res.getString(R.string.res_string_62);
		string_res_70 = res.getString(R.string.res_string_70);
		string_res_71 = res.getString(R.string.res_string_71);

		stringCont = res.getString(R.string.cont);
		stringRest = res.getString(R.string.rest);
		stringExit = res.getString(R.string.exit);
		stringOk = res.getString(R.string.ok);

		stringLast = res.getString(R.string.lasttest);

		minSize = res.getInteger(R.integer.minsize);
		grimeMin = res.getInteger(R.integer.grime_min);
		grimeMax = res.getInteger(R.integer.grime_max);
		ringMin = res.getInteger(R.integer.ring_min);
		ringMax = res.getInteger(R.integer.ring_max);
		depletionMax = res.getInteger(R.integer.depletion_max);
		picWidth = res.getInteger(R.integer.pic_w);
		picHeight = res.getInteger(R.integer.pic_h);
		picQuality = res.getInteger(R.integer.pic_quad);

	}

	/**
	 * Adds five tabs, tag0 to tag4, whose indexes are the ones runAction passes to setCurrentTab
	 * (0 after errors, 3 after code 17). It needs tabsName and bManual from loadResources, and it
	 * sets tabHeight, which layoutCropRegion reads next.
	 */
	public void setupTabs() {
		addImage = res.getDrawable(android.R.drawable.ic_menu_add);
		zoomImage = res.getDrawable(android.R.drawable.ic_menu_zoom);
		viewImage = res.getDrawable(android.R.drawable.ic_menu_view);
		helpImage = res.getDrawable(android.R.drawable.ic_menu_help);

		myTabHost = (TabHost) findViewById(android.R.id.tabhost);

		myTabHost.setup();

		tabSpec = myTabHost.newTabSpec("tag0");
		tabSpec.setContent(R.id.tab0);
		tabSpec.setIndicator(tabsName[0], res
				.getDrawable(R.drawable.tab_oiltest));
		myTabHost.addTab(tabSpec);

		tabSpec = myTabHost.newTabSpec("tag1");
		tabSpec.setContent(R.id.tab1);
		tabSpec.setIndicator(tabsName[1], res
				.getDrawable(R.drawable.tab_oildrop));
		myTabHost.addTab(tabSpec);

		tabSpec = myTabHost.newTabSpec("tag2");
		tabSpec.setContent(R.id.tab2);
		tabSpec.setIndicator(tabsName[2],
				res.getDrawable(R.drawable.tab_engine));
		myTabHost.addTab(tabSpec);

		tabSpec = myTabHost.newTabSpec("tag3");
		tabSpec.setContent(R.id.tab3);
		tabSpec.setIndicator(tabsName[3],
				res.getDrawable(R.drawable.tab_resume));
		myTabHost.addTab(tabSpec);

		tabSpec = myTabHost.newTabSpec("tag4");
		tabSpec.setContent(R.id.tab4);
		tabSpec.setIndicator(tabsName[4], res.getDrawable(R.drawable.tab_db));
		myTabHost.addTab(tabSpec);

		myTabHost.setCurrentTab(0);

		buttonH = ((TextView) findViewById(R.id.text0000)).getHeight();

		 areaTouchable = false;
		 // areaReady true with areaTouchable false is the idle state; newTest flips both.
		 areaReady = true;
		 bManual.setEnabled(true);
		 bShoot.setEnabled(false);

		cameraView.setVisibility(-1);

		state = 0;
		myTabHost.setOnTabChangedListener(new MyOnTabChangeListener(this));

		tabHeight = myTabHost.getTabWidget().getChildAt(0).getLayoutParams().height;

	}

	/**
	 * Only creates the preview holder; the surface callbacks open the camera itself.
	 */
	public void setupCamera() {
		mPreview = new CameraPreview();
	}

	/**
	 * Handles the agreement buttons by storing the choice under dontshowagain in the private
	 * checkcarengine preferences that firstRun reads. Declining also finishes the activity.
	 */
	public void doIt(View v) {

		SharedPreferences.Editor editor = baseContext.getSharedPreferences(
				"checkcarengine", 0).edit();

		switch (v.getId()) {
		case R.id.bAgree:
			if (editor != null) {
				editor.putBoolean("dontshowagain", true);
				editor.commit();
			}
			agreementView.setVisibility(-1);
			break;

		case R.id.bNotagree:
			if (editor != null) {
				editor.putBoolean("dontshowagain", false);
				editor.commit();
			}
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Sizes the square target area and its 3 by 3 hint grid from the screen. For a 720 by 1280
	 * screen with tabHeight 100: free = 1280 - 50 - 100 - 10 = 1120, min = 720 * 100 / 120 = 600,
	 * top = (1120 - 600) / 2 + 25 = 285, left = 60, and circleRadius = 600 / 2 / 4 * 3 = 225.
	 */
	void layoutCropRegion() {
		int free = screenHeight - 50 - tabHeight - 10;
		int min = Math.min(free, screenWidth);
		min = min * 100 / 120;
		int top = (free - min) / 2 + 25;

		mainCircle = new RectF();
		mainCircle.top = top;
		mainCircle.left = (screenWidth - min) / 2.0f;
		mainCircle.bottom = mainCircle.top + min;
		mainCircle.right = mainCircle.left + min;
		circleX = mainCircle.left + min / 2f;
		circleY = mainCircle.top + min / 2f;
		circleRadius = min / 2f / 4f * 3f;

		roi = new Rect();

		float ratioHeight = (float) width / mPreview.previewWidth;
		float ratioWidth = (float) height / mPreview.previewHeight;
		float rat = (float) height / screenWidth;

		// roi swaps axes: its top and bottom come from the horizontal edges of mainCircle and its
		// left and right from the vertical edges, each scaled by rat = height / screenWidth.
		roi.top = (int) ((int) mainCircle.left * rat);
		roi.left = (int) ((int) mainCircle.top * rat);
		roi.bottom = (int) ((int) mainCircle.right * rat);
		roi.right = (int) (rat * (int) mainCircle.bottom);

		for (int i = 0; i < 9; i++) {
			mCircles[i] = new RectF();
		}
		// Each cell is min / 3 square, and the whole grid is shifted down by offs = min / 18. With
		// min 600 the cells are 200 pixels and offs is about 33.3. Row 0 then runs from 318.3 to
		// 518.3, and the columns start at 60, 260 and 460.
		float offs = min / 18f;
		mCircles[0].top = mCircles[1].top = mCircles[2].top = mainCircle.top
				+ offs;
		mCircles[3].top = mCircles[4].top = mCircles[5].top = mainCircle.top
				+ min / 3f + offs;
		mCircles[6].top = mCircles[7].top = mCircles[8].top = mainCircle.top
				+ min * 2f / 3f + offs;

		mCircles[0].left = mCircles[3].left = mCircles[6].left = mainCircle.left;
		mCircles[1].left = mCircles[4].left = mCircles[7].left = mainCircle.left
				+ min / 3f;
		mCircles[2].left = mCircles[5].left = mCircles[8].left = mainCircle.left
				+ min * 2f / 3f;

		mCircles[0].bottom = mCircles[1].bottom = mCircles[2].bottom = mainCircle.top
				+ min / 3f + offs;
		mCircles[3].bottom = mCircles[4].bottom = mCircles[5].bottom = mainCircle.top
				+ min * 2f / 3f + offs;
		mCircles[6].bottom = mCircles[7].bottom = mCircles[8].bottom = offs
				+ (mainCircle.top + min);
		mCircles[0].right = mCircles[3].right = mCircles[6].right = mainCircle.left
				+ min / 3f;
		mCircles[1].right = mCircles[4].right = mCircles[7].right = mainCircle.left
				+ min * 2f / 3f;
		mCircles[2].right = mCircles[5].right = mCircles[8].right = min
				+ mainCircle.left;

		mO.invalidate();
	}

	/**
	 * Applies the same rounding and -1 handling as updateEngineBars to the six oil bars;
	 * oilLevelSpare is not displayed here.
	 */
	public void updateOilBars() {

		boolean warning = (oilLevel0 >= 0) & (oilLevel0 <= 20);
		if (warning) {
			showDialog(dlgTitles[8], dlgMessages[8]);
		}

		int min = Math.round(oilLevel0 * 100) / 100;
		if (oilLevel0 == -1) {
			oilper0.setText("--");
			oil0.setProgress(0);
		} else {
			oilper0.setText("" + min);
			oil0.setProgress((int) oilLevel0);
		}

		min = Math.round(oilLevel1 * 100) / 100;
		if (oilLevel1 == -1) {
			oilper1.setText("--");
			oil1.setProgress(0);
		} else {
			oilper1.setText("" + min);
			oil1.setProgress((int) oilLevel1);
		}

		min = Math.round(oilLevel2 * 100) / 100;
		if (oilLevel2 == -1) {
			oilper2.setText("--");
			oil2.setProgress(0);
		} else {
			oilper2.setText("" + min);
			oil2.setProgress((int) oilLevel2);
		}

		min = Math.round(oilLevel3 * 100) / 100;
		if (oilLevel3 == -1) {
			oilper3.setText("--");
			oil3.setProgress(0);
		} else {
			oilper3.setText("" + min);
			oil3.setProgress((int) oilLevel3);
		}

		min = Math.round(oilLevel4 * 100) / 100;
		if (oilLevel4 == -1) {
			oilper4.setText("--");
			oil4.setProgress(0);
		} else {
			oilper4.setText("" + min);
			oil4.setProgress((int) oilLevel4);
		}

		min = Math.round(oilLevel5 * 100) / 100;
		if (oilLevel5 == -1) {
			oilper5.setText("--");
			oil5.setProgress(0);
		} else {
			oilper5.setText("" + min);
			oil5.setProgress((int) oilLevel5);
		}

		text1.setText(res.getString(R.string.see_above));
	}

	/**
	 * Shows the agreement panel until doIt stores dontshowagain as true; the commit here writes no
	 * change.
	 */
	public void firstRun() {
		SharedPreferences a = baseContext.getSharedPreferences("checkcarengine", 0);
		SharedPreferences.Editor editor = a.edit();

		if (!a.getBoolean("dontshowagain", false)) {
			editor.commit();
			agreementView.setVisibility(1);
		}
	}

	/**
	 * resultNew changes only when the file exists; if the file is missing, the flag keeps its
	 * previous value. A file that fails to decode leaves lastTestBitmap null and resultNew false.
	 */
	void loadLast() {

		if (new File(stringLast).exists()) {
			lastTestBitmap = BitmapFactory.decodeFile(stringLast);
			if (lastTestBitmap != null) {
				resultNew = true;
			} else {
				resultNew = false;
			}
		}
	}

	/**
	 * Clearing resultNew makes code 2 use the fresh crop. Setting areaTouchable makes onTouchEvent
	 * skip the hints while the preview restarts.
	 */
	public void newTest(View view) {

		resultNew = false;
		layoutCropRegion();

		areaTouchable = true;
		areaReady = false;

		cameraView.setVisibility(1);
		mO.setVisibility(1);
		oilView.setVisibility(-1);
		engineView.setVisibility(-1);
		resumeView.setVisibility(-1);
		dbView.setVisibility(-1);
		bShoot.setEnabled(true);
		mO.invalidate();

		mPreview.startPreview();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Shuts down the ad, the wake lock and the camera. The camera is released only if present, and
	 * the reference is cleared either way.
	 */
	@Override
	public void onDestroy() {

		ad.destroy();
		super.onDestroy();

		areaTouchable = false;
		if (wl.isHeld()) {
			wl.release();
		}

		mPreview.stopPreview();
		if (mPreview.mCamera != null) {
			mPreview.mCamera.release();
		}
		mPreview.mCamera = null;

		cameraOpen = false;

		try {
			finalize();
			finish();
		} catch (Throwable t) {
			t.printStackTrace();
			finish();
		}
	}

	/**
	 * Releases the camera only while cameraOpen is set, and clears mCamera so that surfaceChanged
	 * opens a fresh camera on return.
	 */
	@Override
	public void onPause() {
		ad.pause();
		super.onPause();

		areaTouchable = false;
		if (wl.isHeld()) {
			wl.release();
		}
		cameraView.setVisibility(-1);
		mO.setVisibility(1);
		bShoot.setEnabled(false);

		if (cameraOpen) {
			mPreview.stopPreview();
			mPreview.mCamera.release();
			mPreview.mCamera = null;
			cameraOpen = false;
		}

	}

	/**
	 * The lifecycle calls onResume after onRestart and onStart, and onResume repeats these same
	 * setup steps, so they run twice on a restart.
	 */
	@Override
	public void onRestart() {
		super.onRestart();

		setupViews();
		loadResources();

		layoutCropRegion();

		loadLast();

	}

	/**
	 * Rebuilds the whole screen on every resume. Content views added later are drawn above earlier
	 * ones, so the agreement and manual panels sit on top of the tabs and the banner.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// res and myContext must be set before anything else, because every static helper reads
		// them.
		res = getResources();
		myContext = this;
		// FULL_WAKE_LOCK keeps the screen at full brightness while held; it is acquired near the
		// end of this method.
		wl = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "CheckCarEngine");

		inflater = LayoutInflater.from(this);
		myParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		cameraView = inflater.inflate(R.layout.camera, null);
		addContentView(cameraView, myParams);
		setContentView(cameraView);

		mO = new OverlayView(this);
		addContentView(mO, myParams);

		resumeView = inflater.inflate(R.layout.resume, null);
		addContentView(resumeView, myParams);

		engineView = inflater.inflate(R.layout.engine, null);
		addContentView(engineView, myParams);

		oilView = inflater.inflate(R.layout.oil, null);
		addContentView(oilView, myParams);

		dbView = inflater.inflate(R.layout.db, null);
		addContentView(dbView, myParams);

		tabsView = inflater.inflate(R.layout.tabs, null);
		addContentView(tabsView, myParams);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		surfaceHolder = surfaceView.getHolder();
		// Registers this activity for the surface callbacks that open and release the camera.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		bannerView = inflater.inflate(R.layout.banner, null);
		addContentView(bannerView, myParams);

		agreementView = inflater.inflate(R.layout.agreement, null);
		addContentView(agreementView, myParams);

		manualView = inflater.inflate(R.layout.manual, null);
		addContentView(manualView, myParams);

		ad = (AdView) findViewById(R.id.ad);
		// The emulator is registered as a test device, so ads requested there are test ads.
		adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		ad.loadAd(adRequest);

		setupCamera();
		setupViews();
		loadResources();
		setupTabs();
		layoutCropRegion();
		loadLast();

		ad.resume();

		wl.acquire();

		cameraView.setVisibility(-1);

		mO.invalidate();

		firstRun();

		Rater.check(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Shows the short hint for a touched grid cell while the app is idle. Edges use strict
	 * comparisons, so a touch exactly on a cell border matches no cell. While circlesTouchable is
	 * set, touches inside the square but outside cells 0 to 5 are consumed; all other touches
	 * return false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent t) {
		boolean b;

		super.onTouchEvent(t);
		float x = t.getX();
		float y = t.getY();

		// hints are only shown while idle and no new test is running
		if ((state == 0) & !areaTouchable) {
			boolean b1 = (x > mainCircle.left) & (x < mainCircle.right);
			b1 &= (y > mainCircle.top) & (y < mainCircle.bottom);

			if (b1 && circlesTouchable) {
				b = (x > mCircles[0].left) & (x < mCircles[0].right);
				b &= (y > mCircles[0].top) & (y < mCircles[0].bottom);
				if (b) {
					showWarning(shortMessages[0]);
					return true;
				}

				b = (x > mCircles[1].left) & (x < mCircles[1].right);
				b &= (y > mCircles[1].top) & (y < mCircles[1].bottom);
				if (b) {
					showWarning(shortMessages[1]);
					return true;
				}

				b = (x > mCircles[2].left) & (x < mCircles[2].right);
				b &= (y > mCircles[2].top) & (y < mCircles[2].bottom);
				if (b) {
					showWarning(shortMessages[2]);
					return true;
				}

				b = (x > mCircles[3].left) & (x < mCircles[3].right);
				b &= (y > mCircles[3].top) & (y < mCircles[3].bottom);
				if (b) {
					showWarning(shortMessages[3]);
					return true;
				}

				b = (x > mCircles[4].left) & (x < mCircles[4].right);
				b &= (y > mCircles[4].top) & (y < mCircles[4].bottom);
				if (b) {
					showWarning(shortMessages[4]);
					return true;
				}

				b = (x > mCircles[5].left) & (x < mCircles[5].right);
				b &= (y > mCircles[5].top) & (y < mCircles[5].bottom);
				if (b) {
					showWarning(shortMessages[5]);
					return true;
				}

				// the lower row (circles 6 to 8) has no hint
				return true;
			}
		}

		return false;

	}

	/**
	 * Maps each bar's view id to a title and an entry of dlgDetails: oil bars 0 to 5 use entries 0
	 * to 5, and engine bars 0 to 6 use entries 8 to 14, so entries 6 and 7 are not used here. An
	 * unknown id shows the placeholder title and text.
	 */
	public void showDetails(View v) {

		String title = "---";
		String message = "+++";

		switch (v.getId()) {
		case R.id.oil_0:
			title = res.getString(R.string.pic_string_00);
			message = dlgDetails[0];
			break;
		case R.id.oil_1:
			title = res.getString(R.string.pic_string_01);
			message = dlgDetails[1];
			break;
		case R.id.oil_2:
			title = res.getString(R.string.pic_string_02);
			message = dlgDetails[2];
			break;
		case R.id.oil_3:
			title = res.getString(R.string.pic_string_03);
			message = dlgDetails[3];
			break;
		case R.id.oil_4:
			title = res.getString(R.string.pic_string_04);
			message = dlgDetails[4];
			break;
		case R.id.oil_5:
			title = res.getString(R.string.pic_string_05);
			message = dlgDetails[5];
			break;
		case R.id.eng_0:
			title = res.getString(R.string.pic_string_10);
			message = dlgDetails[8];
			break;
		case R.id.eng_1:
			title = res.getString(R.string.pic_string_11);
			message = dlgDetails[9];
			break;
		case R.id.eng_2:
			title = res.getString(R.string.pic_string_12);
			message = dlgDetails[10];
			break;
		case R.id.eng_3:
			title = res.getString(R.string.pic_string_13);
			message = dlgDetails[11];
			break;
		case R.id.eng_4:
			title = res.getString(R.string.pic_string_14);
			message = dlgDetails[12];
			break;
		case R.id.eng_5:
			title = res.getString(R.string.pic_string_15);
			message = dlgDetails[13];
			break;
		case R.id.eng_6:
			title = res.getString(R.string.pic_string_16);
			message = dlgDetails[14];
			break;
		default:
			break;
		}
		showInfoDialog(title, message);
	}

	public void showManual(View v) {
		manualView.setVisibility(1);
	}

	/**
	 * Opens a camera only if none is held and gives up silently if opening fails; otherwise it
	 * configures and starts the preview.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		if (mPreview.mCamera == null) {
			try {
				mPreview.mCamera = Camera.open();
			} catch (Exception ex) {
				return;
			}
		}

		mPreview.configure();

		mPreview.startPreview();
	}

	/**
	 * Opens the camera unconditionally. A failure, for example when another app holds the camera,
	 * ends the activity.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mPreview.mCamera = Camera.open();
		} catch (Exception ex) {
			finish();
			return;
		}

		mPreview.configure();

		mPreview.startPreview();
	}

	/**
	 * Stops and releases the camera only while cameraOpen is set.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		if (cameraOpen) {
			mPreview.stopPreview();
			mPreview.mCamera.release();
			cameraOpen = false;
		}
	}

	/**
	 * Disables the shoot button before capturing, so a second tap cannot start another picture.
	 * The progress dialog stays up until a runAction code hides it.
	 */
	public void takeIt(View view) {

		showProgress();
		bShoot.setEnabled(false);
		mPreview.takePicture();

		resultsShown = false;
		cameraView.setVisibility(-1);
		mO.setVisibility(1);
		mO.invalidate();
	}
}
