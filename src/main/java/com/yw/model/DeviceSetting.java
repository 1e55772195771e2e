package com.yw.model;

public class DeviceSetting
{
	private int a = 0;//设备表ID
	private String b;//设备名称
	private String c;//设备IMEI号
	private String d;//设备的电话号码
	private String e;//设备的SIM号码
	private String f;//隶属分组组名
	private String g;//设备型号
	private String h;//APP中的备注说明
	private int i;//类型
	private int j;//设备状态
	private String k;//设备图标
	
	private String l;//设备颜色
	
	private String m;//是否SOS报警
	private String n;//是否震动报警
	private String o;//是否离线报警
	private String p;//是否低电量报警
	private String q;//是否断电报警
	private String r;//是否进入围栏报警
	private String s;//是否离开围栏报警
	private String t;//是否过期报警
	
	private String u;//是否开启报警通知
	private String v;//是否开启声音
	private String w;//是否开启震动
	
	private String x;//最后一次地址
	private String y;//拥有者帐号(隶属)
	private String z;//绑定(入库)时间
	
	private int A;//设备上传频率
	private String B;//APN信息
	private int C;//设备回传心跳包的间隔时间
	private int D;//电子围栏半径
	private String E;//围栏中心
	private String F;//围栏名称
	private int G;//上传语音模式
	
	private String H;//设备出厂序列号
	private String I;//固件版本
	
	private String J;//时区
	private String K;//语言
	private String L;//地区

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

	public String getImei()
	{
		return c;
	}

	public void setImei(String c)
	{
		this.c = c;
	}

	public String getPhone()
	{
		return d;
	}

	public void setPhone(String d)
	{
		this.d = d;
	}

	public String getSimNumber()
	{
		return e;
	}

	public void setSimNumber(String e)
	{
		this.e = e;
	}

	public String getGroup()
	{
		return f;
	}

	public void setGroup(String f)
	{
		this.f = f;
	}

	public String getModel()
	{
		return g;
	}

	public void setModel(String g)
	{
		this.g = g;
	}

	public String getRemark()
	{
		return h;
	}

	public void setRemark(String h)
	{
		this.h = h;
	}

	public int getType()
	{
		return i;
	}

	public void setType(int i)
	{
		this.i = i;
	}

	public int getStatus()
	{
		return j;
	}

	public void setStatus(int j)
	{
		this.j = j;
	}

	public String getIcon()
	{
		return k;
	}

	public void setIcon(String k)
	{
		this.k = k;
	}

	public String getColor()
	{
		return l;
	}

	public void setColor(String l)
	{
		this.l = l;
	}

	public String getSosAlarm()
	{
		return m;
	}

	public void setSosAlarm(String m)
	{
		this.m = m;
	}

	public String getVibrateAlarm()
	{
		return n;
	}

	public void setVibrateAlarm(String n)
	{
		this.n = n;
	}

	public String getOfflineAlarm()
	{
		return o;
	}

	public void setOfflineAlarm(String o)
	{
		this.o = o;
	}

	public String getLowPowerAlarm()
	{
		return p;
	}

	public void setLowPowerAlarm(String p)
	{
		this.p = p;
	}

	public String getPowerOffAlarm()
	{
		return q;
	}

	public void setPowerOffAlarm(String q)
	{
		this.q = q;
	}

	public String getEntryFenceAlarm()
	{
		return r;
	}

	public void setEntryFenceAlarm(String r)
	{
		this.r = r;
	}

	public String getExitFenceAlarm()
	{
		return s;
	}

	public void setExitFenceAlarm(String s)
	{
		this.s = s;
	}

	public String getExpireAlarm()
	{
		return t;
	}

	public void setExpireAlarm(String t)
	{
		this.t = t;
	}

	public String getNotificationOn()
	{
		return u;
	}

	public void setNotificationOn(String u)
	{
		this.u = u;
	}

	public String getSoundAlarm()
	{
		return v;
	}

	public void setSoundAlarm(String v)
	{
		this.v = v;
	}

	public String getShakeAlarm()
	{
		return w;
	}

	public void setShakeAlarm(String w)
	{
		this.w = w;
	}

	public String getAddress()
	{
		return x;
	}

	public void setAddress(String x)
	{
		this.x = x;
	}

	public String getOwner()
	{
		return y;
	}

	public void setOwner(String y)
	{
		this.y = y;
	}

	public String getBindTime()
	{
		return z;
	}

	public void setBindTime(String z)
	{
		this.z = z;
	}

	public int getInterval()
	{
		return A;
	}

	public void setInterval(int i)
	{
		this.A = i;
	}

	public String getApn()
	{
		return B;
	}

	public void setApn(String s)
	{
		this.B = s;
	}

	public int getReportInterval()
	{
		return C;
	}

	public void setReportInterval(int i)
	{
		this.C = i;
	}

	public int getFenceRadius()
	{
		return D;
	}

	public void setFenceRadius(int i)
	{
		this.D = i;
	}

	public String getFenceCenter()
	{
		return E;
	}

	public void setFenceCenter(String s)
	{
		this.E = s;
	}

	public String getFenceName()
	{
		return F;
	}

	public void setFenceName(String s)
	{
		this.F = s;
	}

	public int getVoiceMode()
	{
		return G;
	}

	public void setVoiceMode(int i)
	{
		this.G = i;
	}

	public String getSerial()
	{
		return H;
	}

	public void setSerial(String s)
	{
		this.H = s;
	}

	public String getVersion()
	{
		return I;
	}

	public void setVersion(String s)
	{
		this.I = s;
	}
	public String getTimezone()
	{
		return J;
	}

	public void setTimezone(String s)
	{
		this.J = s;
	}

	public String getLanguage()
	{
		return K;
	}

	public void setLanguage(String s)
	{
		this.K = s;
	}

	public String getRegion()
	{
		return L;
	}

	public void setRegion(String s)
	{
		this.L = s;
	}
}
