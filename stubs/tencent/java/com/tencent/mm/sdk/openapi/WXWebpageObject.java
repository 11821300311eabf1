// Stand-in for the Tencent (WeChat) SDK, which can't be had: only the members ShareActivity uses.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
