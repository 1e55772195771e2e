package com.yw.model;

public class ItemRecord {
	public int type;//类型
	public String createdTime;//记录日期
	public String key;//记录时间
	public String value;//记录内容
	public String remark;//备注说明
}
