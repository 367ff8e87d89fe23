/*
 * Holds a float ratio and column and row counts as public fields set by the constructor.
 */
package com.brinonex.puzzle.seasons.classes;

public class Grid {

	public float ratio;
	public int columns;
	public int rows;
	
	public Grid(float ratio, int columns, int rows) {
		
		this.ratio = ratio;
		this.columns = columns;
		this.rows = rows;
		
	}
	
}
