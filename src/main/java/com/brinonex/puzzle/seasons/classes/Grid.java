package com.brinonex.puzzle.seasons.classes;

public class Grid {

	public float k;
	public int columns;
	public int rows;
	
	public Grid(float scale, int columns, int rows) {
		
		this.k = scale;
		this.columns = columns;
		this.rows = rows;
		
	}
	
}
