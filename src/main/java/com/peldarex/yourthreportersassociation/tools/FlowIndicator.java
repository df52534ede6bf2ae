/*
 * Declares an indicator bound to a ViewFlow. It learns of view switches through the inherited
 * ViewSwitchListener and of scroll offsets through onScrolled. setViewFlow links the two, so the
 * indicator can follow the current position while the flow moves.
 */
package com.peldarex.yourthreportersassociation.tools;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Set ViewFlow to indicator, indicator should implements ViewSwitchListener it self
	 * to be notified current view and count when view switched<br>
	 * ensure to implements observer pattern onto ViewFlow in this method
	 * 
	 * @param view
	 */
	public void setViewFlow(ViewFlow view);

	/**
	 * This method will be invoke from ViewFlow to indicate scrolling
	 * events<br>
	 * ensure to implements observer pattern onto ViewFlow in this method
	 * 
	 * @param h the current horizontal position
	 * @param v current vertical position
	 * @param oldh previous horizontal position
	 * @param oldv previous vertical position
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);
}
