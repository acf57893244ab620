// Stand-in for the Umeng social share SDK (a service, not rebuilt); only the members the app calls.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, TENCENT
}
