/*
 * Turns a photo into a coarse grid of averaged color cells, whitens it against the mean color of
 * its four corners, and finds up to four zones around the grid center. It then converts the zones'
 * tones and cell shares into 0-100 levels stored in CheckCarEngine. The steps share state through
 * static fields, so a new instance overwrites the results of an earlier one. The order is
 * buildGrid (only after the bitmap constructor), then measureBackground, then detectZones, whose
 * results decideOrientation and computeScores read; computeSubScores reads what computeScores
 * wrote. Zones 1 and 2 are a disc and a ring whose radii come from scans of the inverted gray
 * image along the center row and column, while zones 3 and 4 are dark or yellow cells in a ring
 * beyond zone 2.
 */
package com.cyravio.checkcarengine.free;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

/**
 * Every instance writes the same static grid, zone and flag fields, and each constructor resets
 * and reallocates them. Only the bitmaps, the per-cell arrays, width, height and the center belong
 * to an instance.
 */
public class CarImageAnalyzer {

	/*
	 * Fields shared by all the instances of CarImageAnalyzer.
	 * 
	 * They hold the grid geometry, the per-zone results and the flags that
	 * record which analysis steps have been done.
	 */

	// Side in pixels of each square cell.
	static volatile int cellSize;

	// Total number of cells in the grid
	static volatile int cellCount;

	// Number of pixels counted in each zone
	static int[] zonePixelCount;

	// Left edge of each zone, in cells
	static int[] zoneLeft;

	// Top edge of each zone, in cells
	static int[] zoneTop;

	// Right edge of each zone, in cells
	static int[] zoneRight;

	// Bottom edge of each zone, in cells
	static int[] zoneBottom;

	// Array to store Zone main Color
	static int[] zoneColor;

	// Array to store Zone Radius
	static int[] zoneRadius;

	// Array to store Zone main Tone
	static int[] zoneTone;

	// Array to store number of matches
	static int[] zoneMatchCount;

	// Matrix to store the color of each cell, indexed [x][y]
	static int[][] pixelGrid;

	// Amount of horizontal cells
	static volatile int gridWidth;

	// Amount of vertical cells
	static volatile int gridHeight;

	// Side detected by decideOrientation
	static volatile int detectedSide;

	// Reset to zero by the constructors
	static volatile int counter;

	// Flags used in the ordering of the methods

	// Source of the cells is pixels instead of bitmap
	static boolean sourceIsPixels = false;

	/**
	 * Set once pixels holds one averaged color per cell: by buildGrid, or at once by the
	 * constructor that receives cells that are already averaged.
	 */
	static boolean cellsBuilt = false;

	// Background measured and colors normalized
	static boolean borderZoneFound = false;

	// Color inversion
	static boolean invertedReady = false;

	// Grime zone
	static boolean zone1Built = false;

	// Stain zone
	static boolean zone2Built = false;

	// Burned zone
	static boolean zone3Found = false;

	// Solids zone
	static boolean zone4Found = false;

	// Only reset by the constructors
	static boolean unusedFlag = false;

	// Special case detected while computing the scores
	static boolean specialCase = false;

	// Pictures of the analysis steps

	// Bitmap of the averaged cells
	Bitmap workBitmap;

	// Image Bitmaps
	Bitmap sourceBitmap, colorBitmap, grayBitmap, invertedBitmap;
	/**
	 * One picture per zone, with cells outside the zone painted a fixed color. zone4Bitmap is
	 * assigned only when detectZones finds at least one yellow cell, and otherwise keeps its
	 * default null.
	 */
	Bitmap zone1Bitmap, zone2Bitmap, zone3Bitmap, zone4Bitmap,
			edgeBitmap;

	// Center of the grid
	volatile int centerX;
	/**
	 * Set by detectZones to half the grid size, rounded down; every zone is a disc or ring around
	 * this cell.
	 */
	volatile int centerY;

	// Secondary parsing results in arrays of integers
	// These variables are used to perform some analysis steps in arrays instead of bitmaps.
	int[] pixels;
	/**
	 * All cell arrays are row-major with length cellCount, so cell (x, y) sits at index y *
	 * gridWidth + x.
	 */
	int[] colorPixels;
	int[] grayPixels;
	int[] invertedPixels;
	int[] zone1Pixels;
	int[] zone2Pixels;
	int[] zone3Pixels;
	int[] zone4Pixels;
	int[] edgePixels;
	int[] scratchPixels;

	/**
	 * Source size in pixels; the array constructor sets both to -1 because it starts from cells
	 * rather than pixels.
	 */
	int width;
	int height;

	/**
	 * Allocates nothing and resets no flag, so the instance arrays stay null.
	 */
	CarImageAnalyzer() {}

	// constructor for working with bitmap to array conversion
	CarImageAnalyzer(Bitmap source) {
		// Resets every step flag and counter, then sizes the grid by whole cells, dropping
		// leftover pixels on the right and bottom. For example, a 1000 x 750 bitmap with snapSize
		// 16 gives a 62 x 46 grid of 2852 cells. snapSize must be positive or the divisions fail.
		this.sourceBitmap = source;
		this.width = this.sourceBitmap.getWidth();
		this.height = this.sourceBitmap.getHeight();
		sourceIsPixels = false;
		cellsBuilt = false;
		borderZoneFound = false;
		invertedReady = false;
		zone1Built = false;
		zone2Built = false;
		zone3Found = false;
		zone4Found = false;
		unusedFlag = false;
		specialCase = false;
		counter = 0;
		cellCount = 0;
		CarImageAnalyzer.cellSize = CheckCarEngine.snapSize;
		gridWidth = (this.width / cellSize);
		gridHeight = (this.height / cellSize);
		cellCount = gridWidth * gridHeight;
		// pixels is sized by cell count, not pixel count; buildGrid reads the full-size pixels
		// into a local array of its own.
		pixels = new int[cellCount];
		colorPixels = new int[cellCount];
		grayPixels = new int[cellCount];
		invertedPixels = new int[cellCount];
		CarImageAnalyzer.pixelGrid = new int[gridWidth][gridHeight];
		edgePixels = new int[cellCount];
		zone1Pixels = new int[cellCount];
		zone2Pixels = new int[cellCount];
		zone3Pixels = new int[cellCount];
		zone4Pixels = new int[cellCount];
		scratchPixels = new int[cellCount];
		// Index 0 stands for the whole grid, because measureBackground stores the cell count in
		// zonePixelCount[0], and indices 1 to 4 stand for the four zones. No method of this class
		// writes index 5.
		zoneLeft = new int[6];
		zoneTop = new int[6];
		zoneRight = new int[6];
		zoneBottom = new int[6];
		CarImageAnalyzer.zoneColor = new int[6];
		CarImageAnalyzer.zoneRadius = new int[6];
		zoneTone = new int[6];
		CarImageAnalyzer.zoneMatchCount = new int[6];
	}

