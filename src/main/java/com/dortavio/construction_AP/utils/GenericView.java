/*
 * Static helpers that find a view by id in a View, Activity or Dialog, cast it to the type the
 * caller expects, and read a string resource.
 */
package com.dortavio.construction_AP.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class GenericView {
	public static <T extends View> T findViewById(View v, int id) {
		return (T) v.findViewById(id);
	}
	
	public static <T extends View> T findViewById(Activity v, int id) {
		return (T) v.findViewById(id);
	}
	
	public static <T extends View> T findViewById(Dialog v, int id) {
		return (T) v.findViewById(id);
	}
	public static final String getString(Context c,int id){
		
		return c.getResources().getString(id);
	}

}
