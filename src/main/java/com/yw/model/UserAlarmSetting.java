package com.yw.model;

/**
 * 用户相关信息
 */
public class UserAlarmSetting
{
	private int a = 0;//ID
	private String b;//用户名称
	private String c;//用户手机
	private String d;//用户电邮
	private String e;//用户地址
	private String f;//用户头像链接
	private String g;//用户昵称
	private String h;
	private String i;//SOS报警
	private String j;//震动报警
	private String k;//离线报警
	private String l;//低电量报警
	private String m;//开机/关机报警
	private String n;//进入围栏报警
	private String o;//离开围栏报警
	private String p;//过期报警
	private String q;//报警显示通知
	private String r;//报警声音通知
	private String s;//报警振动通知
	private String t;//备注
	private String u;//创建时间
	private String v;//更新时间

	private boolean w;//是否当前
	private int x;//权限级别
	
	public int getId()
	{
		return a;
	}
	public void setId(int a)
	{
		this.a = a;
	}
	public String getName()
	{
		return b;
	}
	public void setName(String b)
	{
		this.b = b;
	}
	public String getPhone()
	{
		return c;
	}
	public void setPhone(String c)
	{
		this.c = c;
	}
	public String getEmail()
	{
		return d;
	}
	public void setEmail(String d)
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
	public String getAvatar()
	{
		return f;
	}
	public void setAvatar(String f)
	{
		this.f = f;
	}
	public String getNickname()
	{
		return g;
	}
	public void setNickname(String g)
	{
		this.g = g;
	}
	public String getToken()
	{
		return h;
	}
	public void setToken(String h)
	{
		this.h = h;
	}
	public String getSosAlarm()
	{
		return i;
	}
	public void setSosAlarm(String i)
	{
		this.i = i;
	}
	public String getVibrateAlarm()
	{
		return j;
	}
	public void setVibrateAlarm(String j)
	{
		this.j = j;
	}
	public String getOfflineAlarm()
	{
		return k;
	}
	public void setOfflineAlarm(String k)
	{
		this.k = k;
	}
	public String getLowPowerAlarm()
	{
		return l;
	}
	public void setLowPowerAlarm(String l)
	{
		this.l = l;
	}
	public String getPowerOffAlarm()
	{
		return m;
	}
	public void setPowerOffAlarm(String m)
	{
		this.m = m;
	}
	public String getEntryFenceAlarm()
	{
		return n;
	}
	public void setEntryFenceAlarm(String n)
	{
		this.n = n;
	}
	public String getExitFenceAlarm()
	{
		return o;
	}
	public void setExitFenceAlarm(String o)
	{
		this.o = o;
	}
	public String getExpireAlarm()
	{
		return p;
	}
	public void setExpireAlarm(String p)
	{
		this.p = p;
	}
	public String getNotificationOn()
	{
		return q;
	}
	public void setNotificationOn(String q)
	{
		this.q = q;
	}
	public String getSoundAlarm()
	{
		return r;
	}
	public void setSoundAlarm(String r)
	{
		this.r = r;
	}
	public String getShakeAlarm()
	{
		return s;
	}
	public void setShakeAlarm(String s)
	{
		this.s = s;
	}
	public String getRemark()
	{
		return t;
	}
	public void setRemark(String t)
	{
		this.t = t;
	}
	public String getCreatedTime()
	{
		return u;
	}
	public void setCreatedTime(String u)
	{
		this.u = u;
	}
	public String getUpdatedTime()
	{
		return v;
	}
	public void setUpdatedTime(String v)
	{
		this.v = v;
	}
	public boolean isActive()
	{
		return w;
	}
	public void setActive(boolean w)
	{
		this.w = w;
	}
	public int getLevel()
	{
		return x;
	}
	public void setLevel(int x)
	{
		this.x = x;
	}
}
