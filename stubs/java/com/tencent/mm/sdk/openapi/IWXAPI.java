// Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi), which no package registry serves.
// Only the members the app calls; no network. WXAPIFactory.lastReq records the last request sent.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	// Registers the app id with WeChat; sendReq succeeds only after it.
	boolean registerApp(String appId);

	// Hands a request to WeChat; true when the app id was registered.
	boolean sendReq(SendMessageToWX.Req req);
}
