/*
 * When installed as the shadow of every Activity, it reads the framework's private mParent field
 * by reflection. LocalActivityManager sets that field to the embedding group, and it stays null
 * for a top-level activity.
 */
package com.lansavio.android.testing;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's ShadowActivity answers getParent() from a field of its own that only tests set;
 * this gives the parent that a LocalActivityManager attached (SearchActivity, a tab of
 * MainActivityGroup, reaches the group's search box through it), as Android does.
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected Activity getParent() {
		return ReflectionHelpers.getField(activity, "mParent");
	}
}
