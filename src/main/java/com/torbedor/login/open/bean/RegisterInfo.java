/*
 * The fields default to "" rather than null, so toString prints empty quotes for any field a
 * parser left unset.
 */
package com.torbedor.login.open.bean;

/**
 * The visitor account (i号) that /taiji_user/open/user/getVisitor returns in its body.
 */
public class RegisterInfo {

    public String user_id = "";//游客标识
    public String zyeid = "";
    public String zysid = "";

    @Override
    public String toString() {
        return "RegisterInfo{" +
                "user_id='" + user_id + '\'' +
                ", zyeid='" + zyeid + '\'' +
                ", zysid='" + zysid + '\'' +
                '}';
    }
}
