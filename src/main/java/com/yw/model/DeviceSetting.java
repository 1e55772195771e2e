/*
 * Holds one tracked device's record as plain mutable fields with getters and setters, with no
 * logic beyond assignment. The alarm and notification flags are kept as text: the alarm settings
 * screen ticks a box only when a flag equals "1", and writes back "1" or "0" after the server
 * accepts a change. SelectionRef hands out instances through App.getInstance().getDevice. Numeric
 * fields read 0 and string fields read null until a setter runs, except filterWarn, which starts
 * as an empty string.
 */
package com.yw.model;

public class DeviceSetting
{
	/**
	 * Starts at 0, the same value Java would give, so an instance whose setter was never called
	 * reports 0 from getDeviceId.
	 */
	private int deviceId = 0;//设备表ID
	private String deviceName;//设备名称
	private String imei;//设备IMEI号
	private String phone;//设备的电话号码
	private String simNumber;//设备的SIM号码
	private String group;//隶属分组组名
	private String modelName;//设备型号
	private String remark;//APP中的备注说明
	/**
	 * Numeric model code kept apart from the display text in modelName. model2 further down is a
	 * second, independent int, and nothing in this class keeps the two in step.
	 */
	private int model;//类型
	private String status;//设备状态
	private int icon;//设备图标
	
	private String color;//设备颜色
	
	/**
	 * This flag and the seven below hold text, not booleans. The alarm settings screen ticks the
	 * matching box only for the exact value "1", so "0", "" or "true" all show as off. That screen
	 * calls equals on each value it reads, so a device loaded there needs all eight set to
	 * non-null text, or it throws NullPointerException.
	 */
	private String sosAlarm;//是否SOS报警
	private String vibrateAlarm;//是否震动报警
	private String offlineAlarm;//是否离线报警
	private String lowPowerAlarm;//是否低电量报警
	private String powerOffAlarm;//是否断电报警
	private String entryFenceAlarm;//是否进入围栏报警
	private String exitFenceAlarm;//是否离开围栏报警
	private String expireAlarm;//是否过期报警
	
	/**
	 * These three lead the hyphen-joined alarmSet string the alarm settings screen sends, ahead of
	 * the per-alarm flags. A change of this one from "0" to checked makes that screen start the
	 * notification service, and a change from "1" to unchecked makes it stop the service.
	 */
	private String notificationOn;//是否开启报警通知
	private String soundAlarm;//是否开启声音
	private String shakeAlarm;//是否开启震动
	
	private String address;//最后一次地址
	private String owner;//拥有者帐号(隶属)
	private String bindTime;//绑定(入库)时间
	
	/**
	 * Plain int with no range check. Zero or a negative value is stored as given, and an unset
	 * instance reads 0.
	 */
	private int interval;//设备上传频率
	private String apn;//APN信息
	/**
	 * Kept separate from interval. Setting one never changes the other.
	 */
	private int reportInterval;//设备回传心跳包的间隔时间
	/**
	 * The radius is an int while the centre is free text in fenceCenter. Nothing here checks that
	 * a centre exists when a radius is set, or parses the centre.
	 */
	private int fenceRadius;//电子围栏半径
	private String fenceCenter;//围栏中心
	private String fenceName;//围栏名称
	private int voiceMode;//上传语音模式
	
	private String serialNumber;//设备出厂序列号
	private String version;//固件版本
	
	private String timezone;//时区
	private String language;//语言
	private String region;//地区

	public int getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(int deviceId)
	{
		this.deviceId = deviceId;
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	public void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
	}

	public String getImei()
	{
		return imei;
	}

