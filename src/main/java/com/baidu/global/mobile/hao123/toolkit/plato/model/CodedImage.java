/*
 * Holds a decoded image with the location it is served from; it counts as valid only when present
 * and its pixel area exceeds IMAGE_SIZE.
 */
package com.baidu.global.mobile.hao123.toolkit.plato.model;

import java.awt.image.BufferedImage;

public class CodedImage {

	public static final int IMAGE_SIZE = 18000;
	
	//image in memory
	private BufferedImage image;

	private String location;
	
	private boolean isValid;
	
	public CodedImage(BufferedImage image, String location){
		this.location= location;
		this.image = image;
	}
	
	public BufferedImage getImage(){
		return image;
	}
	
	public String getLocation(){
		return this.location;
	}
	
	public boolean isValid(){
		// Strictly greater, so a 100x180 image (18000 pixels) fails.
		return image!=null && image.getHeight() * image.getWidth() > IMAGE_SIZE;
	}
	
}
