/*
 * Holds one point of a device track: the time as text, latitude and longitude as doubles, address
 * parts, and speed and direction as strings. A second block adds the point's data type, vehicle
 * status, stop minutes, cumulative mileage and location type. It is a plain bean with no
 * validation, so whatever the caller sets is what later readers get.
 */
package com.yw.model;

public class TrackPoint
{
	private int locationId;//序号
	/**
	 * Kept exactly as received. Nothing here parses the text or applies a time zone.
	 */
	private String deviceUtcDate;//时间
	private double latitude;//纬度
	private double longitude;//经度
	private String address;//地址
	
	private String district;//区
	private String city;//城市
	private String province;//省级
	private String street;//街道
	
	/**
	 * Speed and direction are strings, so numeric comparison or averaging across points needs
	 * parsing first.
	 */
	private String speed;//速度
	private String direction;//方向
	
	public void setLocationId(int locationId)
	{
		this.locationId = locationId;
	}

	public String getDeviceUtcDate()
	{
		return deviceUtcDate;
	}

	public void setDeviceUtcDate(String deviceUtcDate)
	{
		this.deviceUtcDate = deviceUtcDate;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public String getDistrict()
	{
		return district;
	}

	public void setDistrict(String district)
	{
		this.district = district;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public void setProvince(String province)
	{
		this.province = province;
	}

	public String getStreet()
	{
		return street;
	}

	public void setStreet(String street)
	{
		this.street = street;
	}

	public String getSpeed()
	{
		return speed;
	}

	public void setSpeed(String speed)
	{
		this.speed = speed;
	}

	public String getDirection()
	{
		return direction;
	}

	public void setDirection(String direction)
	{
		this.direction = direction;
	}

	/**
	 * Any text is accepted. Nothing checks it against the listed kinds.
	 */
	private String dataType;//数据类型 Move/Stop/Offline
	private String carNowStatus;//车辆状态
	private String stopTimeMinute;//停留分钟
	/**
	 * A double that, unlike speed, can be used in arithmetic directly. Because it accumulates, the
	 * distance between two points is the difference of their values: for example, 2300.0 minus
	 * 1500.0 gives 800.0.
	 */
	private double mileage;//累计里程(米)
	/**
	 * Stored as text, so a comparison with a number needs parsing.
	 */
	private String locationType;//定位方式 1..5

	public String getDataType()
	{
		return dataType;
	}

	public void setDataType(String s)
	{
		dataType = s;
	}

	public void setCarNowStatus(String s)
	{
		carNowStatus = s;
	}

	public void setStopTimeMinute(String s)
	{
		stopTimeMinute = s;
	}

	public double getMileage()
	{
		return mileage;
	}

	public void setMileage(double d)
	{
		mileage = d;
	}

	public String getLocationType()
	{
		return locationType;
	}

	public void setLocationType(String s)
	{
		locationType = s;
	}
}
