/*
 * Stand-in login server endpoints (area "account", test code): https://www.login.example (and the
 * gray/sandbox hosts) /taiji_user/open/... Every call is a signed form POST (X-SIG-* headers, see
 * ZYUrlParamUtil.getSignHeader); answers are {"code":0,"msg":"…","body":{…}}.
 *  - user/getVisitor: a new visitor account (i号): {user_id, zyeid, zysid};
 *  - sms/sendSms (phone, flag 1 = login, 6 = cancel): issues a 6-digit code valid 5 minutes to that
 *    phone; at most 5 codes per phone in 10 minutes ("操作过于频繁"); flag 6 only for a phone that
 *    has an account;
 *  - login/loginByPhone (phone, p_code, visitor_id): checks and uses up the login code; the phone's
 *    account, else the visitor's account bound to the phone, else a new one; a new session (zysid) and
 *    token; body: the user ({user_id, phone, nick, zyeid, zysid, token:{data, aes_key}, ...});
 *  - login/loginByOAuthWithCode (platform=weixin, code): checks and uses up a WeChat code (see the
 *    test side below); the account of that WeChat user, else the visitor's, else a new one;
 *  - user/checkDelUser (user_id, zysid, phone, p_code) and user/checkThirdDelUser (user_id, zysid,
 *    platform, code): the session must be the account's, and the SMS code (flag 6) of its phone or
 *    a WeChat code of its WeChat user must check; body {"token": a one-time delete token};
 *  - user/delUser (user_id, zysid, token): the token must be one issued for that account; the account
 *    is deleted.
 * Test side (plain http://127.0.0.1:<port>, any host), playing the parts outside the app:
 *  - GET /__stub/login/sms?phone=P: the last SMS the phone received: {"phone","flag","code"} (404 if none);
 *  - GET /__stub/login/wechat/code?openid=O: WeChat's server issues a one-time sign-in code for its
 *    user O (as WeChat does when the user approves): {"code"};
 *  - GET /__stub/login/account?user_id=U: the account as the server keeps it (404 if none).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

final class LoginEndpoints {

    static final String[] HOSTS = {"www.login.example", "gray.login.example", "sandbox.login.example"};
    static final String PREFIX = "/taiji_user/open/";
    static final long CODE_TTL = 5 * 60_000L;
    static final long SMS_WINDOW = 10 * 60_000L;
    static final int SMS_PER_WINDOW = 5;
    static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    static final class Account {
        String userId;
        String phone = "";
        String openId = "";
        String nick = "";
        String zyeid;
        String zysid;
        String token = "";
        String aesKey = "";
    }

    static final class Code {
        final String value;
        final long issuedAt = System.currentTimeMillis();
        final String owner;   // phone + flag for SMS codes, the WeChat user for WeChat codes

        Code(String value, String owner) {
            this.value = value;
            this.owner = owner;
        }

        boolean expired() {
            return System.currentTimeMillis() - issuedAt > CODE_TTL;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicLong NEXT_USER = new AtomicLong(100_000_000L + RANDOM.nextInt(800_000_000));
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    /** phone + "#" + flag -> the code last sent */
    private static final Map<String, Code> SMS_CODES = new ConcurrentHashMap<>();
    /** phone -> the last SMS text, for the test side */
    private static final Map<String, JsonObject> INBOX = new ConcurrentHashMap<>();
    private static final Map<String, List<Long>> SMS_SENT = new ConcurrentHashMap<>();
    /** WeChat code -> the WeChat user it was issued for */
    private static final Map<String, Code> WECHAT_CODES = new ConcurrentHashMap<>();
    /** delete token -> the account it was issued for */
    private static final Map<String, Code> DELETE_TOKENS = new ConcurrentHashMap<>();

    private LoginEndpoints() {
    }

    static void register(StubServer s) {
        for (String host : HOSTS) {
            s.on(host, PREFIX + "user/getVisitor", (req, resp) -> handle(req, resp, LoginEndpoints::getVisitor));
            s.on(host, PREFIX + "sms/sendSms", (req, resp) -> handle(req, resp, LoginEndpoints::sendSms));
            s.on(host, PREFIX + "login/loginByPhone", (req, resp) -> handle(req, resp, LoginEndpoints::loginByPhone));
            s.on(host, PREFIX + "login/loginByOAuthWithCode", (req, resp) -> handle(req, resp, LoginEndpoints::loginByOAuth));
            s.on(host, PREFIX + "user/checkDelUser", (req, resp) -> handle(req, resp, LoginEndpoints::checkDelUser));
            s.on(host, PREFIX + "user/checkThirdDelUser", (req, resp) -> handle(req, resp, LoginEndpoints::checkThirdDelUser));
            s.on(host, PREFIX + "user/delUser", (req, resp) -> handle(req, resp, LoginEndpoints::delUser));
        }
        s.on(null, "/__stub/login/sms", LoginEndpoints::inbox);
        s.on(null, "/__stub/login/wechat/code", LoginEndpoints::issueWeChatCode);
        s.on(null, "/__stub/login/account", LoginEndpoints::account);
    }

    // ------------------------------------------------------------------ envelope

    /** A refusal: the code and message the app shows. */
    static final class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Call {
        JsonObject answer(Map<String, String> p) throws Refused;
    }

    private static void handle(StubServer.Request req, StubServer.Response resp, Call call) {
        JsonObject out = new JsonObject();
        try {
            if (!"POST".equals(req.method)) {
                throw new Refused(405, "请求方式错误");
            }
            Map<String, String> p = req.form();
            checkSign(req, p);
            JsonObject body = call.answer(p);
            out.addProperty("code", 0);
            out.addProperty("msg", "success");
            if (body != null) {
                out.add("body", body);
            }
        } catch (Refused r) {
            out.addProperty("code", r.code);
            out.addProperty("msg", r.getMessage());
        }
        resp.json(out.toString());
    }

    /** The X-SIG-* headers of ZYUrlParamUtil.getSignHeader over the path and the form fields. */
    private static void checkSign(StubServer.Request req, Map<String, String> p) throws Refused {
        String error = SignCheck.verifyHeaders(req, p, null);
        if (error != null) {
            throw new Refused(401, "签名错误: " + error);
        }
    }

    private static String required(Map<String, String> p, String name) throws Refused {
        String v = p.get(name);
        if (v == null || v.isEmpty()) {
            throw new Refused(1000, "缺少参数" + name);
        }
        return v;
    }

    // ------------------------------------------------------------------ endpoints

    private static JsonObject getVisitor(Map<String, String> p) {
        Account a = new Account();
        a.userId = String.valueOf(NEXT_USER.getAndIncrement());
        a.zyeid = random(16);
        a.zysid = random(32);
        ACCOUNTS.put(a.userId, a);
        JsonObject body = new JsonObject();
        body.addProperty("user_id", a.userId);
        body.addProperty("zyeid", a.zyeid);
        body.addProperty("zysid", a.zysid);
        return body;
    }

    private static JsonObject sendSms(Map<String, String> p) throws Refused {
        String phone = required(p, "phone");
        String flag = required(p, "flag");
        if (!MOBILE.matcher(phone).matches()) {
            throw new Refused(1001, "手机号格式错误");
        }
        if (!"1".equals(flag) && !"6".equals(flag)) {
            throw new Refused(1000, "参数错误flag");
        }
        if ("6".equals(flag) && accountByPhone(phone) == null) {
            throw new Refused(1006, "该手机号未注册");
        }
        long now = System.currentTimeMillis();
        List<Long> sent = SMS_SENT.computeIfAbsent(phone, k -> new ArrayList<>());
        synchronized (sent) {
            sent.removeIf(t -> now - t > SMS_WINDOW);
            if (sent.size() >= SMS_PER_WINDOW) {
                throw new Refused(1003, "操作过于频繁，请稍后再试");
            }
            sent.add(now);
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        SMS_CODES.put(phone + "#" + flag, new Code(code, phone + "#" + flag));
        JsonObject sms = new JsonObject();
        sms.addProperty("phone", phone);
        sms.addProperty("flag", Integer.parseInt(flag));
        sms.addProperty("code", code);
        INBOX.put(phone, sms);
        return null;
    }

    private static JsonObject loginByPhone(Map<String, String> p) throws Refused {
        String phone = required(p, "phone");
        useSmsCode(phone, "1", required(p, "p_code"));
        Account a = accountByPhone(phone);
        if (a == null) {
            a = unboundVisitor(p.get("visitor_id"));
            a.phone = phone;
            a.nick = "用户" + phone.substring(7);
        }
        return startSession(a, "phone");
    }

    private static JsonObject loginByOAuth(Map<String, String> p) throws Refused {
        if (!"weixin".equals(p.get("platform"))) {
            throw new Refused(1000, "不支持的登录平台");
        }
        String openId = useWeChatCode(required(p, "code"));
        Account a = null;
        for (Account one : ACCOUNTS.values()) {
            if (openId.equals(one.openId)) {
                a = one;
            }
        }
        if (a == null) {
            a = unboundVisitor(p.get("visitor_id"));
            a.openId = openId;
            a.nick = "微信用户" + openId.substring(Math.max(0, openId.length() - 4));
        }
        return startSession(a, "weixin");
    }

    private static JsonObject checkDelUser(Map<String, String> p) throws Refused {
        Account a = session(p);
        String phone = required(p, "phone");
        if (!phone.equals(a.phone)) {
            throw new Refused(1007, "手机号与当前账号不符");
        }
        useSmsCode(phone, "6", required(p, "p_code"));
        return deleteToken(a);
    }

    private static JsonObject checkThirdDelUser(Map<String, String> p) throws Refused {
        Account a = session(p);
        if (!"weixin".equals(p.get("platform"))) {
            throw new Refused(1000, "不支持的登录平台");
        }
        String openId = useWeChatCode(required(p, "code"));
        if (a.openId.isEmpty() || !openId.equals(a.openId)) {
            throw new Refused(1007, "微信账号与当前账号不符");
        }
        return deleteToken(a);
    }

    private static JsonObject delUser(Map<String, String> p) throws Refused {
        Account a = session(p);
        Code token = DELETE_TOKENS.get(required(p, "token"));
        if (token == null || token.expired() || !token.owner.equals(a.userId)) {
            throw new Refused(1008, "注销凭证无效");
        }
        DELETE_TOKENS.remove(token.value);
        ACCOUNTS.remove(a.userId);
        return null;
    }

    // ------------------------------------------------------------------ rules

    private static Account accountByPhone(String phone) {
        for (Account a : ACCOUNTS.values()) {
            if (phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    /** The visitor account named, if it is bound to no phone and no WeChat user; else a new account. */
    private static Account unboundVisitor(String visitorId) {
        Account a = visitorId == null ? null : ACCOUNTS.get(visitorId);
        if (a == null || !a.phone.isEmpty() || !a.openId.isEmpty()) {
            a = new Account();
            a.userId = String.valueOf(NEXT_USER.getAndIncrement());
            a.zyeid = random(16);
            ACCOUNTS.put(a.userId, a);
        }
        return a;
    }

    private static JsonObject startSession(Account a, String loginType) {
        a.zysid = random(32);
        a.token = random(40);
        a.aesKey = random(16);
        JsonObject body = user(a);
        body.addProperty("loginType", loginType);
        return body;
    }

    private static JsonObject user(Account a) {
        JsonObject body = new JsonObject();
        body.addProperty("user_id", a.userId);
        body.addProperty("phone", a.phone);
        body.addProperty("name", a.userId);
        body.addProperty("nick", a.nick);
        body.addProperty("avatar", "");
        body.addProperty("sex", 0);
        body.addProperty("status", 1);
        body.addProperty("zyeid", a.zyeid);
        body.addProperty("zysid", a.zysid);
        JsonObject token = new JsonObject();
        token.addProperty("data", a.token);
        token.addProperty("aes_key", a.aesKey);
        body.add("token", token);
        return body;
    }

    /** The account named by user_id whose session zysid is. */
    private static Account session(Map<String, String> p) throws Refused {
        Account a = ACCOUNTS.get(required(p, "user_id"));
        if (a == null || a.token.isEmpty() || !required(p, "zysid").equals(a.zysid)) {
            throw new Refused(1005, "登录已失效，请重新登录");
        }
        return a;
    }

    private static void useSmsCode(String phone, String flag, String given) throws Refused {
        Code code = SMS_CODES.get(phone + "#" + flag);
        if (code == null || code.expired()) {
            throw new Refused(1002, "验证码已失效，请重新获取");
        }
        if (!code.value.equals(given)) {
            throw new Refused(1002, "验证码错误");
        }
        SMS_CODES.remove(phone + "#" + flag);
    }

    private static String useWeChatCode(String given) throws Refused {
        Code code = WECHAT_CODES.remove(given);
        if (code == null || code.expired()) {
            throw new Refused(1004, "微信授权无效，请重新授权");
        }
        return code.owner;
    }

    private static JsonObject deleteToken(Account a) {
        String token = random(32);
        DELETE_TOKENS.put(token, new Code(token, a.userId));
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        return body;
    }

    // ------------------------------------------------------------------ test side

    private static void inbox(StubServer.Request req, StubServer.Response resp) {
        JsonObject sms = INBOX.get(String.valueOf(req.param("phone")));
        if (sms == null) {
            resp.status(404).json("{}");
        } else {
            resp.json(sms.toString());
        }
    }

    private static void issueWeChatCode(StubServer.Request req, StubServer.Response resp) {
        String openId = req.param("openid");
        if (openId == null || openId.isEmpty()) {
            resp.status(400).json("{}");
            return;
        }
        String code = random(32);
        WECHAT_CODES.put(code, new Code(code, openId));
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        resp.json(out.toString());
    }

    private static void account(StubServer.Request req, StubServer.Response resp) {
        Account a = ACCOUNTS.get(String.valueOf(req.param("user_id")));
        if (a == null) {
            resp.status(404).json("{}");
        } else {
            resp.json(user(a).toString());
        }
    }

    // ------------------------------------------------------------------ helpers

    private static String random(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(UUID.randomUUID().toString().replace("-", ""));
        }
        return sb.substring(0, length);
    }
}
