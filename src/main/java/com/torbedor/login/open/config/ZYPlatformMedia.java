/*
 * A plain enum with no fields or methods. In declaration order, ordinal() runs from 0 (SMS) to 3
 * (UNKNOWN).
 */
package com.torbedor.login.open.config;

/**
 * The platform a login, cancel or payment went through.
 */
public enum ZYPlatformMedia {
    SMS,
    WECHAT,
    ZHIFUBAO,
    UNKNOWN
}
