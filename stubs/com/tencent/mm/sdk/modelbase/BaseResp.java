// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseResp): the answer WeChat hands back to the app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/** 0 = done; anything else = not done (the stand-in answers -2, cancelled). */
	public int errCode;

	public abstract int getType();
}
