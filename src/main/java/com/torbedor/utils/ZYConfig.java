/*
 * Environments that decide which host ZYPlatformUtil.getHost returns.
 */
package com.torbedor.utils;

/**
 * Server environment of the login/pay platform.
 */
public enum ZYConfig {
    RELEASE, GRAY, SANDBOX
}
