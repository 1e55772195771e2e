/*
 * Public-field record for one device log entry, with no accessors and no validation.
 */
package com.yw.model;

public class ItemRecord {
	public int sendMode;//类型
	public String sendTime;//记录日期
	public String commandKey;//指令
	public String content;//记录内容
	public String remark;//备注说明
	public int deviceId;//设备ID
}
