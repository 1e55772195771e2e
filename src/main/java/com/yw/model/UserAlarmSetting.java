/*
 * Holds one user account node: contact details, the login token, and the same alarm and
 * notification flags as DeviceSetting, all as strings. In LoginMode 2 the alarm settings screen
 * loads one of these by SelectUserID and ticks each box whose flag equals "1". After the server
 * accepts a change, that screen writes the new "1"/"0" values back through UserDao.
 * SelectionRef.getUser returns instances from App. The fields at the bottom track the parent node,
 * the selection state and whether children were fetched.
 */
package com.yw.model;

/**
 * 用户相关信息
 */
public class UserAlarmSetting
{
	/**
	 * Starts at 0, so an unfilled instance reports 0 from getUserId.
	 */
	private int userId = 0;//ID
	private String userName;//用户名称
	private String phone;//用户手机
	private String email;//用户电邮
	private String address;//用户地址
	private String avatar;//用户头像链接
	private String nickname;//用户昵称
	private String token;
	/**
	 * In LoginMode 2 the alarm settings screen calls equals("1") on each of these eight flags, so
	 * each must be non-null when that screen opens. Any value other than "1" shows as unchecked.
	 */
	private String sosAlarm;//SOS报警
	private String vibrateAlarm;//震动报警
	private String offlineAlarm;//离线报警
	private String lowPowerAlarm;//低电量报警
	private String powerOffAlarm;//开机/关机报警
	private String entryFenceAlarm;//进入围栏报警
	private String exitFenceAlarm;//离开围栏报警
	private String expireAlarm;//过期报警
	/**
	 * The alarm settings screen compares this stored value with the new checkbox state after a
	 * successful save. Going from "0" to checked starts the notification service, and going from
	 * "1" to unchecked stops it.
	 */
	private String notificationOn;//报警显示通知
	private String soundAlarm;//报警声音通知
	private String shakeAlarm;//报警振动通知
	private String remark;//备注
	private String createdTime;//创建时间
	private String updatedTime;//更新时间

	/**
	 * Defaults to false until setActive(true) runs.
	 */
	private boolean active;//是否当前
	/**
	 * An int with no range check. Note that DeviceSetting also has a level field, and the two are
	 * independent.
	 */
	private int level;//权限级别
	
	public int getUserId()
	{
		return userId;
	}
	public void setUserId(int userId)
	{
		this.userId = userId;
	}
	public String getUserName()
	{
		return userName;
	}
	public void setUserName(String userName)
	{
		this.userName = userName;
	}
	public String getPhone()
	{
		return phone;
	}
	public void setPhone(String phone)
	{
		this.phone = phone;
	}
	public String getEmail()
	{
		return email;
	}
	public void setEmail(String email)
	{
		this.email = email;
	}
	public String getAddress()
	{
		return address;
	}
	public void setAddress(String address)
	{
		this.address = address;
	}
	public String getAvatar()
	{
		return avatar;
	}
	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}
	public String getNickname()
	{
		return nickname;
	}
	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}
	public String getToken()
	{
		return token;
	}
	public void setToken(String token)
	{
		this.token = token;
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
	public String getRemark()
	{
		return remark;
	}
	public void setRemark(String remark)
	{
		this.remark = remark;
	}
	public String getCreatedTime()
	{
		return createdTime;
	}
	public void setCreatedTime(String createdTime)
	{
		this.createdTime = createdTime;
	}
	public String getUpdatedTime()
	{
		return updatedTime;
	}
	public void setUpdatedTime(String updatedTime)
	{
		this.updatedTime = updatedTime;
	}
	public boolean isActive()
	{
		return active;
	}
	public void setActive(boolean active)
	{
		this.active = active;
	}
	public int getLevel()
	{
		return level;
	}
	public void setLevel(int level)
	{
		this.level = level;
	}

	private String loginName;//登录名
	private String shift;//偏移报警
	/**
	 * Text, unlike the int parentId in SelectionRef, so matching a node to its parent by ID needs
	 * a conversion.
	 */
	private String parentId;//父节点ID
	/**
	 * Exposed through getIsSelected and setIsSelected, matching DeviceSetting's accessor names
	 * rather than this field's name. Tooling that maps properties by accessor name will see it as
	 * isSelected.
	 */
	private String selected;//是否选中 "1"/"0"
	/**
	 * Defaults to false, so a new node reports its children as not yet loaded until
	 * setLoaded(true) runs.
	 */
	private boolean loaded;//子节点是否已加载

	public String getLoginName()
	{
		return loginName;
	}
	public void setLoginName(String s)
	{
		loginName = s;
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
	public String getIsSelected()
	{
		return selected;
	}
	public void setIsSelected(String s)
	{
		selected = s;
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
