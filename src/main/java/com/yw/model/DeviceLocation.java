/*
 * Plain holder for a device's last reported position and state, filled field by field through
 * setters and read back through getters. No method checks or converts any value.
 */
package com.yw.model;

/**
 * 设备最后上报的位置 (one row of the Locations table, filled from GetLocation/GetLocationList)
 */
public class DeviceLocation
{
	private int deviceId;//设备ID
	private String deviceName;//设备名称
	private String deviceUtcDate;//设备UTC时间
	private String serverUtcDate;//服务器UTC时间
	/**
	 * Fence places the device marker from this pair, not from oLat and oLng.
	 */
	private double latitude;//纠偏纬度
	private double longitude;//纠偏经度
	private double oLat;//原纬度
	private double oLng;//原经度
	/**
	 * Course, speed, both status fields and the stop time are kept as the text received, and
	 * nothing here parses them.
	 */
	private String course;//汽车方向
	private String speed;//汽车速度
	private String carNowStatus;//汽车状态
	private String status;//车辆状态
	private String carStopTime;//停车时间(分钟)
	/**
	 * Fence picks the marker image from this value. 101 to 106 each have their own drawable, and
	 * any other value gets the default one.
	 */
	private int icon;//图标ID
	private int battery;//电量
	private int batteryLevel;//电量等级
	/**
	 * Filled only in memory. A value set here does not come back from the table.
	 */
	private String address;//地址 (not stored)

	public int getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(int i)
	{
		deviceId = i;
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	public void setDeviceName(String s)
	{
		deviceName = s;
	}

	public String getDeviceUtcDate()
	{
		return deviceUtcDate;
	}

	public void setDeviceUtcDate(String s)
	{
		deviceUtcDate = s;
	}

	public String getServerUtcDate()
	{
		return serverUtcDate;
	}

	public void setServerUtcDate(String s)
	{
		serverUtcDate = s;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public void setLatitude(double d)
	{
		latitude = d;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public void setLongitude(double d)
	{
		longitude = d;
	}

	public double getOLat()
	{
		return oLat;
	}

	public void setOLat(double d)
	{
		oLat = d;
	}

	public double getOLng()
	{
		return oLng;
	}

	public void setOLng(double d)
	{
		oLng = d;
	}

	public String getCourse()
	{
		return course;
	}

	public void setCourse(String s)
	{
		course = s;
	}

	public String getSpeed()
	{
		return speed;
	}

	public void setSpeed(String s)
	{
		speed = s;
	}

	public String getCarNowStatus()
	{
		return carNowStatus;
	}

	public void setCarNowStatus(String s)
	{
		carNowStatus = s;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String s)
	{
		status = s;
	}

	public String getCarStopTime()
	{
		return carStopTime;
	}

	public void setCarStopTime(String s)
	{
		carStopTime = s;
	}

	public int getIcon()
	{
		return icon;
	}

	public void setIcon(int i)
	{
		icon = i;
	}

	public int getBattery()
	{
		return battery;
	}

	public void setBattery(int i)
	{
		battery = i;
	}

	public int getBatteryLevel()
	{
		return batteryLevel;
	}

	public void setBatteryLevel(int i)
	{
		batteryLevel = i;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String s)
	{
		address = s;
	}
}
