/*
 * Holds the profile returned after login, plus an optional nested token pair, and renders every
 * field except loginType as text for logging.
 */
package com.torbedor.login.open.bean;

public class ZYUserInfo {
    /**
     * TYPE_WECHAT and TYPE_PHONE are the two values the loginType comment lists, but nothing in
     * this class checks loginType against them.
     */
    public static final  String TYPE_WECHAT = "wechat";
    /**
     * wechat：微信登录
     * phone:本机号和验证码登录
     */
    public String loginType;
    public String accessToken;

    /**
     * The text fields start as empty strings, so toString prints '' for them until they are set;
     * accessToken, loginType and token start null.
     */
    public String avatar = ""; //头像
    public String name = "";//用户名
    public String nick = "";//昵称
    public String phone = "";//手机号
    public int sex;//性别

    public int status;//用户状态

    public String user_id = "";//用户标识
    public String zyeid = "";
    public String zysid = "";

    public Token token;



    public static final  String TYPE_PHONE = "phone";

    @Override
    public String toString() {
        return "ZYUserInfo{" +
                "accessToken='" + accessToken + '\'' +
                ", avatar='" + avatar + '\'' +
                ", name='" + name + '\'' +
                ", nick='" + nick + '\'' +
                ", phone='" + phone + '\'' +
                ", sex=" + sex +
                ", status=" + status +
                ", user_id='" + user_id + '\'' +
                ", zyeid='" + zyeid + '\'' +
                ", zysid='" + zysid + '\'' +
                ", token=" + token +
                '}';
    }

    /**
     * Token is an inner class, not a static one, so it can only be created through an enclosing
     * ZYUserInfo instance.
     */
    public class Token{
        public String data = "";
        public String aes_key = "";

        @Override
        public String toString() {
            return "Token{" +
                    "data='" + data + '\'' +
                    ", aes_key='" + aes_key + '\'' +
                    '}';
        }
    }

}
