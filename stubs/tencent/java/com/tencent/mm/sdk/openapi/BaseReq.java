// Stand-in for the Tencent (WeChat) SDK, which can't be had: only the members ShareActivity uses.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
