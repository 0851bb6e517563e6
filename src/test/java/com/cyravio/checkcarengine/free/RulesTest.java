/*
 * Checks the rules beneath the jobs by setting the analyser's static inputs and the activity's
 * level fields directly, then calling computeScores, showResults or loadLast and reading back the
 * static levels, the summary texts and the dialogs. Each test starts from a fresh install with the
 * agreement accepted, as in JobsTest.
 */
package com.cyravio.checkcarengine.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the jobs rest on: the scores, the summary's bands and the last test. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	CheckCarEngine activity;

	@Before
	public void start() {
		Host.fresh();
		activity = Host.start().get();
		activity.findViewById(R.id.bAgree).performClick();
	}

	@Test
	public void scoresClampAtTheirBoundsAndFeedTheEngineLevels() {
		// computeScores reads the static zoneTone and zonePixelCount arrays, not the photo, so a
		// bare analyzer is enough here.
		CheckCarEngine.analyzer = new CarImageAnalyzer();
		// core lighter than grime_max, ring darker than ring_min, large zones 3 and 4
		CarImageAnalyzer.zoneTone = new int[] { 0, 250, 10, 0, 0, 0 };
		// Pixel counts per zone; the large zones 3 and 4 (200 and 100) drive the contamination
		// scores up to their cap.
		CarImageAnalyzer.zonePixelCount = new int[] { 1000, 300, 300, 200, 100, 0 };
		CheckCarEngine.analyzer.computeScores();
		// A core tone of 250, past the upper bound, clamps the first oil level to 0, while a ring
		// tone of 10 clamps the fourth to 100.
		assertEquals(0, CheckCarEngine.oilLevel0, 0);
		assertEquals(100, CheckCarEngine.oilLevel3, 0);
		assertEquals(100, CheckCarEngine.oilLevel1, 0);
		assertEquals(100, CheckCarEngine.oilLevel2, 0);
		assertEquals(100, CheckCarEngine.oilLevel4, 0);
		assertEquals(100, CheckCarEngine.oilLevel5, 0);
		assertFalse(CheckCarEngine.manualFlag);
		// (3 sqrt 0 + sqrt 100)^2 / 25 = 4, cut to 0; (10 + 10 + 50)^2 / 25 is capped at 100
		assertEquals(0, CheckCarEngine.engineLevel0, 0);
		assertEquals(100, CheckCarEngine.engineLevel2, 0);

		// in between, the tones map linearly: (120 - 40) / 1.6 and (145 - 60) / 1.7
		CarImageAnalyzer.zoneTone = new int[] { 0, 120, 145, 0, 0, 0 };
		CarImageAnalyzer.zonePixelCount = new int[] { 1000, 100, 300, 20, 10, 0 };
		CheckCarEngine.analyzer.computeScores();
		assertEquals(50, CheckCarEngine.oilLevel0, 0.01);
		assertEquals(50, CheckCarEngine.oilLevel3, 0.01);
		assertEquals(20, CheckCarEngine.oilLevel1, 0.01);
		assertEquals(20, CheckCarEngine.oilLevel2, 0.01);
		assertEquals(50, CheckCarEngine.oilLevel4, 0.01);
		// (3 sqrt 50 + sqrt 20)^2 / 25
		assertEquals(26.39, CheckCarEngine.engineLevel5, 0.01);
	}

	/**
	 * Sets the first oil level to 50, the sixth to the given value and all seven engine levels to
	 * one value, then redraws the summary from those static fields.
	 */
	void levels(float oil, float engine) {
		CheckCarEngine.oilLevel0 = 50;
		CheckCarEngine.oilLevel5 = oil;
		CheckCarEngine.engineLevel0 = CheckCarEngine.engineLevel1 = CheckCarEngine.engineLevel2 = engine;
		CheckCarEngine.engineLevel3 = CheckCarEngine.engineLevel4 = engine;
		CheckCarEngine.engineLevel5 = CheckCarEngine.engineLevel6 = engine;
		CheckCarEngine.showResults();
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	String string(int id) {
		return activity.getString(id);
	}

	@Test
	public void summaryBandsAndDistances() {
		// A real analysis first, so that the fuel flags are set as a shot would set them.
		Host.shootStain(210, JobsTest.RED_RING, 110, JobsTest.CORE, 50, 0);
		assertTrue(CheckCarEngine.gas);
		levels(50, 15);
		assertEquals(string(R.string.res_string_20), text(R.id.txt_res_01));
		assertEquals(string(R.string.res_string_20), text(R.id.txt_res_31));
		// The expected text is English, so this line depends on the default locale.
		assertEquals("Change the oil within 4000 km / 2400 miles", text(R.id.txt_res_40));
		assertEquals(string(R.string.res_string_70), text(R.id.txt_res_41));

		// The fuel is switched by hand: the same levels give a shorter distance for diesel, 3200
		// km instead of 4000.
		CheckCarEngine.gas = false;
		CheckCarEngine.diesel = true;
		levels(50, 15);
		assertEquals("Change the oil within 3200 km / 1900 miles", text(R.id.txt_res_40));
		levels(50, 55);
		assertEquals(string(R.string.res_string_30), text(R.id.txt_res_21));
		assertEquals(string(R.string.res_string_10), text(R.id.txt_res_31));

		// band 7 keeps the estimate's advice, band 8 asks for a change; both give the fixed pair
		levels(75, 15);
		assertEquals(string(R.string.res_string_30), text(R.id.txt_res_01));
		assertEquals("Change the oil within 1000 km / 620 miles", text(R.id.txt_res_40));
		assertEquals(string(R.string.res_string_70), text(R.id.txt_res_41));
		levels(85, 95);
		assertEquals(string(R.string.res_string_40), text(R.id.txt_res_01));
		assertEquals(string(R.string.res_string_50), text(R.id.txt_res_31));
		assertEquals(string(R.string.res_string_71), text(R.id.txt_res_41));

		// contamination of band 2 overrides the low bands
		levels(50, 15);
		// Raising only the third engine level to 25, after levels has set all of them to 15, is
		// enough to change the first and second summary lines.
		CheckCarEngine.engineLevel2 = 25;
		CheckCarEngine.showResults();
		assertEquals(string(R.string.res_string_40), text(R.id.txt_res_01));
		assertEquals(string(R.string.res_string_10), text(R.id.txt_res_11));
		assertEquals("Change the oil within 1000 km / 620 miles", text(R.id.txt_res_40));

		// out of range
		levels(120, 15);
		assertEquals(string(R.string.res_string_10), text(R.id.txt_res_01));
		// An oil level of 120, above 100, shows the twelfth title along with the summary.
		assertEquals(activity.getResources().getStringArray(R.array.dlg_titles)[11], Host.dialog());
	}

	@Test
	public void loadLastKeepsMissingTakesGoodAndDropsBadPictures() throws Exception {
		File last = new File(CheckCarEngine.stringLast);
		CheckCarEngine.resultNew = true;
		// With no file yet, loadLast leaves resultNew as it was.
		activity.loadLast();
		assertTrue(CheckCarEngine.resultNew);

		FileOutputStream out = new FileOutputStream(last);
		out.write("not a picture".getBytes());
		out.close();
		activity.loadLast();
		// A file that is not a picture clears resultNew.
		assertFalse(CheckCarEngine.resultNew);

		out = new FileOutputStream(last);
		Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG,
				100, out);
		out.close();
		activity.loadLast();
		// A decodable PNG sets resultNew and becomes lastTestBitmap at its own size.
		assertTrue(CheckCarEngine.resultNew);
		assertEquals(30, CheckCarEngine.lastTestBitmap.getWidth());

		// a wide picture is analysed around its own centre
		Bitmap wide = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(wide);
		canvas.drawColor(Color.rgb(210, 210, 210));
		Paint paint = new Paint();
		paint.setColor(JobsTest.RED_RING);
		canvas.drawCircle(30, 10, 9, paint);
		paint.setColor(JobsTest.CORE);
		canvas.drawCircle(30, 10, 4, paint);
		out = new FileOutputStream(last);
		wide.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		activity.loadLast();
		// runAction(2) analyses the loaded picture; the core drawn with radius 4 at (30, 10), the
		// middle of the 60 by 20 picture, must be found with radius 4, give or take 1.
		CheckCarEngine.runAction(2);
		assertEquals(activity.getString(R.string.type_gasoline), text(R.id.testtype));
		assertEquals(4, CarImageAnalyzer.zoneRadius[1], 1);
	}
}