	// Second constructor for working with data parsed in arrays of integers
	CarImageAnalyzer(boolean pixels, Bitmap bitmap) {
		// Takes a bitmap in which each pixel is already one cell, so the grid size equals the
		// bitmap size. cellsBuilt starts true, and the caller goes straight to measureBackground
		// without buildGrid.
		sourceBitmap = null;
		width = -1;
		height = -1;
		sourceIsPixels = true;
		cellsBuilt = true;
		borderZoneFound = false;
		invertedReady = false;
		zone1Built = false;
		zone2Built = false;
		zone3Found = false;
		zone4Found = false;
		unusedFlag = false;
		specialCase = false;
		counter = 0;
		cellCount = 0;
		CarImageAnalyzer.cellSize = CheckCarEngine.snapSize;
		workBitmap = bitmap;
		gridWidth = workBitmap.getWidth();
		gridHeight = workBitmap.getHeight();
		CarImageAnalyzer.cellCount = gridWidth * gridHeight;
		this.pixels = new int[cellCount];
		// Copies the cells row-major with stride gridWidth, the same layout buildGrid writes into
		// pixels.
		workBitmap.getPixels(this.pixels, 0, gridWidth, 0, 0, gridWidth,
				gridHeight);
		colorPixels = new int[CarImageAnalyzer.cellCount];
		grayPixels = new int[CarImageAnalyzer.cellCount];
		invertedPixels = new int[CarImageAnalyzer.cellCount];
		CarImageAnalyzer.pixelGrid = new int[gridWidth][gridHeight];
		edgePixels = new int[CarImageAnalyzer.cellCount];
		zone1Pixels = new int[CarImageAnalyzer.cellCount];
		zone2Pixels = new int[CarImageAnalyzer.cellCount];
		zone3Pixels = new int[CarImageAnalyzer.cellCount];
		zone4Pixels = new int[CarImageAnalyzer.cellCount];
		scratchPixels = new int[CarImageAnalyzer.cellCount];
		zoneLeft = new int[6];
		zoneTop = new int[6];
		zoneRight = new int[6];
		zoneBottom = new int[6];
		CarImageAnalyzer.zoneColor = new int[6];
		CarImageAnalyzer.zoneRadius = new int[6];
		zoneTone = new int[6];
		CarImageAnalyzer.zoneMatchCount = new int[6];
	}

	// Returns 3 yellow, 2 dark brown, 5 blond, 0 gray, 1 black, 4 gray border, -1 other
	private int classifyColor(int pixelcolor) {
		// Tests the categories in a fixed order and returns the first match, so a color that
		// passes several tests gets the earliest one. For example, r=200, g=190, b=100 passes
		// yellow (190 <= 220, both above 153, 100 < 156, 190 >= 180) and returns 3. Neutral colors
		// are split by total tone: at least three times CheckCarEngine.paper is gray, 100 or less
		// is black, and anything between is gray border. Their channel tolerance bands are 10%,
		// 40% and 20%.
		int r = Color.red(pixelcolor);
		int g = Color.green(pixelcolor);
		int b = Color.blue(pixelcolor);
		int tone = r + g + b;
		Log.d(null, "r = " + r + " g =  " + g + " b =  " + b);
		Log.d(null, "tone =  " + tone);
		// Yellow
		boolean yellow =
								// green not much above red
								g <= (r * 1.1) &
								// min
								r > 153 & g > 153 &
								// blue well below red and green
								b < (((r + g) / 2) * 0.8) &
								// green not much below red
								g >= r * 0.9;
		if (yellow) {
			return 3;
		}
		// Dark Brown
		boolean brown =
								// little blue
								b <= g * 0.6 &
								// max red
								r <= 160 & g <= 140 &
								// less green than red
								g <= r * 0.9;
		if (brown) {
			return 2;
		}
		// Blond
		boolean blond =
								// less blue than green
								b <= g * 0.9 &
								// min red
								r > 160 & g > 140 &
								// less green than red
								g <= r * 0.9;
		if (blond) {
			return 5;
		}
		// Gray
		boolean gray =
									// color light and neutral
									g <= b * 1.1 & tone >= CheckCarEngine.paper * 3 &
									g >= r * 0.9 & g <= r * 1.1 &
									b >= r * 0.9 & b <= r * 1.1 &
									g >= b * 0.9;
		if (gray) {
			return 0;
		}
		// Black
		boolean black =
									// color dark and neutral
									g <= b * 1.4 & tone <= 100 &
									g >= r * 0.6 & g <= r * 1.4 &
									b >= r * 0.6 & b <= r * 1.4 &
									g >= b * 0.6;
		if (black) {
			return 1;
		}
		// Order is important
		// grayboarder
		boolean grayborder =
										// color medium and neutral
										g <= b * 1.2 & tone < CheckCarEngine.paper * 3
										& tone > 100 &
										g >= r * 0.8 & g <= r * 1.2 &
										b >= r * 0.8 & b <= r * 1.2 &
										g >= b * 0.8;
		if (grayborder) {
			return 4;
		}
		return -1;
	}

	// Returns 2 when red clearly dominates blue, otherwise 1
	private int classifyTint(int pixelcolor) {
		// Adding 10 to each channel keeps the gray mean at 10 or more, so nothing divides by zero.
		// Both channels are divided by the same gray mean, so the result is just (r+10)/(b+10)
		// compared with 1.5. For example, 200,150,120 gives 210/130 = 1.62 and returns 2.
		int r = Color.red(pixelcolor) + 10;
		int g = Color.green(pixelcolor) + 10;
		int b = Color.blue(pixelcolor) + 10;
		int gray = (r + g + b) / 3;
		float rn, bn;
		rn = (float) r / gray;
		bn = (float) b / gray;
		float yellowness = rn / bn;
		if (yellowness > 1.50f) {
			return 2;
		} else {
			return 1;
		}
	}

