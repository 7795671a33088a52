/*
 * Holds image limits: a public size cap of 500*1024 = 512000 and private width and height caps of
 * 1024 and 768.
 */
package com.evrerel.chinamobile.message;

public class CompressPicUtil {

	public static final int MAX_IMAGE_SIZE = 500*1024;
	private static final int MAX_IMAGE_WIDTH = 1024;
	private static final int MAX_IMAGE_HEIGHT = 768;
}
