/* Stand-in for the outside library WeChat Open SDK (not served by any registry): only the members this app calls. */
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request. */
public class BaseResp {
	public int errCode;
	public String errStr;

	/** Result codes carried in errCode. */
	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_USER_CANCEL = -2;
		public static final int ERR_AUTH_DENIED = -4;
	}
}
