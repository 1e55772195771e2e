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
	private String j;//设备状态
	private int k;//设备图标
	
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

	public String getModelName()
	{
		return g;
	}

	public void setModelName(String g)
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

	public String getStatus()
	{
		return j;
	}

	public void setStatus(String j)
	{
		this.j = j;
	}

	public int getIcon()
	{
		return k;
	}

	public void setIcon(int k)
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

	// Columns of the Devices table that have no field above (DeviceDao maps them 1:1).
	private String carNum;//车牌号
	private String carNowStatus;//车辆状态
	private String hireExpireDate;//截止日期
	private int showDW;//单位
	private String cellPhone;//联系人电话
	private String carUserName;//联系人
	private String isShift;//偏移报警
	private String parentId;//父节点ID
	private String isSelected;//是否选中
	private int level;//层级
	private String sendCommand;//发送指令方式
	private int model2;//设备类型2
	private String isCall;//是否回拨
	private String phoneSOS;//sos号码
	private int phoneCount;//号码个数
	private String isLBS;//是否开启LBS定位
	private String isWifi;//是否开启wifi定位
	private String speed;//汽车速度
	private String carStopTime;//停车时间
	private String filterWarn = "";//报警过滤

	public int getDeviceId()
	{
		return getId();
	}

	public void setDeviceId(int id)
	{
		setId(id);
	}

	public String getDeviceName()
	{
		return getName();
	}

	public void setDeviceName(String name)
	{
		setName(name);
	}

	public String getSerialNumber()
	{
		return getSerial();
	}

	public void setSerialNumber(String s)
	{
		setSerial(s);
	}

	public String getCellPhone()
	{
		return cellPhone;
	}

	public void setCellPhone(String s)
	{
		cellPhone = s;
	}

	public String getPhoneNumber()
	{
		return getSimNumber();
	}

	public String getSimNum()
	{
		return getSimNumber();
	}

	/** The device model number (Devices.Model); its name is under getModelName. */
	public int getModel()
	{
		return getType();
	}

	public void setModel(int model)
	{
		setType(model);
	}

	public int getModelType()
	{
		return getType();
	}

	public int getDeviceType()
	{
		return getType();
	}

	public int getProductType()
	{
		return getType();
	}

	public int getTypeId()
	{
		return getType();
	}

	public String getIsSOS()
	{
		return getSosAlarm();
	}

	public void setIsSOS(String s)
	{
		setSosAlarm(s);
	}

	public void setIsSos(String s)
	{
		setSosAlarm(s);
	}

	public String getIsVibrate()
	{
		return getVibrateAlarm();
	}

	public void setIsVibrate(String s)
	{
		setVibrateAlarm(s);
	}

	public String getIsOffLine()
	{
		return getOfflineAlarm();
	}

	public void setIsOffLine(String s)
	{
		setOfflineAlarm(s);
	}

	public String getIsLowbat()
	{
		return getLowPowerAlarm();
	}

	public void setIsLowbat(String s)
	{
		setLowPowerAlarm(s);
	}

	public void setIsLowBat(String s)
	{
		setLowPowerAlarm(s);
	}

	public String getIsPowerOff()
	{
		return getPowerOffAlarm();
	}

	public void setIsPowerOff(String s)
	{
		setPowerOffAlarm(s);
	}

	public String getIsEnter()
	{
		return getEntryFenceAlarm();
	}

	public void setIsEnter(String s)
	{
		setEntryFenceAlarm(s);
	}

	public String getIsExit()
	{
		return getExitFenceAlarm();
	}

	public void setIsExit(String s)
	{
		setExitFenceAlarm(s);
	}

	public String getIsExpired()
	{
		return getExpireAlarm();
	}

	public void setIsExpired(String s)
	{
		setExpireAlarm(s);
	}

	public String getIsOpen()
	{
		return getNotificationOn();
	}

	public void setIsOpen(String s)
	{
		setNotificationOn(s);
	}

	public String getNotifyFlag()
	{
		return getNotificationOn();
	}

	public String getIsSound()
	{
		return getSoundAlarm();
	}

	public void setIsSound(String s)
	{
		setSoundAlarm(s);
	}

	public String getNotifySoundFlag()
	{
		return getSoundAlarm();
	}

	public String getIsShake()
	{
		return getShakeAlarm();
	}

	public void setIsShake(String s)
	{
		setShakeAlarm(s);
	}

	public String getNotifyVibrateFlag()
	{
		return getShakeAlarm();
	}

	public String getCarNum()
	{
		return carNum;
	}

	public void setCarNum(String s)
	{
		carNum = s;
	}

	public String getCarNowStatus()
	{
		return carNowStatus;
	}

	public void setCarNowStatus(String s)
	{
		carNowStatus = s;
	}

	public String getCarStatus()
	{
		return carNowStatus;
	}

	public void setCarStatus(String s)
	{
		carNowStatus = s;
	}

	public String getHireExpireDate()
	{
		return hireExpireDate;
	}

	public void setHireExpireDate(String s)
	{
		hireExpireDate = s;
	}

	public int getShowDW()
	{
		return showDW;
	}

	public void setShowDW(int i)
	{
		showDW = i;
	}

	public void setShowDw(int i)
	{
		showDW = i;
	}

	public int getRequestLocationType()
	{
		return showDW;
	}

	public String getPhoneNum()
	{
		return getSimNumber();
	}

	public void setPhoneNum(String s)
	{
		setSimNumber(s);
	}

	public String getCarUserName()
	{
		return carUserName;
	}

	public void setCarUserName(String s)
	{
		carUserName = s;
	}

	public String getIsShift()
	{
		return isShift;
	}

	public void setIsShift(String s)
	{
		isShift = s;
	}

	public String getParentId()
	{
		return parentId;
	}

	public void setParentId(String s)
	{
		parentId = s;
	}

	public String getIsSelected()
	{
		return isSelected;
	}

	public void setIsSelected(String s)
	{
		isSelected = s;
	}

	public void setSelected(String s)
	{
		isSelected = s;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int i)
	{
		level = i;
	}

	public void setListFlag(int i)
	{
		level = i;
	}

	public void setDeviceType(int i)
	{
		level = i;
	}

	public String getSendCommand()
	{
		return sendCommand;
	}

	public void setSendCommand(String s)
	{
		sendCommand = s;
	}

	public String getCommandFlags()
	{
		return sendCommand;
	}

	public int getModel2()
	{
		return model2;
	}

	public void setModel2(int i)
	{
		model2 = i;
	}

	public int getSubModel()
	{
		return model2;
	}

	public String getIsCall()
	{
		return isCall;
	}

	public void setIsCall(String s)
	{
		isCall = s;
	}

	public String getPhoneSOS()
	{
		return phoneSOS;
	}

	public void setPhoneSOS(String s)
	{
		phoneSOS = s;
	}

	public void setPhoneSos(String s)
	{
		phoneSOS = s;
	}

	public String getSosPhone()
	{
		return phoneSOS;
	}

	public void setSosPhone(String s)
	{
		phoneSOS = s;
	}

	public int getPhoneCount()
	{
		return phoneCount;
	}

	public void setPhoneCount(int i)
	{
		phoneCount = i;
	}

	public String getIsLBS()
	{
		return isLBS;
	}

	public void setIsLBS(String s)
	{
		isLBS = s;
	}

	public String getIsLbs()
	{
		return isLBS;
	}

	public void setIsLbs(String s)
	{
		isLBS = s;
	}

	public String getIsWifi()
	{
		return isWifi;
	}

	public void setIsWifi(String s)
	{
		isWifi = s;
	}

	public String getSpeed()
	{
		return speed;
	}

	public void setSpeed(String s)
	{
		speed = s;
	}

	public String getCarStopTime()
	{
		return carStopTime;
	}

	public void setCarStopTime(String s)
	{
		carStopTime = s;
	}

	public String getFilterWarn()
	{
		return filterWarn;
	}
}
