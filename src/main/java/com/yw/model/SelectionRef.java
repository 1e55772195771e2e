/*
 * Tree row reference whose id is resolved through App. getDevice and getUser look up the same id,
 * so only the call that matches type yields a meaningful object.
 */
package com.yw.model;

import com.yw.utils.App;

public class SelectionRef
{
	public int deviceId;
	public int userId;//UserID
	public int index;
	public int position;
	public boolean selected;
	public int type=0;
	public int id;//UserID (type 0) or DeviceID (type 1)
	public int level;//depth in the tree
	public int parentId;//parent user's UserID
	
	public DeviceSetting getDevice()
	{
		return App.getInstance().getDevice(id);
	}
	
	public UserAlarmSetting getUser()
	{
		return App.getInstance().getContact(id);
	}
}
