/*
 * Single no-argument callback named for a back press.
 */
package com.dortavio.construction_AP.listener;

public interface BackPressedListener {
	public void onBackPressed();
}
