/*
 * Pairs an image resource id with a category tag, held in public fields.
 */
package com.brinonex.puzzle.seasons.classes;

public class Category {
	
	public String tag;
	public int image;
	
	public Category(int image_resource_id, String category) {
	
		image = image_resource_id;
		tag = category;
	
	}
	
	
	
}
