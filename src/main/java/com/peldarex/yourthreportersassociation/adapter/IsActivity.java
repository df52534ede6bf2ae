/*
 * Holds one static Activity reference, null until something assigns it.
 */
package com.peldarex.yourthreportersassociation.adapter;

import android.app.Activity;

public class IsActivity {
	public static Activity activity=null; 
}
