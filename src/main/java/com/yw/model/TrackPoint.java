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
	
	private double j;//速度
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

	public double getSpeed()
	{
		return j;
	}

	public void setSpeed(double j)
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
}
