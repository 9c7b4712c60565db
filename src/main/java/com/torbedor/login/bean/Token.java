/*
 * Holds a login token as a single public, mutable string field.
 */
package com.torbedor.login.bean;

/**
 * 登录token实体对象
 */
public class Token {
    public String token;
}