	/**
	 * Needs the bitmap constructor, because it reads sourceBitmap and recycles it after copying,
	 * so a second call would hit a recycled bitmap. Averages each cellSize square of source pixels
	 * into one cell with integer division, writes the cells row-major into pixels and wraps them
	 * in workBitmap.
	 */
	void buildGrid() {
		// read the Bitmap pixels into an array of ints
		int[][] pixelColors;
		int[] sourcePixels = new int[width * height];
		sourceBitmap.getPixels(sourcePixels, 0, width, 0, 0, width, height);
		// Recycled right after its pixels are copied, so sourceBitmap must not be drawn or read
		// afterwards.
		sourceBitmap.recycle();
		// Moves the row-major array into [x][y] order so the averaging loop can index by column,
		// then row.
		pixelColors = new int[width][height];
		for (int y = 0; y < height; y++ ) {
			for (int x = 0; x < width; x++ ) {
				pixelColors[x][y] = sourcePixels[y * width + x];
			}
		}
		int r, g, b, a = 255;
		int cellR, cellG, cellB;
		// average each cellSize x cellSize square into one cell
		gridWidth = width / cellSize;
		gridHeight = height / cellSize;
		int[][] cellColors = new int[gridWidth][gridHeight];
		int[][] cellGray = new int[gridWidth][gridHeight];
		for (int y = 0; y < gridHeight; y++ ) {
			for (int x = 0; x < gridWidth; x++ ) {
				cellR = 0;
				cellG = 0;
				cellB = 0;
				// Only whole cells are visited, because gridWidth and gridHeight were rounded
				// down, so the largest index is gridWidth * cellSize - 1, which stays inside width
				// (and likewise for height).
				for (int j = 0; j < cellSize; j++ ) {
					for (int i = 0; i < cellSize; i++ ) {
						r = Color.red(pixelColors[x * cellSize + i][y * cellSize + j]);
						g = Color.green(pixelColors[x * cellSize + i][y * cellSize + j]);
						b = Color.blue(pixelColors[x * cellSize + i][y * cellSize + j]);
						cellR = cellR + r;
						cellG = cellG + g;
						cellB = cellB + b;
					}
				}
				// Integer division truncates: with cellSize 2 and reds 10, 11, 11, 11, the sum 43
				// gives 10.
				cellR = cellR / (cellSize * cellSize);
				cellG = cellG / (cellSize * cellSize);
				cellB = cellB / (cellSize * cellSize);
				// average
				r = (cellR + cellG + cellB) / 3;
				cellColors[x][y] = CheckCarEngine.argb(a, cellR, cellG, cellB);
				cellGray[x][y] = CheckCarEngine.argb(a, r, r, r);
			}
		}
		for (int y = 0; y < gridHeight; y++ ) {
			for (int x = 0; x < gridWidth; x++ ) {
				pixels[y * gridWidth + x] = cellColors[x][y];
			}
		}
		// workBitmap has one pixel per cell, the same shape the array constructor takes as input.
		workBitmap = Bitmap.createBitmap(pixels, gridWidth, gridHeight,
				Bitmap.Config.ARGB_8888);
		cellsBuilt = true;
	}

	/**
	 * Truncates the Euclidean distance before comparing, so a cell counts as inside while its true
	 * distance is below distMax + 1. For example, offset (3, 4) is 5 and (3, 5) is about 5.83,
	 * truncated to 5, so both pass distMax 5. A negative distMax excludes every cell.
	 */
	boolean withinRadius(int x0, int y0, int x, int y, int distMax) {
		int xf = Math.abs(x - x0);
		int yf = Math.abs(y - y0);
		int h = (int) Math.hypot(xf, yf);
		return (h <= distMax);
	}

	/**
	 * Averages cornerSize x cornerSize blocks of cells in the four corners and uses the mean of
	 * the four as the white reference. Each channel of every cell is scaled by 255 over that
	 * reference and clamped at 255. For example, a reference red of 200 gives a factor of 1.275,
	 * so a red of 120 becomes 153 and 220 clips to 255. Needs pixels filled and cornerSize no
	 * larger than either grid side.
	 */
	void measureBackground() {
		// zonePixelCount is allocated only here, so detectZones and computeScores depend on this
		// method having run.
		CarImageAnalyzer.zonePixelCount = new int[6];
		// measure average background color on the corners
		int cell = CheckCarEngine.cornerSize;
		int topLeftSideColorR = 0;
		int topLeftSideColorG = 0;
		int topLeftSideColorB = 0;
		int bottomRightSideColorR = 0;
		int bottomRightSideColorG = 0;
		int bottomRightSideColorB = 0;
		int bottomLeftSideColorR = 0;
		int bottomLeftSideColorG = 0;
		int bottomLeftSideColorB = 0;
		int topRightSideColorR = 0;
		int topRightSideColorG = 0;
		int topRightSideColorB = 0;
		int r, g, b;
		for (int i = 0; i < cell; i++ ) {
			for (int j = 0; j < cell; j++ ) {
				r = Color.red(pixels[j * gridWidth + i]);
				topLeftSideColorR = r + topLeftSideColorR;
				g = Color.green(pixels[j * gridWidth + i]);
				topLeftSideColorG = g + topLeftSideColorG;
				b = Color.blue(pixels[j * gridWidth + i]);
				topLeftSideColorB = b + topLeftSideColorB;
			}
		}
		topLeftSideColorR = topLeftSideColorR / (cell * cell);
		topLeftSideColorG = topLeftSideColorG / (cell * cell);
		topLeftSideColorB = topLeftSideColorB / (cell * cell);
		for (int i = 0; i < cell; i++ ) {
			for (int j = gridHeight - cell; j < gridHeight; j++ ) {
				r = Color.red(pixels[j * gridWidth + i]);
				bottomLeftSideColorR = r + bottomLeftSideColorR;
				g = Color.green(pixels[j * gridWidth + i]);
				bottomLeftSideColorG = g + bottomLeftSideColorG;
				b = Color.blue(pixels[j * gridWidth + i]);
				bottomLeftSideColorB = b + bottomLeftSideColorB;
			}
		}
		bottomLeftSideColorR = bottomLeftSideColorR / (cell * cell);
		bottomLeftSideColorG = bottomLeftSideColorG / (cell * cell);
		bottomLeftSideColorB = bottomLeftSideColorB / (cell * cell);
		for (int i = gridWidth - cell; i < gridWidth; i++ ) {
			for (int j = 0; j < cell; j++ ) {
				r = Color.red(pixels[j * gridWidth + i]);
				topRightSideColorR = r + topRightSideColorR;
				g = Color.green(pixels[j * gridWidth + i]);
				topRightSideColorG = g + topRightSideColorG;
				b = Color.blue(pixels[j * gridWidth + i]);
				topRightSideColorB = b + topRightSideColorB;
			}
		}
		topRightSideColorR = topRightSideColorR / (cell * cell);
		topRightSideColorG = topRightSideColorG / (cell * cell);
		topRightSideColorB = topRightSideColorB / (cell * cell);
		for (int i = gridWidth - cell; i < gridWidth; i++ ) {
			for (int j = gridHeight - cell; j < gridHeight; j++ ) {
				r = Color.red(pixels[j * gridWidth + i]);
				bottomRightSideColorR = r + bottomRightSideColorR;
				g = Color.green(pixels[j * gridWidth + i]);
				bottomRightSideColorG = g + bottomRightSideColorG;
				b = Color.blue(pixels[j * gridWidth + i]);
				bottomRightSideColorB = b + bottomRightSideColorB;
			}
		}
		bottomRightSideColorR = bottomRightSideColorR / (cell * cell);
		bottomRightSideColorG = bottomRightSideColorG / (cell * cell);
		bottomRightSideColorB = bottomRightSideColorB / (cell * cell);
		int paper = CheckCarEngine.paper;
		r = (topLeftSideColorR + topRightSideColorR + bottomLeftSideColorR + bottomRightSideColorR) / 4;
		g = (topLeftSideColorG + topRightSideColorG + bottomLeftSideColorG + bottomRightSideColorG) / 4;
		b = (topLeftSideColorB + topRightSideColorB + bottomLeftSideColorB + bottomRightSideColorB) / 4;
		float rn, gn, bn;
		rn = 255 / (float) r;
		gn = 255 / (float) g;
		bn = 255 / (float) b;
		int toneR, toneG, toneB;
		// If all three reference channels are below CheckCarEngine.paper, nothing is normalized
		// and borderZoneFound stays false, so colorPixels and grayPixels keep their zero contents.
		if (b < paper & r < paper & g < paper) {
			// background too dark
			CheckCarEngine.runAction(5);
		} else {
			// scale colors so the background becomes white
			for (int x = 0; x < gridWidth * gridHeight; x++ ) {
				toneR = (int) (Color.red(pixels[x]) * rn);
				if (toneR > 255) {
					toneR = 255;
				}
				toneG = (int) (Color.green(pixels[x]) * gn);
				if (toneG > 255) {
					toneG = 255;
				}
				toneB = (int) (Color.blue(pixels[x]) * bn);
				if (toneB > 255) {
					toneB = 255;
				}
				colorPixels[x] = CheckCarEngine.argb(255, toneR, toneG, toneB);
				// The gray cell is the mean of the channels after clamping.
				toneR = (toneR + toneG + toneB) / 3;
				grayPixels[x] = CheckCarEngine.argb(255, toneR, toneR, toneR);
			}
			colorBitmap = Bitmap.createBitmap(colorPixels, gridWidth, gridHeight,
					Bitmap.Config.ARGB_8888);
			grayBitmap = Bitmap.createBitmap(grayPixels, gridWidth, gridHeight,
					Bitmap.Config.ARGB_8888);
			// zonePixelCount[0] holds the total cell count and later serves as the denominator for
			// the zone 3 and zone 4 shares.
			zonePixelCount[0] = CarImageAnalyzer.cellCount;
			borderZoneFound = true;
			CheckCarEngine.runAction(4);
		}
	}

