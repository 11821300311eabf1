// Stand-in for the Tencent (QQ) SDK, which can't be had: only the members ShareActivity uses.
// QQ is not there, so nothing is shared: the parameters of each share are only kept in shared,
// and the listener hears onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {
	public static final List<Bundle> shared = Collections.synchronizedList(new ArrayList<Bundle>());

	/**
	 * Here appId and context are ignored; the SDK binds its instance to appId.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		shared.add(params);
		listener.onError(new UiError(-1, "QQ is not installed", null));
	}
}
