/*
 * Carries one exception record for a device: its row ID, the device's ID and name, a UTC timestamp
 * kept as text, an int type code, the message and a latitude/longitude pair. It implements
 * Serializable without declaring a serialVersionUID, so Java derives one from the class shape, and
 * adding or renaming a field changes it.
 */
package com.yw.model;

import java.io.Serializable;

public class ExceptionMessage implements Serializable
{
	private int ExceptionID;	//例外ID
	private int DeviceID;	//设备ID
	private String DeviceName;	//设备名称
	private String DeviceUTCTime;	//设备时间(UTC)
	private int NotificationType;	//异常类型
	private String Message;	//异常信息
	/**
	 * Latitude and longitude default to 0.0, which is itself a valid coordinate. An unset position
	 * therefore can't be told apart by value from a real point at 0,0.
	 */
	private double Lat ;//纬度
	private double Lng ;//经度

	public int getExceptionID() {
		return ExceptionID;
	}

	public void setExceptionID(int exceptionID) {
		ExceptionID = exceptionID;
	}

	public int getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(int deviceID) {
		DeviceID = deviceID;
	}

	public String getDeviceName() {
		return DeviceName;
	}

	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}

	public String getDeviceUTCTime() {
		return DeviceUTCTime;
	}

	public void setDeviceUTCTime(String deviceUTCTime) {
		DeviceUTCTime = deviceUTCTime;
	}

	public int getNotificationType() {
		return NotificationType;
	}

	public void setNotificationType(int notificationType) {
		NotificationType = notificationType;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public double getLat() {
		return Lat;
	}

	public void setLat(double lat) {
		Lat = lat;
	}

	public double getLng() {
		return Lng;
	}

	public void setLng(double lng) {
		Lng = lng;
	}
}
