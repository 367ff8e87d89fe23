/*
 * Plain holder for a pattern name and integer tile and image paddings on both axes.
 */
package com.brinonex.puzzle.seasons.classes;

public class Pattern {

	public String patternName;
	public int paddingTileX;
	public int paddingTileY;
	public int paddingImageX;
	public int paddingImageY;
	
}