	/**
	 * Reads grayPixels, colorPixels and zonePixelCount, so it needs measureBackground to have
	 * normalized the cells first. Each zone's cells are summed per channel and averaged into
	 * zoneColor and zoneTone.
	 */
	void detectZones() {
		// Inverted colors
		for (int x = 0; x < grayPixels.length; x++ ) {
			// grayPixels has equal channels, so red alone carries the intensity.
			int intensity = Color.red(grayPixels[x]);
			invertedPixels[x] = CheckCarEngine.argb(255, 255 - intensity, 255 - intensity,
					255
							- intensity);
		}
		invertedBitmap = Bitmap.createBitmap(invertedPixels, gridWidth, gridHeight,
				Bitmap.Config.ARGB_8888);
		invertedReady = true;
		// Measure center
		centerX = gridWidth / 2;
		centerY = gridHeight / 2;
		for (int y = 0; y < gridHeight; y++ ) {
			for (int x = 0; x < gridWidth; x++ ) {
				// pixelGrid holds the inverted image in [x][y] order, and every scan below reads
				// it, so a higher value means a darker normalized cell.
				CarImageAnalyzer.pixelGrid[x][y] = invertedPixels[y * gridWidth + x];
				edgePixels[y * gridWidth + x] = invertedPixels[y * gridWidth + x];
			}
		}
		edgeBitmap = Bitmap.createBitmap(edgePixels, gridWidth, gridHeight,
				Bitmap.Config.ARGB_8888);
		// Find Zone 1 (Grime)
		// scan from the left edge toward the center until the intensity is close to the center's
		zonePixelCount[1] = 0;
		zoneLeft[1] = -1;
		// Walks inward and stops at the first cell whose value, subtracted from the center's, is
		// below scanMax * 1.618. For example, a center of 180 with scanMax 20 gives a limit of
		// 32.36, so a cell of 150 (difference 30) stops the scan. The loop includes the center
		// itself, where the difference is 0, so it stops there at the latest whenever the limit is
		// positive.
		for (int i = 0; i <= centerX; i++ ) {
			float tempDisc = (Color.red(CarImageAnalyzer.pixelGrid[centerX][centerY]) - Color
					.red(CarImageAnalyzer.pixelGrid[i][centerY]));
			if (tempDisc < CheckCarEngine.scanMax * 1.618) {
				zoneLeft[1] = i;
				break;
			}
		}
		// scan from the right edge toward the center
		zoneRight[1] = -1;
		for (int i = gridWidth - 1; i >= centerX; i-- ) {
			float tempDisc = (Color.red(CarImageAnalyzer.pixelGrid[centerX][centerY]) - Color
					.red(CarImageAnalyzer.pixelGrid[i][centerY]));
			if (tempDisc < CheckCarEngine.scanMax * 1.618) {
				zoneRight[1] = i;
				break;
			}
		}
		// scan from the top edge toward the center
		zoneTop[1] = -1;
		for (int i = 0; i <= centerY; i++ ) {
			float tempDisc = (Color.red(CarImageAnalyzer.pixelGrid[centerX][centerY]) - Color
					.red(CarImageAnalyzer.pixelGrid[centerX][i]));
			if (tempDisc < CheckCarEngine.scanMax * 1.618) {
				zoneTop[1] = i;
				break;
			}
		}
		// scan from the bottom edge toward the center
		zoneBottom[1] = -1;
		for (int i = gridHeight - 1; i >= centerY; i-- ) {
			float tempDisc = (Color.red(CarImageAnalyzer.pixelGrid[centerX][centerY]) - Color
					.red(CarImageAnalyzer.pixelGrid[centerX][i]));
			if (tempDisc < CheckCarEngine.scanMax * 1.618) {
				zoneBottom[1] = i;
				break;
			}
		}
		// The radius is a quarter of the horizontal plus vertical span: spans of 40 and 30 give
		// (40 + 30) / 4 = 17 with integer division.
		zoneRadius[1] = ((zoneRight[1] - zoneLeft[1]) + (zoneBottom[1] - zoneTop[1])) / 4;
		// show zones
		int r, g, b;
		zonePixelCount[1] = 0;
		r = 0;
		g = 0;
		b = 0;
		for (int y = 0; y < gridHeight; y++ ) {
			for (int x = 0; x < gridWidth; x++ ) {
				if (withinRadius(centerX, centerY, x, y,
						zoneRadius[1])) {
					// draw it
					zone1Pixels[y * gridWidth + x] = colorPixels[y * gridWidth + x];
					zonePixelCount[1]++;
					r = r + Color.red(zone1Pixels[y * gridWidth + x]);
					g = g + Color.green(zone1Pixels[y * gridWidth + x]);
					b = b + Color.blue(zone1Pixels[y * gridWidth + x]);
				} else {
					// white for every cell outside the zone
					zone1Pixels[y * gridWidth + x] = Color.WHITE;
				}
			}
		}
		// no pixels detected in zone
		if (zonePixelCount[1] == 0) {
			// Replacing 0 with 1 keeps the divisions below from failing. The end of this method
			// checks for a count of 1 to choose its action, and a real count of 1 takes the same
			// branch.
			zonePixelCount[1] = 1;
		}
		zoneColor[1] = CheckCarEngine.argb(255, r / zonePixelCount[1],
				g / zonePixelCount[1], b / zonePixelCount[1]);
		// zoneTone is the mean of the three channel means, each truncated first.
		zoneTone[1] = ((r / zonePixelCount[1]) + (g / zonePixelCount[1]) + (b / zonePixelCount[1])) / 3;
		zone1Bitmap = Bitmap.createBitmap(zone1Pixels, gridWidth, gridHeight,
				Bitmap.Config.ARGB_8888);
		zone1Built = true;
		// MAIN ZONE FOUND!!!
		// Find Zone 2 (Stain)
		// scan from the left edge toward zone 1 until a dark enough cell
		zonePixelCount[2] = 0;
		zoneLeft[2] = -1;
		// Scans only cells outside zone 1's found edge and stops at the first cell whose inverted
		// value is above 51 (255 minus it under 204). If zone 1's left edge is -1 or 0, the loop
		// does not run and the edge stays -1.
		for (int i = 0; i < zoneLeft[1]; i++ ) {
			float tempDisc = (255 - Color.red(CarImageAnalyzer.pixelGrid[i][centerY]));
			if (tempDisc < 204.0F) {
				zoneLeft[2] = i;
				break;
			}
		}
		// scan from the right edge toward zone 1
		zoneRight[2] = -1;
		for (int i = gridWidth - 1; i > zoneRight[1]; i-- ) {
			float tempDisc = (255 - Color.red(CarImageAnalyzer.pixelGrid[i][centerY]));
			if (tempDisc < 204.0F) {
				zoneRight[2] = i;
				break;
			}
		}
		// scan from the top edge toward zone 1
		zoneTop[2] = -1;
		for (int i = 0; i < zoneTop[1]; i++ ) {
			float tempDisc = (255 - Color.red(CarImageAnalyzer.pixelGrid[centerX][i]));
			if (tempDisc < 204.0F) {
				zoneTop[2] = i;
				break;
			}
		}
		// scan from the bottom edge toward zone 1
		zoneBottom[2] = -1;
		for (int i = gridHeight - 1; i > zoneBottom[1]; i-- ) {
			float tempDisc = (255 - Color.red(CarImageAnalyzer.pixelGrid[centerX][i]));
			if (tempDisc < 204.0F) {
				zoneBottom[2] = i;
				break;
			}
		}
		// Same radius formula as zone 1; an edge left at -1 enters the spans unchanged.
		zoneRadius[2] = ((zoneRight[2] - zoneLeft[2]) + (zoneBottom[2] - zoneTop[2])) / 4;
		// show zones
		r = 0;
		g = 0;
		b = 0;
		for (int y = 0; y < gridHeight; y++ ) {
			for (int x = 0; x < gridWidth; x++ ) {
				boolean inside = withinRadius(centerX, centerY, x,
						y, zoneRadius[2]);
				boolean insideZone1 = withinRadius(centerX, centerY, x,
						y, zoneRadius[1]);
				// Zone 2 is the ring inside radius 2 but outside radius 1, so it is empty whenever
				// zoneRadius[2] is not larger than zoneRadius[1].
				if (inside & !insideZone1) {
					// draw it
					zone2Pixels[y * gridWidth + x] = colorPixels[y * gridWidth + x];
					zonePixelCount[2]++;
					r = r + Color.red(zone2Pixels[y * gridWidth + x]);
					g = g + Color.green(zone2Pixels[y * gridWidth + x]);
					b = b + Color.blue(zone2Pixels[y * gridWidth + x]);
				} else {
					zone2Pixels[y * gridWidth + x] = Color.WHITE;
				}
			}
		}
		// no pixels detected in zone
		if (zonePixelCount[2] == 0) {
			zonePixelCount[2] = 1;
		}
		zoneColor[2] = CheckCarEngine.argb(255, r / zonePixelCount[2],
				g / zonePixelCount[2], b / zonePixelCount[2]);
		zoneTone[2] = ((r / zonePixelCount[2]) + (g / zonePixelCount[2]) + (b / zonePixelCount[2])) / 3;
		zone2Bitmap = Bitmap.createBitmap(zone2Pixels, gridWidth, gridHeight,
				Bitmap.Config.ARGB_8888);
		zone2Built = true;
		// SECONDARY ZONE FOUND!!!
		// Find Zone 3 (Burning)
		zonePixelCount[3] = 0;
		zoneRadius[3] = gridWidth / 2;
		zoneMatchCount[3] = 0;
		r = 0;
		g = 0;
		b = 0;
		int grayC;
		// The inner disc is zone 2's disc shrunk by a third of the ring width. For example, radii
		// 17 and 26 give step 3, so cells whose truncated distance lies between 24 and gridWidth /
		// 2 are tested.
		int step = (zoneRadius[2] - zoneRadius[1]) / 3;
		for (int y = 0; y < gridHeight; y++ ) {
			for (int x = 0; x < gridWidth; x++ ) {
				boolean inside = withinRadius(centerX, centerY, x,
						y, zoneRadius[3]);
				boolean insideZone2 = withinRadius(centerX, centerY, x,
						y, zoneRadius[2] - step);
				if (inside & !insideZone2) {
					zone3Pixels[y * gridWidth + x] = Color.BLACK;
					// A ring cell is kept as black and counted only when its normalized gray is
					// below 90% of zone 2's tone; other cells revert to white.
					grayC = Color.red(grayPixels[y * gridWidth + x]);
					// darker than 90% of the zone 2 tone
					if (grayC < zoneTone[2] * 0.9) {
						zonePixelCount[3]++;
						zoneMatchCount[3]++;
						r = r + Color.red(colorPixels[y * gridWidth + x]);
						g = g + Color.green(colorPixels[y * gridWidth + x]);
						b = b + Color.blue(colorPixels[y * gridWidth + x]);
					} else {
						zone3Pixels[y * gridWidth + x] = Color.WHITE;
					}
				} else {
					zone3Pixels[y * gridWidth + x] = Color.WHITE;
				}
			}
		}
		// no pixels detected in zone
		if (zonePixelCount[3] <= 0) {
			zonePixelCount[3] = 0;
			zoneColor[3] = -1;
			zoneTone[3] = -1;
			zoneMatchCount[3] = -1;
			zone3Found = false;
		} else {
			// Zone 3 is kept only when matches exceed 0.1% of all cells: with 2852 cells that
			// needs at least 3 matches.
			if ((((float) zoneMatchCount[3] / zonePixelCount[0]) * 100f) > 0.1 & zonePixelCount[3] >= 0) {
				zoneColor[3] = CheckCarEngine.argb(255, r / zonePixelCount[3],
						g / zonePixelCount[3], b / zonePixelCount[3]);
				zoneTone[3] = ((r / zonePixelCount[3]) + (g / zonePixelCount[3]) + (b / zonePixelCount[3])) / 3;
				zone3Found = true;
			} else {
				// don't include it in the UI highlights
				zonePixelCount[3] = 0;
				zoneColor[3] = -1;
				zoneTone[3] = -1;
				zoneMatchCount[3] = -1;
				zone3Found = false;
			}
		}
		zone3Bitmap = Bitmap.createBitmap(zone3Pixels, gridWidth, gridHeight,
				Bitmap.Config.ARGB_8888);
		// Zone 4 is searched only when zone 3 kept its matches and they exceed 0.6% of all cells,
		// which with 2852 cells means 18 or more. A dropped zone 3 has a match count of -1 and
		// fails this test, leaving the zone 4 fields and zone4Found as they were.
		if (zoneMatchCount[3] > 0 & ((float) zoneMatchCount[3] / zonePixelCount[0]) * 100f > 0.6) {
			// Find Zone 4 (Solid)
			zonePixelCount[4] = 0;
			zoneRadius[4] = gridWidth / 2;
			zoneMatchCount[4] = 0;
			r = 0;
			g = 0;
			b = 0;
			int liquidCounter = 0;
			int liquidSum = 0;
			step = (zoneRadius[2] - zoneRadius[1]) / 3;
			for (int y = 0; y < gridHeight; y++ ) {
				for (int x = 0; x < gridWidth; x++ ) {
					boolean inside = withinRadius(centerX, centerY, x,
							y, zoneRadius[4]);
					boolean insideZone2 = withinRadius(centerX, centerY, x,
							y, zoneRadius[2] - step);
					if (inside & !insideZone2) {
						// yellow pixel
						if (classifyColor(colorPixels[y * gridWidth + x]) == 3) {
							zoneMatchCount[4]++;
							zonePixelCount[4]++;
							// draw it
							zone4Pixels[y * gridWidth + x] = Color.YELLOW;
							liquidSum = liquidSum
									+ Color.red(invertedPixels[y * gridWidth + x]);
							r = r + Color.red(colorPixels[y * gridWidth + x]);
							g = g + Color.green(colorPixels[y * gridWidth + x]);
							b = b + Color.blue(colorPixels[y * gridWidth + x]);
						} else {
							// dark brown pixel
							if (classifyColor(colorPixels[y * gridWidth + x]) == 2) {
								liquidCounter++ ;
							}
							zone4Pixels[y * gridWidth + x] = Color.BLACK;
						}
					} else {
						zone4Pixels[y * gridWidth + x] = Color.BLACK;
					}
				}
			}
			// no pixels detected in zone
			if (zonePixelCount[4] == 0) {
				zoneColor[4] = -1;
				zoneTone[4] = -1;
				zoneMatchCount[4] = -1;
				zone4Found = false;
			} else // at least 1 pixel enclosed
			{
				zoneColor[4] = CheckCarEngine.argb(255, r / zonePixelCount[4],
						g / zonePixelCount[4], b / zonePixelCount[4]);
				zoneTone[4] = ((r / zonePixelCount[4]) + (g / zonePixelCount[4]) + (b / zonePixelCount[4])) / 3;
				zone4Bitmap = Bitmap.createBitmap(zone4Pixels, gridWidth, gridHeight,
						Bitmap.Config.ARGB_8888);
				zone4Found = true;
			}
		}
		// Chooses the closing action by whether zone 1 ended with a count of 1, which includes the
		// empty-zone fallback above.
		if (zonePixelCount[1] == 1) {
			CheckCarEngine.runAction(7);
		} else {
			CheckCarEngine.runAction(6);
		}
	}

