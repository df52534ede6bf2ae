/*
 * A FrameLayout with only the inflation constructor, so it can be declared in XML but adds no
 * behaviour.
 */
package com.peldarex.yourthreportersassociation.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container of the news list page.
 */
public class LayersLayout extends FrameLayout {

	public LayersLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
