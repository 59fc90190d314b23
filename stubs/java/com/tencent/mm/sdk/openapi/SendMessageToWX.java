// Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi), which no package registry serves.
// Only the members the app calls; no network. WXAPIFactory.lastReq records the last request sent.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		// Share to a chat session
		public static final int WXSceneSession = 0;
		// Share to the friends' timeline
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
