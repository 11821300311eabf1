// Stand-in for the Tencent (WeChat) SDK, which can't be had: only the members ShareActivity uses.
// WeChat is not there, so nothing is sent: each request is only kept in sentReqs, and sendReq
// answers false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
	public static final List<BaseReq> sentReqs = Collections.synchronizedList(new ArrayList<BaseReq>());

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				// Here appId is ignored and true comes back without registering anything with
				// WeChat.
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sentReqs.add(req);
				return false;
			}
		};
	}
}
