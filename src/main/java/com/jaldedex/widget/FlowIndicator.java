/*
 * ViewFlow calls setViewFlow once when it is given the indicator, then onScrolled at every scroll
 * change and onSwitched each time it settles on a page.
 */
package com.jaldedex.widget;

import android.view.View;

/**
 * A view that shows which page of a ViewFlow is in sight.
 */
public interface FlowIndicator {

	void setViewFlow(ViewFlow view);

	/**
	 * The flow has moved: h is its horizontal offset over all its pages, in pixels (page i starts
	 * at i times the flow's width).
	 */
	void onScrolled(int h, int v, int oldh, int oldv);

	/**
	 * The flow has come to rest on the page of the given adapter position.
	 */
	void onSwitched(View view, int position);
}