	public void setImei(String imei)
	{
		this.imei = imei;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getSimNumber()
	{
		return simNumber;
	}

	public void setSimNumber(String simNumber)
	{
		this.simNumber = simNumber;
	}

	public String getGroup()
	{
		return group;
	}

	public void setGroup(String group)
	{
		this.group = group;
	}

	public String getModelName()
	{
		return modelName;
	}

	public void setModelName(String modelName)
	{
		this.modelName = modelName;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	/** The device model number (Devices.Model); its name is under getModelName. */
	public int getModel()
	{
		return model;
	}

	public void setModel(int model)
	{
		this.model = model;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public int getIcon()
	{
		return icon;
	}

	public void setIcon(int icon)
	{
		this.icon = icon;
	}

	public String getColor()
	{
		return color;
	}

	public void setColor(String color)
	{
		this.color = color;
	}

	public String getSosAlarm()
	{
		return sosAlarm;
	}

	public void setSosAlarm(String sosAlarm)
	{
		this.sosAlarm = sosAlarm;
	}

	public String getVibrateAlarm()
	{
		return vibrateAlarm;
	}

	public void setVibrateAlarm(String vibrateAlarm)
	{
		this.vibrateAlarm = vibrateAlarm;
	}

	public String getOfflineAlarm()
	{
		return offlineAlarm;
	}

	public void setOfflineAlarm(String offlineAlarm)
	{
		this.offlineAlarm = offlineAlarm;
	}

	public String getLowPowerAlarm()
	{
		return lowPowerAlarm;
	}

	public void setLowPowerAlarm(String lowPowerAlarm)
	{
		this.lowPowerAlarm = lowPowerAlarm;
	}

	public String getPowerOffAlarm()
	{
		return powerOffAlarm;
	}

	public void setPowerOffAlarm(String powerOffAlarm)
	{
		this.powerOffAlarm = powerOffAlarm;
	}

	public String getEntryFenceAlarm()
	{
		return entryFenceAlarm;
	}

	public void setEntryFenceAlarm(String entryFenceAlarm)
	{
		this.entryFenceAlarm = entryFenceAlarm;
	}

	public String getExitFenceAlarm()
	{
		return exitFenceAlarm;
	}

	public void setExitFenceAlarm(String exitFenceAlarm)
	{
		this.exitFenceAlarm = exitFenceAlarm;
	}

	public String getExpireAlarm()
	{
		return expireAlarm;
	}

	public void setExpireAlarm(String expireAlarm)
	{
		this.expireAlarm = expireAlarm;
	}

	public String getNotificationOn()
	{
		return notificationOn;
	}

	public void setNotificationOn(String notificationOn)
	{
		this.notificationOn = notificationOn;
	}

	public String getSoundAlarm()
	{
		return soundAlarm;
	}

	public void setSoundAlarm(String soundAlarm)
	{
		this.soundAlarm = soundAlarm;
	}

	public String getShakeAlarm()
	{
		return shakeAlarm;
	}

	public void setShakeAlarm(String shakeAlarm)
	{
		this.shakeAlarm = shakeAlarm;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public String getOwner()
	{
		return owner;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	public String getBindTime()
	{
		return bindTime;
	}

	public void setBindTime(String bindTime)
	{
		this.bindTime = bindTime;
	}

	public int getInterval()
	{
		return interval;
	}

	public void setInterval(int interval)
	{
		this.interval = interval;
	}

	public String getApn()
	{
		return apn;
	}

	public void setApn(String apn)
	{
		this.apn = apn;
	}

	public int getReportInterval()
	{
		return reportInterval;
	}

	public void setReportInterval(int reportInterval)
	{
		this.reportInterval = reportInterval;
	}

	public int getFenceRadius()
	{
		return fenceRadius;
	}

	public void setFenceRadius(int fenceRadius)
	{
		this.fenceRadius = fenceRadius;
	}

	public String getFenceCenter()
	{
		return fenceCenter;
	}

	public void setFenceCenter(String fenceCenter)
	{
		this.fenceCenter = fenceCenter;
	}

	public String getFenceName()
	{
		return fenceName;
	}

	public void setFenceName(String fenceName)
	{
		this.fenceName = fenceName;
	}

	public int getVoiceMode()
	{
		return voiceMode;
	}

	public void setVoiceMode(int voiceMode)
	{
		this.voiceMode = voiceMode;
	}

	public String getSerialNumber()
	{
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}
	public String getTimezone()
	{
		return timezone;
	}

	public void setTimezone(String timezone)
	{
		this.timezone = timezone;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public String getRegion()
	{
		return region;
	}

	public void setRegion(String region)
	{
		this.region = region;
	}

	// Columns of the Devices table that have no field above (DeviceDao maps them 1:1).
	private String carNum;//车牌号
	/**
	 * Like the alarm flags above, the status and yes/no fields in this block are strings, and this
	 * class accepts any text for them.
	 */
	private String carNowStatus;//车辆状态
	private String hireExpireDate;//截止日期
	private int showDW;//单位
	private String cellPhone;//联系人电话
	private String carUserName;//联系人
	private String isShift;//偏移报警
	/**
	 * Text here, whereas SelectionRef keeps its parentId as an int. Comparing the two needs an
	 * explicit conversion, and that conversion fails on non-numeric text.
	 */
	private String parentId;//父节点ID
	private String isSelected;//是否选中
	/**
	 * Defaults to 0 until setLevel runs, so an unset instance looks like a top-level entry to any
	 * code that treats 0 that way.
	 */
	private int level;//层级
	private String sendCommand;//发送指令方式
	private int model2;//设备类型2
	private String isCall;//是否回拨
	private String phoneSOS;//sos号码
	/**
	 * Stored on its own and never derived from phoneSOS. The caller must keep the count and the
	 * number text consistent.
	 */
	private int phoneCount;//号码个数
	private String isLBS;//是否开启LBS定位
	private String isWifi;//是否开启wifi定位
	/**
	 * speed and carStopTime are strings, so any arithmetic or numeric sorting needs parsing first.
	 * A value such as "12.5" compares after "100" as text.
	 */
	private String speed;//汽车速度
	private String carStopTime;//停车时间
	/**
	 * Starts as an empty string rather than null, and the class declares no setter for it.
	 */
	private String filterWarn = "";//报警过滤

	public String getCellPhone()
	{
		return cellPhone;
	}

	/**
	 * The setters in this lower block assign the argument directly, with no trimming or null
	 * check, the same as the setters above.
	 */
	public void setCellPhone(String s)
	{
		cellPhone = s;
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

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int i)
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

	public int getModel2()
	{
		return model2;
	}

	public void setModel2(int i)
	{
		model2 = i;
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

	/**
	 * Never returns null, because the field starts non-null and nothing in this class reassigns
	 * it.
	 */
	public String getFilterWarn()
	{
		return filterWarn;
	}
}
