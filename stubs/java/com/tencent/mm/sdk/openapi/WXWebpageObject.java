// Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi), which no package registry serves.
// Only the members the app calls; no network. WXAPIFactory.lastReq records the last request sent.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
