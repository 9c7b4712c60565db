/*
 * WeChat pay action: parse reads either a signing-page ID or the full set of app-pay fields from
 * the server JSON, and execute sends the matching request through the WeChat API built by
 * WXHelper. A non-empty entrustWebId switches both methods to the signing path, where only appId
 * and entrustWebId are filled. execute first stops with a toast when WeChat is not installed or
 * its supported API level is below a fixed minimum, and sends nothing in either case.
 */
package app.pay;

import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

import app.author.keeper.AuthorHub;
import app.author.keeper.WXHelper;

/**
 * 微信支付执行器
 * 支持两种模式：
 * 1. 普通支付（prepayId）
 * 2. 签约（entrustWebId）
 */
public class WeChatPayAction extends PayAction {

    public String appId; // 微信AppID
    public String appKey; // 微信AppKey
    public String nonceStr; // 随机串
    public String packageValue; // 扩展字段
    public String partnerId; // 商家ID
    public String prepayId; // 预支付交易会话ID
    public String timeStamp; // 时间戳
    public String sign; // 签名

    public String entrustWebId; // 签约ID

    @Override
    public void execute() {
        IWXAPI api = WXHelper.createAndRegisterApi(ContextUtils.getContext());

        if (!api.isWXAppInstalled()) {
            ToastUtil.centerShow("请先安装微信");
            return;
        }

        // The supported API level must be at least the fixed threshold 570425345; any lower value
        // shows the upgrade toast and returns before a request is built.
        boolean payEnabled = api.getWXAppSupportAPI() >= 570425345;
        if (!payEnabled) {
            ToastUtil.centerShow("微信版本过低，请先升级");
            return;
        }

        // 如果有签约ID，则使用签约流程
        if (!TextUtils.isEmpty(entrustWebId)) {

            // 拉起微信签约页面
            WXOpenBusinessWebview.Req launchMiniProgramReq = new WXOpenBusinessWebview.Req();
            launchMiniProgramReq.businessType = 12;

            // The signing ID travels in queryInfo under the key pre_entrustweb_id, the same key
            // parse read it from.
            HashMap<String, String> queryInfo = new HashMap<>();
            queryInfo.put("pre_entrustweb_id", entrustWebId);

            launchMiniProgramReq.queryInfo = queryInfo;
            api.sendReq(launchMiniProgramReq);
        } else {
            // 否则使用普通支付流程（APP支付）
            PayReq request = new PayReq();
            // Each value comes straight from parse; on the app-pay path all of them were required
            // there, so none is empty after a successful parse.
            request.appId = appId;
            request.partnerId = partnerId;
            request.prepayId = prepayId;
            request.nonceStr = nonceStr;
            request.timeStamp = timeStamp;
            request.packageValue = packageValue;
            request.sign = sign;
            api.sendReq(request);
        }
    }

    /**
     * 解析支付参数
     */
    @Override
    public boolean parse(JSONObject json) {
        try {
            // optString returns an empty string for a missing key, so the locally configured app
            // ID for "weixin" becomes the fallback.
            String payAppId = json.optString("payappid");
            if (TextUtils.isEmpty(payAppId)) {
                // 接口未返回时使用本地配置的微信appid
                appId = AuthorHub.getWxAppId(ContextUtils.getContext(), "weixin");
            } else {
                // 接口返回的appid
                appId = payAppId;
            }

            // 检查是否为签约流程
            entrustWebId = json.optString("pre_entrustweb_id");
            // Returning early skips the app-pay keys, so a signing response need not contain them;
            // the app-pay fields keep whatever values they already had.
            if (!TextUtils.isEmpty(entrustWebId)) {
                // 签约流程只需要entrustWebId
                return true;
            }

            // 普通支付流程参数解析
            appKey = json.getString("appkey");
            // Every app-pay key is read with getString, so any one missing throws and parse
            // returns false, possibly after some earlier fields were already set.
            nonceStr = json.getString("noncestr");
            packageValue = json.getString("packageStr");
            partnerId = json.getString("partnerid");
            prepayId = json.getString("prepayid");
            timeStamp = json.getString("timestamp");
            sign = json.getString("sign");
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
