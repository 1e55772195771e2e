// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq): a request handed to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
