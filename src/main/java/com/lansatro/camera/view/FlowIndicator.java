package com.lansatro.camera.view;

/**
 * Indicator for a {@link ViewFlow}; it is attached with
 * {@link #setViewFlow(ViewFlow)} and follows the flow's scrolling and view switches.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener{
	/**
	 * Binds this indicator to the flow it tracks; the flow then reports scrolling and switches
	 * through onScrolled and onSwitched.
	 */
	public void setViewFlow(ViewFlow view);

	/** 
    * Informs the viewflowindicator, that it is scrolled. 
    */
	public void onScrolled(int h, int v, int oldh, int oldv);

}
