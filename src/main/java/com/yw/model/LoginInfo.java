package com.yw.model;

import java.io.Serializable;

//传递对象要实现Serializable接口该接口是一个空的接口不需要写任何代码
public class LoginInfo implements Serializable
{
    //登录名
    public String loginName;
    //登录密码
    public String pwd;
    //登录模式
    public int loginMode;
}
