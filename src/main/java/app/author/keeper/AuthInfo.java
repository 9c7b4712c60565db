/*
 * Mutable holder for one platform's login data; key is the platform type that also prefixes its
 * stored preference entries.
 */
package app.author.keeper;

/**
 * 第三方认证用的登录信息，不同平台取值稍有不同。
 */
public class AuthInfo {
    /**
     * 对应SharedPreferences的key值
     */
    public String key;
    /**
     * token信息, 平台不一致，它的含义可能会不同。
     */
    public String accessToken;
    public long expiresIn;
    public String openId;
    /**
     * 在其他平台的id
     */
    public String uid;

    public AuthInfo(String key) {
        this.key = key;
    }
}
