/*
 * Callback for a click that passes the clicked item and its position.
 */
package com.dortavio.construction_AP.listener;

public interface ActionListener {

	public void onClick(Object obj, int position);
}
