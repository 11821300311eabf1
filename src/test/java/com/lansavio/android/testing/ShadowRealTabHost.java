package com.lansavio.android.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost run: Robolectric's own shadow never adds the tab indicators. */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	/** Lets the real TabSpec run beside the real TabHost. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
