package com.cyravio.checkcarengine.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The layer over the camera. While a test is framed it shows the square and the circle where the
 * stain goes; after an analysis it shows the analyser's pictures in the nine cells of the square.
 */
public class OverlayView extends View {

	Paint paint = new Paint();

	public OverlayView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (CheckCarEngine.areaTouchable) {
			paint.setColor(Color.GREEN);
			canvas.drawRect(CheckCarEngine.mainCircle, paint);
			paint.setColor(Color.YELLOW);
			canvas.drawCircle(CheckCarEngine.circleX, CheckCarEngine.circleY,
					CheckCarEngine.circleRadius, paint);
			return;
		}
		CarImageAnalyzer analyzer = CheckCarEngine.analyzer;
		if (analyzer == null) {
			return;
		}
		// zones 3 and 4 are shown only when they were found
		Bitmap[] pictures = { analyzer.workBitmap, analyzer.colorBitmap, analyzer.grayBitmap,
				analyzer.invertedBitmap, analyzer.zone1Bitmap, analyzer.zone2Bitmap,
				CarImageAnalyzer.zone3Found ? analyzer.zone3Bitmap : null,
				CarImageAnalyzer.zone4Found ? analyzer.zone4Bitmap : null, analyzer.edgeBitmap };
		for (int i = 0; i < 9; i++) {
			if (pictures[i] != null) {
				canvas.drawBitmap(pictures[i], null, CheckCarEngine.mCircles[i], null);
			}
		}
		CheckCarEngine.circlesTouchable = true;
	}
}