	/**
	 * Classifies zone 2's average color with classifyTint: a tint of 1 gives side 2 and sets
	 * diesel, while a tint of 2 gives side 1 and sets gas. The same side number is returned and
	 * stored in detectedSide. It calls setText on a view, so it must run on the thread that owns
	 * that view.
	 */
	int decideOrientation() {
		int r = -1;
		int side2 = classifyTint(zoneColor[2]);
		if (side2 == 1) {
			CarImageAnalyzer.detectedSide = 2;
			CheckCarEngine.diesel = true;
			CheckCarEngine.gas = false;
			CheckCarEngine.testTypeText.setText(CheckCarEngine.dieselString);
			CheckCarEngine.runAction(12);
			r = 2;
		} else {
			if (side2 == 2) {
				CarImageAnalyzer.detectedSide = 1;
				CheckCarEngine.diesel = false;
				CheckCarEngine.gas = true;
				CheckCarEngine.testTypeText.setText(CheckCarEngine.gasString);
				CheckCarEngine.runAction(12);
				r = 1;
			} else {
				CarImageAnalyzer.detectedSide = -1;
				CheckCarEngine.diesel = false;
				CheckCarEngine.gas = false;
				CheckCarEngine.runAction(13);
			}
		}
		return r;
	}

	/**
	 * Maps zone tones and zone shares to 0-100 levels stored in CheckCarEngine, zeroes any level
	 * of 5 or less, then combines four of them into oilLevel5. Needs detectZones to have filled
	 * zoneTone and zonePixelCount.
	 */
	void computeScores() {
		if (zoneTone[1] > CheckCarEngine.grimeMax) {
			CheckCarEngine.oilLevel0 = 1;
		} else {
			if (zoneTone[1] <= CheckCarEngine.grimeMin) {
				CheckCarEngine.oilLevel0 = 100f;
			} else {
				// Linear map between grimeMin and grimeMax, where a tone at grimeMin gives 100 and
				// one at grimeMax gives 0. For example, min 50, max 150 and tone 100 give step 1
				// and level 50. A tone above grimeMax gives 1, which the check below turns into 0.
				float step = (CheckCarEngine.grimeMax - CheckCarEngine.grimeMin) / 100f;
				CheckCarEngine.oilLevel0 = 100 - ((zoneTone[1] - CheckCarEngine.grimeMin) / step);
			}
		}
		if (CheckCarEngine.oilLevel0 <= 5) {
			CheckCarEngine.oilLevel0 = 0f;
		}
		if (zoneTone[2] > CheckCarEngine.ringMax) {
			CheckCarEngine.oilLevel3 = 1;
		} else {
			if (zoneTone[2] <= CheckCarEngine.ringMin) {
				CheckCarEngine.oilLevel3 = 100f;
			} else {
				float step = (CheckCarEngine.ringMax - CheckCarEngine.ringMin) / 100f;
				CheckCarEngine.oilLevel3 = 100 - ((zoneTone[2] - CheckCarEngine.ringMin) / step);
			}
		}
		if (CheckCarEngine.oilLevel3 <= 5) {
			CheckCarEngine.oilLevel3 = 0f;
		}
		float factor;
		// Zone 3's share of all cells is scaled by 1000, so a share above 10% saturates at 100 and
		// a share of 3% gives 30.
		factor = ((float) zonePixelCount[3] / zonePixelCount[0]);
		if (factor > 0.1) {
			CheckCarEngine.oilLevel1 = 100f;
		} else {
			CheckCarEngine.oilLevel1 = factor * 1000f;
		}
		if (CheckCarEngine.oilLevel1 <= 5) {
			CheckCarEngine.oilLevel1 = 0f;
		}
		// Zone 4 uses a factor of 2000, saturating above a 5% share; a share of 2% gives 40.
		factor = ((float) zonePixelCount[4] / zonePixelCount[0]);
		if (factor > 0.05) {
			CheckCarEngine.oilLevel2 = 100f;
		} else {
			CheckCarEngine.oilLevel2 = factor * 2000f;
		}
		if (CheckCarEngine.oilLevel2 <= 5) {
			CheckCarEngine.oilLevel2 = 0f;
		}
		// Zone 1's share of zones 1 and 2 together, in thousandths, is scaled against
		// depletionMax. For example, 300 and 700 cells give 300, and with depletionMax 500 the
		// level is 60.
		factor = (((float) zonePixelCount[1] / (zonePixelCount[1] + zonePixelCount[2])) * 1000f);
		if (factor > CheckCarEngine.depletionMax) {
			CheckCarEngine.oilLevel4 = 100;
		} else {
			float step = CheckCarEngine.depletionMax / 100f;
			CheckCarEngine.oilLevel4 = factor / step;
		}
		if (CheckCarEngine.oilLevel4 <= 5) {
			CheckCarEngine.oilLevel4 = 0f;
		}
		// Main score
		float m = (float) (2 * Math.sqrt(CheckCarEngine.oilLevel0)
				+ 2 * Math.sqrt(CheckCarEngine.oilLevel3) + 2 * Math.sqrt(CheckCarEngine.oilLevel1)
				+ 0 * Math.sqrt(CheckCarEngine.oilLevel2) + 2 * Math.sqrt(CheckCarEngine.oilLevel4));
		// Four levels are weighted 2 and oilLevel2 is weighted 0. All four at 100 give m = 80, and
		// m * m = 6400 is capped to 100. Otherwise, m * m / 25 maps onto 0-100; for example, all
		// four at 25 give m = 40 and 1600 / 25 = 64.
		CheckCarEngine.oilLevel5 = m * m;
		if (CheckCarEngine.oilLevel5 > 2500) {
			CheckCarEngine.oilLevel5 = 100f;
		} else {
			CheckCarEngine.oilLevel5 = CheckCarEngine.oilLevel5 / 25;
		}
		if (CheckCarEngine.oilLevel5 <= 5) {
			CheckCarEngine.oilLevel5 = 0f;
		}
		// When oilLevel0 is at least 80 and at least 1.618 times oilLevel3, the other levels
		// become -1 and oilLevel0 and oilLevel5 are forced to 100. computeSubScores recognises
		// exactly this pattern.
		if (CheckCarEngine.oilLevel0 >= CheckCarEngine.oilLevel3 * 1.618
				& CheckCarEngine.oilLevel0 >= 80) {
			CheckCarEngine.oilLevel0 = 100;
			CheckCarEngine.oilLevel5 = 100;
			CheckCarEngine.oilLevel3 = -1;
			CheckCarEngine.oilLevel1 = -1;
			CheckCarEngine.oilLevel2 = -1;
			CheckCarEngine.oilLevel4 = -1;
			specialCase = true;
			CheckCarEngine.runAction(17);
		} else {
			specialCase = false;
			CheckCarEngine.runAction(16);
		}
	}

