/*
 * Shared drawing settings for the puzzle surface: grid rows and columns, tile size and offsets
 * that Puzzle.snapToGrid reads, plus three paints for outlines, a rectangle and the grid.
 */
package com.brinonex.puzzleengine.classes;

import android.graphics.Color;
import android.graphics.Paint;

public class SurfaceParam {

	public int width;
	public int height;

	public int rows;
	public int columns;
	public int left;
	public int top;
	public int tileSize;
	public int startX;
	public int startY;
	public int orientation;

	public Paint paint;
	public Paint paintRect;
	public Paint paintGrid;

	/**
	 * Light palette: translucent white 2px outline, solid white 3px rectangle stroke and a fainter
	 * white grid fill.
	 */
	public SurfaceParam() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(2);
		paint.setColor(0x88FFFFFF);
		paint.setStyle(Paint.Style.STROKE);

		paintRect = new Paint();
		paintRect.setColor(Color.WHITE);
		paintRect.setStrokeWidth(3);
		paintRect.setStyle(Paint.Style.STROKE);

		paintGrid = new Paint();
		paintGrid.setAntiAlias(true);
		paintGrid.setColor(0x55FFFFFF);
	}

	/**
	 * Assigns new Paint objects instead of changing the old ones, so code holding the previous
	 * references keeps the light colours.
	 */
	public void setDark() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(1);
		paint.setColor(0x66000000);
		paint.setStyle(Paint.Style.STROKE);

		paintRect = new Paint();
		paintRect.setColor(0x66000000);
		paintRect.setStrokeWidth(2);
		paintRect.setStyle(Paint.Style.STROKE);

		paintGrid = new Paint();
		paintGrid.setAntiAlias(true);
		paintGrid.setColor(0x66FFFFFF);
	}

}
