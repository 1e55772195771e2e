/*
 * Holds the logged-in account's profile as a plain bean: identity and contact text, four double
 * amounts, int level and status, the login token and the current role ID. No setter checks its
 * input, so negative amounts or an empty token are stored as given, and an unset id reads 0.
 */
package com.yw.model;

public class UserInfo
{
	private int id = 0;
	private String name;//姓名
	private String phone;//账号
	/**
	 * balance, credit, bonus and discount are binary doubles, so 0.1 + 0.2 sums to
	 * 0.30000000000000004. Round before displaying or comparing amounts.
	 */
	private double balance;//预付费金额
	private double credit;//后付费金额
	private double bonus;//积分
	private double discount;//扣点
	private String email;//邮箱
	private String nickname;//昵称
	private String avatar;//头像
	private String company;//公司名称
	private String address;//地址
	private String remark;//备注
	private int level;//级别
	/**
	 * A raw int with no named constants in this class. Any value the caller passes is kept.
	 */
	private int status;//账号状态
	/**
	 * Stored as a plain string and returned unchanged by getToken.
	 */
	private String token;//登录token
	private int roleId;//当前登录角色ID
	
	public int getId()
	{
		return id;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getPhone()
	{
		return phone;
	}
	
	public void setPhone(String phone)
	{
		this.phone = phone;
	}
	
	public double getBalance()
	{
		return balance;
	}
	
	public void setBalance(double balance)
	{
		this.balance = balance;
	}
	
	public double getCredit()
	{
		return credit;
	}
	
	public void setCredit(double credit)
	{
		this.credit = credit;
	}
	
	public String getEmail()
	{
		return email;
	}

	public double getBonus()
	{
		return bonus;
	}

	public void setBonus(double bonus)
	{
		this.bonus = bonus;
	}

	public double getDiscount()
	{
		return discount;
	}

	public void setDiscount(double discount)
	{
		this.discount = discount;
	}

	/**
	 * Pairs with getEmail above, despite sitting after the discount accessors.
	 */
	public void setEmail(String email)
	{
		this.email = email;
	}
	
	public String getNickname()
	{
		return nickname;
	}
	
	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}
	
	public String getAvatar()
	{
		return avatar;
	}
	
	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}
	
	public String getCompany()
	{
		return company;
	}
	
	public void setCompany(String company)
	{
		this.company = company;
	}
	
	public String getAddress()
	{
		return address;
	}
	
	public void setAddress(String address)
	{
		this.address = address;
	}
	
	public String getRemark()
	{
		return remark;
	}
	
	public void setRemark(String remark)
	{
		this.remark = remark;
	}
	
	public int getLevel()
	{
		return level;
	}
	
	public void setLevel(int level)
	{
		this.level = level;
	}
	
	public int getStatus()
	{
		return status;
	}
	
	public void setStatus(int status)
	{
		this.status = status;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public int getRoleId()
	{
		return roleId;
	}

	public void setRoleId(int roleId)
	{
		this.roleId = roleId;
	}
}
