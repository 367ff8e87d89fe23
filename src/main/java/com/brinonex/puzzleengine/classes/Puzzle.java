/*
 * Holds one puzzle piece: its bitmap, current grid cell, the cell it was created for (fixedCol,
 * fixedRow), pixel position and rotation. createImage must run before touching or snapping,
 * because it sets size, center and padding and the first pixel position. On a drop, snapToGrid
 * rounds the position to the nearest cell and reports the result to the GameView singleton, which
 * it also asks whether a cell is free.
 */
package com.brinonex.puzzleengine.classes;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.brinonex.puzzleengine.GameView;

import java.util.Random;

public class Puzzle implements Comparable<Puzzle> {

	public Bitmap image;

	public float x;
	public float y;
	private int col;
	private int row;
	public int fixedCol;
	public int fixedRow;
	public int center;
	public int angle; // 0,90,180,270
	/**
	 * Timestamp from setOrder; compareTo sorts pieces by it in ascending order.
	 */
	public long order;
	private int selectorPos;

	public float origX;
	public float origY;

	private int size;
	private int padding;

	public Puzzle(int startCol, int startRow, int rotation, Bitmap image) {
		// Current and fixed cell start out equal.
		createPuzzle(startCol, startRow, startCol, startRow, rotation, image);
	}

	public void createPuzzle(int startCol, int startRow, int fixedCol,
			int fixedRow, int rotation, Bitmap image) {
		col = startCol;
		row = startRow;
		this.fixedCol = fixedCol;
		this.fixedRow = fixedRow;
		angle = rotation;
		this.image = image;
	}

	// Getter & Setters
	public int getColumn() {
		return col;
	}

	public int getRow() {
		return row;
	}

	public void setColumn(int column) {
		col = column;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public void createImage(int tileSize, int padding) {
		this.padding = padding;
		this.size = image.getWidth();
		this.center = size / 2;

		// Cell to pixels, e.g. col 2, tileSize 100, padding 10 gives x = 200 - 10 - 3 = 187.
		x = col * tileSize - padding - 3;
		y = row * tileSize - padding - 3;

		origX = x;
		origY = y;

		if (angle != 0) {

			Matrix matrix = new Matrix();
			matrix.preRotate(angle, center, center);
			image = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
					image.getHeight(), matrix, true);

		}
	}

	public void setSelector(int id) {
		selectorPos = id;
	}

	public int getSelector() {
		return selectorPos;
	}

	public void rotate() {
		// Choose one of angles 0,90,180,270
		Random rand = new Random();
		// The new angle replaces the old one rather than adding to it, and a roll of 0 leaves both
		// the image and angle unchanged.
		int angle = rand.nextInt(4) * 90;

		// Create a matrix for the rotation
		if (angle > 0) {
			this.angle = angle;
			Matrix matrix = new Matrix();
			matrix.preRotate(angle, center, center);
			image = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
					image.getHeight(), matrix, true);
		}
	}

	public boolean isTouched(float posX, float posY) {
		// Hit test against the square of side size, the bitmap width captured in createImage.
		if (posX >= x && posX <= x + size && posY >= y && posY <= y + size) {
			return true;
		}

		return false;
	}

	public boolean isVisible() {
		// A negative column marks a piece that is off the board, as set by resetPosition.
		if (col >= 0) {
			return true;
		}

		return false;
	}

	public void updateAngle() {
		angle += 90;
		if (angle == 360) {
			angle = 0;
		}
	}

	public void setOrder() {
		order = System.currentTimeMillis();
	}

	@Override
	public int compareTo(Puzzle another) {
		if (another.order > order)
			return -1;
		else if (another.order < order)
			return 1;
		else
			return 0;
	}

	public void resetPosition() {
		col = -1;
		row = -1;
		origX = 0;
		x = 0;
		origY = 0;
		y = 0;
		// Tells the game to restore this piece's entry by its selector id.
		GameView.getInstance().restorePuzzle(selectorPos);
	}

	public void snapToGrid(SurfaceParam sparam, boolean rawXY) {

		if (rawXY) {
			// Converts raw screen coordinates into surface coordinates before snapping.
			x = x - sparam.startX - 3;
			y = y - sparam.top - sparam.startY - 3;
		}

		// Rounds to the nearest tile, e.g. x 143, padding 10, tileSize 100: 153/100 = 1.53 rounds
		// to 2, so snapX = 200 and tmpCol = 2.
		int snapX = Math.round((x + padding) / sparam.tileSize) * sparam.tileSize;
		int snapY = Math.round((y + padding) / sparam.tileSize) * sparam.tileSize;

		int tmpCol = snapX / sparam.tileSize;
		int tmpRow = snapY / sparam.tileSize;

		// Any cell outside the grid sends the piece back off the board.
		if (snapX < 0 || tmpCol >= sparam.columns || snapY < 0
				|| tmpRow >= sparam.rows) {

			resetPosition();
			GameView.getInstance().restorePosition();

		} else {

			// Staying in its own cell counts as valid even though that cell is occupied by this
			// piece.
			if ((tmpCol == col && tmpRow == row)
					|| GameView.getInstance().checkIfCellEmpty(tmpCol, tmpRow)) {

				origX = x = snapX - padding - 3;
				origY = y = snapY - padding - 3;

				col = tmpCol;
				row = tmpRow;

				if (rawXY) {
					GameView.getInstance().hidePuzzle(selectorPos);
				}

				GameView.getInstance().newPosition();

			} else {

				GameView.getInstance().wrongPosition();

				if (rawXY) {
					resetPosition();
				} else {
					// Outside a raw drop, a blocked move puts the piece back at its previous cell.
					origX = x = col * sparam.tileSize - padding - 3;
					origY = y = row * sparam.tileSize - padding - 3;
				}

			}

		}
	}

}
