/*
 * One gallery image's storage path and its selection state.
 */
package com.dortavio.construction_AP.utils;

public class CustomGallery {
	public String sdcardPath;
	public boolean isSeleted = false;
}
