/*
 * Abstract AdapterView over a plain Adapter that adds a context constructor and a callback that
 * reports the view and adapter position reached by a switch.
 */
package com.peldarex.yourthreportersassociation.tools;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * The flowing picture view that FlowIndicator follows.
 */
public abstract class ViewFlow extends AdapterView<Adapter> {

	public ViewFlow(android.content.Context context) {
		super(context);
	}

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}
}
