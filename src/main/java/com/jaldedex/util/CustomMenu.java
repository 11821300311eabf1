/*
 * Builds the app's popup menu from the menu layout: one call inflates the view, makes a full-width
 * PopupWindow that takes focus and closes on outside touches, and wires the caller's touch, key
 * and click listeners onto it and its four menu items.
 */
package com.jaldedex.util;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lansavio.android.R;

public final class CustomMenu {

	/**
	 * Holds the popup from the latest getMenu call; each call builds a new one and replaces it.
	 */
	private static PopupWindow pop = null;

	public static PopupWindow getMenu(Activity c,
			OnClickListener clickListener,
			OnTouchListener touchListener, OnKeyListener keyListener) {
		View view = c.getLayoutInflater().inflate(R.layout.menu, null);
		pop = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pop.setAnimationStyle(R.style.pop_anim_style);
		pop.setBackgroundDrawable(c.getResources().getDrawable(
				R.drawable.menu_bg_normal));
		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		view.setFocusableInTouchMode(true);
		// Touches reach the caller's listener before the popup handles them, and key events go to
		// the content view, which can take focus in touch mode.
		pop.setTouchInterceptor(touchListener);
		view.setOnKeyListener(keyListener);
		
		// One shared click listener serves all four items, so it has to tell them apart by view
		// id.
		view.findViewById(R.id.menu_ver).setOnClickListener(clickListener);
		view.findViewById(R.id.menu_feedback).setOnClickListener(clickListener);
		view.findViewById(R.id.menu_setting).setOnClickListener(clickListener);
		view.findViewById(R.id.menu_gonggao).setOnClickListener(clickListener);

		return pop;
	}

}
