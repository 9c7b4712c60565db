/*
 * Stand-in server endpoints for the H5 pages (area "web"), on any host (127.0.0.1 too) and on the
 * H5 hosts that ZYPlatformUtil.getHost() names per environment.
 *  - /h5/page.html?title=T           a plain page titled T, with links for the page tests
 *  - /h5/echo.html                   GET or POST; the title names the method and the form fields it got
 *  - /h5/files/book.apk              a file the page cannot show (Content-Disposition: attachment)
 *  - /agreement/<name>.html          the agreements (privacy, protocol, important-notice)
 *  - /order-pro/sd/cashier.html      the cashier, showing the parameters it was opened with
 *  - /order-pro/sd/api/order         POST payType=alipay|weixin&amount=<fen>: places an order and
 *                                    answers {"code":0,"body":{"orderNo",...,"data":{...}}}, where data
 *                                    is what the page hands the app in do_command "recharge": for
 *                                    alipay {"data":"<signed order string>"}, for weixin the signed
 *                                    PayReq fields (appkey, noncestr, packageStr, partnerid, prepayid,
 *                                    timestamp, sign)
 *  - /order-pro/sd/pay-result.html   ?orderNo= : the result page of an order this server placed (404
 *                                    for any other number)
 * The cashier pages carry the script a real page runs (the app's javascript: calls land in
 * alipay_status, wx_status, can_goback, WX_GO_BACK; it calls window.TorbeDorJS.do_command). Under
 * Robolectric no script runs: the tests make the page's calls themselves.
 */
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class WebEndpoints {

    /** The hosts of ZYPlatformUtil.getHost() (https, reached through the proxy settings). */
    static final String[] H5_HOSTS = {"h5.example", "gray.h5.example", "sandbox.h5.example"};

    private static final byte[] SECRET = new byte[32];
    private static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<>();

    static {
        new SecureRandom().nextBytes(SECRET);
    }

    private WebEndpoints() {
    }

    static void register(StubServer s) {
        String[] hosts = new String[H5_HOSTS.length + 1];
        System.arraycopy(H5_HOSTS, 0, hosts, 1, H5_HOSTS.length);
        for (String host : hosts) {
            s.on(host, "/h5/page.html", (req, resp) -> resp.html(page(
                    req.query.getOrDefault("title", "H5"),
                    "<p>" + esc(req.query.getOrDefault("title", "H5")) + "</p>"
                            + "<a href=\"/h5/page.html?title=Second\">Second</a>\n"
                            + "<a href=\"/h5/files/book.apk\">Download</a>\n"
                            + "<a href=\"/author/login?from=h5\">Login</a>\n"
                            + "<a href=\"/h5/page.html?title=Outside&amp;launch=outside\">Outside</a>\n"
                            + "<a href=\"page://main/DalbeRixFragment\">Debug</a>\n",
                    "")));
            s.on(host, "/h5/echo.html", (req, resp) -> {
                StringBuilder fields = new StringBuilder();
                for (Map.Entry<String, String> e : ("POST".equals(req.method) ? req.form() : req.query).entrySet()) {
                    fields.append(fields.length() == 0 ? "" : " ").append(e.getKey()).append('=').append(e.getValue());
                }
                resp.html(page(req.method + " " + fields, "<p>" + esc(fields.toString()) + "</p>", ""));
            });
            s.on(host, "/h5/files/", (req, resp) -> {
                byte[] data = ("stand-in file " + req.path).getBytes(StandardCharsets.UTF_8);
                resp.bytes(data, "application/vnd.android.package-archive");
                resp.header("Content-Disposition", "attachment; filename=\"" + req.path.substring(req.path.lastIndexOf('/') + 1) + "\"");
            });
            s.on(host, "/agreement/", (req, resp) -> {
                String name = req.path.substring("/agreement/".length()).replace(".html", "");
                if (!AGREEMENTS.containsKey(name)) {
                    resp.status(404).html(page("404", "<p>no such page</p>", ""));
                    return;
                }
                resp.html(page(AGREEMENTS.get(name), "<h1>" + AGREEMENTS.get(name) + "</h1>", ""));
            });
            s.on(host, "/order-pro/sd/cashier.html", (req, resp) -> {
                StringBuilder rows = new StringBuilder();
                for (Map.Entry<String, String> e : req.query.entrySet()) {
                    rows.append("<li id=\"").append(esc(e.getKey())).append("\">").append(esc(e.getKey()))
                            .append(": ").append(esc(e.getValue())).append("</li>\n");
                }
                resp.html(page("收银台", "<ul>\n" + rows + "</ul>\n"
                                + "<button onclick=\"recharge('alipay', 600)\">支付宝</button>\n"
                                + "<button onclick=\"recharge('weixin', 600)\">微信支付</button>\n",
                        CASHIER_SCRIPT));
            });
            s.on(host, "/order-pro/sd/api/order", (req, resp) -> resp.json(placeOrder(req)));
            s.on(host, "/order-pro/sd/pay-result.html", (req, resp) -> {
                Map<String, String> order = ORDERS.get(String.valueOf(req.query.get("orderNo")));
                if (order == null) {
                    resp.status(404).html(page("404", "<p>no such order</p>", ""));
                    return;
                }
                resp.html(page("支付结果", "<p>order " + esc(order.get("orderNo")) + " " + esc(order.get("payType"))
                        + " " + esc(order.get("amount")) + "</p>", ""));
            });
        }
    }

    private static final Map<String, String> AGREEMENTS = Map.of(
            "privacy", "隐私政策", "protocol", "用户协议", "important-notice", "重要提醒");

    private static final String CASHIER_SCRIPT = ""
            + "var order = null;\n"
            + "function recharge(type, amount) {\n"
            + "  var x = new XMLHttpRequest();\n"
            + "  x.open('POST', '/order-pro/sd/api/order', false);\n"
            + "  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');\n"
            + "  x.send('payType=' + type + '&amount=' + amount);\n"
            + "  order = JSON.parse(x.responseText).body;\n"
            + "  TorbeDorJS.do_command(JSON.stringify({Action: 'recharge', Type: type, Data: order.data}));\n"
            + "}\n"
            + "function paid() {\n"
            + "  TorbeDorJS.do_command(JSON.stringify({Action: 'rechargeSuccess', Data: {chargeType: order.orderNo}}));\n"
            + "  location.href = '/order-pro/sd/pay-result.html?orderNo=' + order.orderNo;\n"
            + "}\n"
            + "function alipay_status(ok, err) { if (ok) paid(); }\n"
            + "function wx_status(ok, err) { if (ok) paid(); }\n"
            + "function can_goback() {\n"
            + "  TorbeDorJS.do_command(JSON.stringify({Action: 'canGoback', Data: {goback: 'true'}}));\n"
            + "}\n"
            + "function WX_GO_BACK() { history.back(); }\n";

    private static String placeOrder(StubServer.Request req) throws Exception {
        String payType = req.param("payType");
        String amount = req.param("amount");
        if (amount == null || !amount.matches("[1-9][0-9]*")) {
            return "{\"code\":400,\"msg\":\"amount\"}";
        }
        String orderNo = "SD" + System.currentTimeMillis() + (int) (Math.random() * 1000);
        String yuan = String.format("%d.%02d", Long.parseLong(amount) / 100, Long.parseLong(amount) % 100);
        String data;
        if ("alipay".equals(payType)) {
            TreeMap<String, String> p = new TreeMap<>();
            p.put("app_id", "2021000000000000");
            p.put("method", "alipay.trade.app.pay");
            p.put("charset", "utf-8");
            // Alipay's app payment takes sign_type RSA2 or RSA and checks an RSA signature made
            // with the merchant's private key. In this stub, the order string instead carries an
            // HMAC-SHA256 over the sorted pairs, keyed with SECRET, which is drawn at random each
            // time the class loads. So only this server could check that sign, and an Alipay SDK
            // would not accept the string.
            p.put("sign_type", "HMAC-SHA256");
            p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            p.put("version", "1.0");
            p.put("biz_content", "{\"out_trade_no\":\"" + orderNo + "\",\"total_amount\":\"" + yuan
                    + "\",\"subject\":\"recharge\",\"product_code\":\"QUICK_MSECURITY_PAY\"}");
            StringBuilder order = new StringBuilder();
            for (Map.Entry<String, String> e : p.entrySet()) {
                order.append(order.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8).replace("+", "%20"));
            }
            order.append("&sign=").append(URLEncoder.encode(sign(p), StandardCharsets.UTF_8));
            data = "{\"data\":\"" + order + "\"}";
        } else if ("weixin".equals(payType)) {
            TreeMap<String, String> p = new TreeMap<>();
            p.put("appkey", "stub-app-key");
            p.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            p.put("packageStr", "Sign=WXPay");
            p.put("partnerid", "1900000109");
            p.put("prepayid", "wx" + orderNo);
            p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            p.put("sign", sign(p));
            StringBuilder json = new StringBuilder();
            for (Map.Entry<String, String> e : p.entrySet()) {
                json.append(json.length() == 0 ? "{" : ",").append('"').append(e.getKey()).append("\":\"").append(e.getValue()).append('"');
            }
            data = json.append('}').toString();
        } else {
            return "{\"code\":400,\"msg\":\"payType\"}";
        }
        Map<String, String> order = new ConcurrentHashMap<>();
        order.put("orderNo", orderNo);
        order.put("payType", payType);
        order.put("amount", amount);
        ORDERS.put(orderNo, order);
        return "{\"code\":0,\"msg\":\"ok\",\"body\":{\"orderNo\":\"" + orderNo + "\",\"payType\":\"" + payType
                + "\",\"amount\":" + amount + ",\"data\":" + data + "}}";
    }

    /** HMAC-SHA256 (server secret) over the sorted key=value pairs. */
    private static String sign(TreeMap<String, String> p) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(s.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static String page(String title, String body, String script) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>"
                + (script.isEmpty() ? "" : "<script>\n" + script + "</script>") + "</head>\n<body>\n" + body + "</body></html>\n";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
