/*
 * Replaces the framework's one static check with a constant false, so every intent passes through
 * LocalActivityManager as an ordinary activity and the system-context lookup is never reached.
 */
package com.lansavio.android.testing;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * On SDK 35, LocalActivityManager (MainActivityGroup, SpaceActivityGroup) asks this class about
 * every intent and fails on Robolectric's missing system context; no intent of the app is an
 * SDK sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
