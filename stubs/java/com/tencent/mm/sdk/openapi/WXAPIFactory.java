// Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi), which no package registry serves.
// Only the members the app calls; no network. WXAPIFactory.lastReq records the last request sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	// The last request that an API object accepted (null until one is sent).
	public static SendMessageToWX.Req lastReq;

	/**
	 * The context is unused here; the real SDK uses it to reach WeChat.
	 */
	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			private boolean registered;

			@Override
			public boolean registerApp(String id) {
				registered = appId.equals(id);
				return registered;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				if (!registered) {
					return false;
				}
				lastReq = req;
				return true;
			}
		};
	}
}
