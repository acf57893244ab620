// Stand-in for the Umeng social share SDK (a service, not rebuilt); only the members the app calls.
package com.umeng.socialize.sso;


public class SinaSsoHandler extends UMSsoHandler {
	public SinaSsoHandler() {
		super(5650, null, null);
	}
}
