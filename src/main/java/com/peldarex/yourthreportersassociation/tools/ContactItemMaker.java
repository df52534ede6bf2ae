/*
 * Declares a callback that builds a list row view from a map of values.
 */
package com.peldarex.yourthreportersassociation.tools;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public interface ContactItemMaker {
	
	View getView(HashMap<String, Object> data, View convertView, ViewGroup parent);
	
}
