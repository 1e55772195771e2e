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
	
	public DeviceSetting getDevice()
	{
		return App.getInstance().getDevice(deviceId);
	}
	
	public UserAlarmSetting getUser()
	{
		return App.getInstance().getUser(userId);
	}
}
