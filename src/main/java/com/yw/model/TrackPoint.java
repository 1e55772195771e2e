package com.yw.model;

public class TrackPoint
{
	private int a;//序号
	private String b;//时间
	private double c;//纬度
	private double d;//经度
	private String e;//地址
	
	private String f;//区
	private String g;//城市
	private String h;//省级
	private String i;//街道
	
	private String j;//速度
	private String k;//方向
	
	public void setIndex(int a)
	{
		this.a = a;
	}

	public String getTime()
	{
		return b;
	}

	public void setTime(String b)
	{
		this.b = b;
	}

	public double getLatitude()
	{
		return c;
	}

	public void setLatitude(double c)
	{
		this.c = c;
	}

	public double getLongitude()
	{
		return d;
	}

	public void setLongitude(double d)
	{
		this.d = d;
	}

	public String getAddress()
	{
		return e;
	}

	public void setAddress(String e)
	{
		this.e = e;
	}

	public String getDistrict()
	{
		return f;
	}

	public void setDistrict(String f)
	{
		this.f = f;
	}

	public String getCity()
	{
		return g;
	}

	public void setCity(String g)
	{
		this.g = g;
	}

	public void setProvince(String h)
	{
		this.h = h;
	}

	public String getStreet()
	{
		return i;
	}

	public void setStreet(String i)
	{
		this.i = i;
	}

	public String getSpeed()
	{
		return j;
	}

	public void setSpeed(String j)
	{
		this.j = j;
	}

	public String getDirection()
	{
		return k;
	}

	public void setDirection(String k)
	{
		this.k = k;
	}

	private String dataType;//数据类型 Move/Stop/Offline
	private String carNowStatus;//车辆状态
	private String stopTimeMinute;//停留分钟
	private double mileage;//累计里程(米)
	private String locationType;//定位方式 1..5

	public void setLocationId(int id)
	{
		setIndex(id);
	}

	public String getDeviceUtcDate()
	{
		return getTime();
	}

	public void setDeviceUtcDate(String s)
	{
		setTime(s);
	}

	public void setCourse(String s)
	{
		setDirection(s);
	}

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
