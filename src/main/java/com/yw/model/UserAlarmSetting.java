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

	private String loginName;//登录名
	private String shift;//偏移报警
	private String parentId;//父节点ID
	private String selected;//是否选中 "1"/"0"
	private boolean loaded;//子节点是否已加载

	public int getUserId()
	{
		return getId();
	}
	public void setUserId(int id)
	{
		setId(id);
	}
	public String getUserName()
	{
		return getName();
	}
	public void setUserName(String s)
	{
		setName(s);
	}
	public String getLoginName()
	{
		return loginName;
	}
	public void setLoginName(String s)
	{
		loginName = s;
	}
	public String getHeadImg()
	{
		return getAvatar();
	}
	public void setHeadImg(String s)
	{
		setAvatar(s);
	}
	public String getFirstName()
	{
		return getNickname();
	}
	public void setFirstName(String s)
	{
		setNickname(s);
	}
	public String getCellPhone()
	{
		return getPhone();
	}
	public void setCellPhone(String s)
	{
		setPhone(s);
	}
	public String getPrimaryEmail()
	{
		return getEmail();
	}
	public void setPrimaryEmail(String s)
	{
		setEmail(s);
	}
	public void setAddress1(String s)
	{
		setAddress(s);
	}

	public void setIsSOS(String s)
	{
		setSosAlarm(s);
	}
	public void setIsSos(String s)
	{
		setSosAlarm(s);
	}
	public void setSos(String s)
	{
		setSosAlarm(s);
	}
	public String getVibrate()
	{
		return getVibrateAlarm();
	}
	public void setVibrate(String s)
	{
		setVibrateAlarm(s);
	}
	public void setIsVibrate(String s)
	{
		setVibrateAlarm(s);
	}
	public String getOffLine()
	{
		return getOfflineAlarm();
	}
	public void setOffLine(String s)
	{
		setOfflineAlarm(s);
	}
	public void setIsOffLine(String s)
	{
		setOfflineAlarm(s);
	}
	public String getLowbat()
	{
		return getLowPowerAlarm();
	}
	public void setLowbat(String s)
	{
		setLowPowerAlarm(s);
	}
	public void setLowBat(String s)
	{
		setLowPowerAlarm(s);
	}
	public void setIsLowbat(String s)
	{
		setLowPowerAlarm(s);
	}
	public void setIsLowBat(String s)
	{
		setLowPowerAlarm(s);
	}
	public String getPowerOff()
	{
		return getPowerOffAlarm();
	}
	public void setPowerOff(String s)
	{
		setPowerOffAlarm(s);
	}
	public void setIsPowerOff(String s)
	{
		setPowerOffAlarm(s);
	}
	public String getEnter()
	{
		return getEntryFenceAlarm();
	}
	public void setEnter(String s)
	{
		setEntryFenceAlarm(s);
	}
	public void setIsEnter(String s)
	{
		setEntryFenceAlarm(s);
	}
	public String getExit()
	{
		return getExitFenceAlarm();
	}
	public void setExit(String s)
	{
		setExitFenceAlarm(s);
	}
	public void setIsExit(String s)
	{
		setExitFenceAlarm(s);
	}
	public String getExpired()
	{
		return getExpireAlarm();
	}
	public void setExpired(String s)
	{
		setExpireAlarm(s);
	}
	public void setIsExpired(String s)
	{
		setExpireAlarm(s);
	}
	public void setIsOpen(String s)
	{
		setNotificationOn(s);
	}
	public void setOpen(String s)
	{
		setNotificationOn(s);
	}
	public void setIsSound(String s)
	{
		setSoundAlarm(s);
	}
	public void setSound(String s)
	{
		setSoundAlarm(s);
	}
	public void setIsShake(String s)
	{
		setShakeAlarm(s);
	}
	public void setShake(String s)
	{
		setShakeAlarm(s);
	}
	public String getShift()
	{
		return shift;
	}
	public void setShift(String s)
	{
		shift = s;
	}

	public String getParentId()
	{
		return parentId;
	}
	public void setParentId(String s)
	{
		parentId = s;
	}
	public String getSelected()
	{
		return selected;
	}
	public void setSelected(String s)
	{
		selected = s;
	}
	public String getIsSelected()
	{
		return selected;
	}
	public void setIsSelected(String s)
	{
		selected = s;
	}
	/** Marks the current user in memory only (not the IsSelected column). */
	public void setSelected(boolean b)
	{
		setActive(b);
	}
	public void setListFlag(int i)
	{
		setLevel(i);
	}
	public void setUserType(int i)
	{
		setLevel(i);
	}
	public boolean isLoaded()
	{
		return loaded;
	}
	public void setLoaded(boolean b)
	{
		loaded = b;
	}
}
