/*
 * Reports itself focused at all times, because a TextView marquee runs only while the view is
 * focused; another view may still hold the real focus.
 */
package com.peldarex.yourthreportersassociation.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView that scrolls its text (marquee) without having the focus.
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
