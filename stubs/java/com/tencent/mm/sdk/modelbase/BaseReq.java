/* Stand-in for the outside library WeChat Open SDK (not served by any registry): only the members this app calls. */
package com.tencent.mm.sdk.modelbase;

/** A request sent to (or received from) WeChat. */
public class BaseReq {
	public String transaction;
}