	/**
	 * Must follow computeScores. Each engine level is a weighted sum of the square roots of the
	 * oil levels, squared, divided by 25 and capped at 100, with results of 5 or less zeroed; only
	 * the weights differ. The special case is read from the level values, not from the specialCase
	 * flag.
	 */
	void computeSubScores() {
		float subm;
		if (CheckCarEngine.oilLevel3 == -1 & CheckCarEngine.oilLevel1 == -1
				& CheckCarEngine.oilLevel2 == -1 & CheckCarEngine.oilLevel4 == -1
				& CheckCarEngine.oilLevel0 == 100 & CheckCarEngine.oilLevel5 == 100) {
			// special case set by computeScores
			CheckCarEngine.engineLevel0 = -1;
			CheckCarEngine.engineLevel1 = -1;
			CheckCarEngine.engineLevel2 = -1;
			CheckCarEngine.engineLevel3 = 100;
			CheckCarEngine.engineLevel4 = -1;
			CheckCarEngine.engineLevel5 = -1;
			CheckCarEngine.engineLevel6 = -1;
			CheckCarEngine.runAction(19);
		} else {
			// For example, oilLevel0 = 64 and oilLevel4 = 16 give 3 * 8 + 4 = 28, and 784 / 25 =
			// 31.36.
			subm = (float) (3 * Math.sqrt(CheckCarEngine.oilLevel0)
					+ 0 * Math.sqrt(CheckCarEngine.oilLevel3)
					+ 0 * Math.sqrt(CheckCarEngine.oilLevel1)
					+ 0 * Math.sqrt(CheckCarEngine.oilLevel2) + 1 * Math.sqrt(CheckCarEngine.oilLevel4));
			CheckCarEngine.engineLevel0 = subm * subm;
			if (CheckCarEngine.engineLevel0 > 2500) {
				CheckCarEngine.engineLevel0 = 100;
			} else {
				CheckCarEngine.engineLevel0 = CheckCarEngine.engineLevel0 / 25;
			}
			if (CheckCarEngine.engineLevel0 <= 5) {
				CheckCarEngine.engineLevel0 = 0;
			}
			subm = (float) (2 * Math.sqrt(CheckCarEngine.oilLevel0)
					+ 1 * Math.sqrt(CheckCarEngine.oilLevel3)
					+ 0 * Math.sqrt(CheckCarEngine.oilLevel1)
					+ 0 * Math.sqrt(CheckCarEngine.oilLevel2) + 2 * Math.sqrt(CheckCarEngine.oilLevel4));
			CheckCarEngine.engineLevel1 = subm * subm;
			if (CheckCarEngine.engineLevel1 > 2500) {
				CheckCarEngine.engineLevel1 = 100;
			} else {
				CheckCarEngine.engineLevel1 = CheckCarEngine.engineLevel1 / 25;
			}
			if (CheckCarEngine.engineLevel1 <= 5) {
				CheckCarEngine.engineLevel1 = 0;
			}
			// oilLevel2 carries a weight of 5 here, so oilLevel2 = 100 alone reaches 50 * 50 =
			// 2500 and scores exactly 100 without hitting the cap.
			subm = (float) (0 * Math.sqrt(CheckCarEngine.oilLevel0)
					+ 1 * Math.sqrt(CheckCarEngine.oilLevel3)
					+ 1 * Math.sqrt(CheckCarEngine.oilLevel1) + 5 * Math.sqrt(CheckCarEngine.oilLevel2) + 0
					* Math.sqrt(CheckCarEngine.oilLevel4));
			CheckCarEngine.engineLevel2 = subm * subm;
			if (CheckCarEngine.engineLevel2 > 2500) {
				CheckCarEngine.engineLevel2 = 100;
			} else {
				CheckCarEngine.engineLevel2 = CheckCarEngine.engineLevel2 / 25;
			}
			if (CheckCarEngine.engineLevel2 <= 5) {
				CheckCarEngine.engineLevel2 = 0;
			}
			subm = (float) (2 * Math.sqrt(CheckCarEngine.oilLevel0)
					+ 2 * Math.sqrt(CheckCarEngine.oilLevel3)
					+ 0 * Math.sqrt(CheckCarEngine.oilLevel1)
					+ 0 * Math.sqrt(CheckCarEngine.oilLevel2) + 2 * Math.sqrt(CheckCarEngine.oilLevel4));
			CheckCarEngine.engineLevel3 = subm * subm;
			if (CheckCarEngine.engineLevel3 > 2500) {
				CheckCarEngine.engineLevel3 = 100;
			} else {
				CheckCarEngine.engineLevel3 = CheckCarEngine.engineLevel3 / 25;
			}
			if (CheckCarEngine.engineLevel3 <= 5) {
				CheckCarEngine.engineLevel3 = 0;
			}
			subm = (float) (2 * Math.sqrt(CheckCarEngine.oilLevel0)
					+ 1 * Math.sqrt(CheckCarEngine.oilLevel3)
					+ 2 * Math.sqrt(CheckCarEngine.oilLevel1)
					+ 0 * Math.sqrt(CheckCarEngine.oilLevel2) + 1 * Math.sqrt(CheckCarEngine.oilLevel4));
			CheckCarEngine.engineLevel4 = subm * subm;
			if (CheckCarEngine.engineLevel4 > 2500) {
				CheckCarEngine.engineLevel4 = 100;
			} else {
				CheckCarEngine.engineLevel4 = CheckCarEngine.engineLevel4 / 25;
			}
			if (CheckCarEngine.engineLevel4 <= 5) {
				CheckCarEngine.engineLevel4 = 0;
			}
			subm = (float) (3 * Math.sqrt(CheckCarEngine.oilLevel0)
					+ 0 * Math.sqrt(CheckCarEngine.oilLevel3)
					+ 1 * Math.sqrt(CheckCarEngine.oilLevel1)
					+ 0 * Math.sqrt(CheckCarEngine.oilLevel2) + 0 * Math.sqrt(CheckCarEngine.oilLevel4));
			CheckCarEngine.engineLevel5 = subm * subm;
			if (CheckCarEngine.engineLevel5 > 2500) {
				CheckCarEngine.engineLevel5 = 100;
			} else {
				CheckCarEngine.engineLevel5 = CheckCarEngine.engineLevel5 / 25;
			}
			if (CheckCarEngine.engineLevel5 <= 5) {
				CheckCarEngine.engineLevel5 = 0;
			}
			subm = (float) (2 * Math.sqrt(CheckCarEngine.oilLevel0)
					+ 3 * Math.sqrt(CheckCarEngine.oilLevel3)
					+ 1 * Math.sqrt(CheckCarEngine.oilLevel1)
					+ 0 * Math.sqrt(CheckCarEngine.oilLevel2) + 0 * Math.sqrt(CheckCarEngine.oilLevel4));
			CheckCarEngine.engineLevel6 = subm * subm;
			if (CheckCarEngine.engineLevel6 > 2500) {
				CheckCarEngine.engineLevel6 = 100;
			} else {
				CheckCarEngine.engineLevel6 = CheckCarEngine.engineLevel6 / 25;
			}
			if (CheckCarEngine.engineLevel6 <= 5) {
				CheckCarEngine.engineLevel6 = 0;
			}
			// Runs only after all seven engine levels are set.
			CheckCarEngine.runAction(18);
		}
	}
}
