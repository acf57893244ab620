// Stand-in for the Umeng social share SDK (a service, not rebuilt); only the members the app calls.
package com.umeng.socialize.media;

public interface UMediaObject {
}
