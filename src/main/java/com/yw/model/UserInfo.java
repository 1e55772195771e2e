package com.yw.model;

public class UserInfo
{
	private int a = 0;
	private String b;//姓名
	private String c;//账号
	private double d;//预付费金额
	private double e;//后付费金额
	private double f;//积分
	private double g;//扣点
	private String h;//邮箱
	private String i;//昵称
	private String j;//头像
	private String k;//公司名称
	private String l;//地址
	private String m;//备注
	private int n;//级别
	private int o;//账号状态
	private String p;//登录token
	private int q;//当前登录角色ID
	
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
	
	public double getBalance()
	{
		return d;
	}
	
	public void setBalance(double d)
	{
		this.d = d;
	}
	
	public double getCredit()
	{
		return e;
	}
	
	public void setCredit(double e)
	{
		this.e = e;
	}
	
	public String getEmail()
	{
		return h;
	}

	public double getBonus()
	{
		return f;
	}

	public void setBonus(double f)
	{
		this.f = f;
	}

	public double getDiscount()
	{
		return g;
	}

	public void setDiscount(double g)
	{
		this.g = g;
	}

	public void setEmail(String h)
	{
		this.h = h;
	}
	
	public String getNickname()
	{
		return i;
	}
	
	public void setNickname(String i)
	{
		this.i = i;
	}
	
	public String getAvatar()
	{
		return j;
	}
	
	public void setAvatar(String j)
	{
		this.j = j;
	}
	
	public String getCompany()
	{
		return k;
	}
	
	public void setCompany(String k)
	{
		this.k = k;
	}
	
	public String getAddress()
	{
		return l;
	}
	
	public void setAddress(String l)
	{
		this.l = l;
	}
	
	public String getRemark()
	{
		return m;
	}
	
	public void setRemark(String m)
	{
		this.m = m;
	}
	
	public int getLevel()
	{
		return n;
	}
	
	public void setLevel(int n)
	{
		this.n = n;
	}
	
	public int getStatus()
	{
		return o;
	}
	
	public void setStatus(int o)
	{
		this.o = o;
	}

	public String getToken()
	{
		return p;
	}

	public void setToken(String p)
	{
		this.p = p;
	}

	public int getRoleId()
	{
		return q;
	}

	public void setRoleId(int q)
	{
		this.q = q;
	}
}
