/*
 * One puzzle entry: preview and image strings plus whether it is free, all public fields set by
 * the constructor.
 */
package com.brinonex.puzzle.seasons.classes;

public class Puzzle {

	public String preview;
	public String image;
	public boolean isFree;
	
	public Puzzle(String preview, String image, boolean isFree) {
		
		this.preview = preview;
		this.image = image;
		this.isFree = isFree;
		
	}
	
}
