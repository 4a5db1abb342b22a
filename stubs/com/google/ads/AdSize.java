/*
 * Stand-in for the ad service's banner size (com.google.ads.AdSize): the ad service can't be had
 * here. Only the sizes the app asks for, in density-independent pixels; -1 means the full width.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
