/*
 * Requests a visitor identity from the login server and hands either the parsed RegisterInfo or an
 * error code to a caller's callback. The request is a signed form POST built from the device
 * parameter map. The response is a JSON envelope of code, msg and body, and each outcome is
 * delivered through ThreadUtil.post rather than inside the network listener.
 */
package com.torbedor.login.open.loader;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.login.open.bean.RegisterInfo;
import com.torbedor.login.open.config.ZYLoginURL;
import com.torbedor.login.open.utils.ZYAuxiliaryUtils;
import com.torbedor.readBasics.net.network.NetworkClient;
import com.torbedor.readBasics.net.network.callback.RequestListener;
import com.torbedor.readBasics.net.network.exception.BaseException;
import com.torbedor.readBasics.net.network.response.ExceptionResponse;
import com.torbedor.readBasics.net.network.response.NetResponse;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ZYUrlParamUtil;

import app.util.ThreadUtil;

import java.util.Map;

import org.json.JSONObject;

/** 获取i号 */
public class ZYLoginRegister {

    public static final String TAG = ZYLoginURL.TAG;

    public static void register(Callback callback){
        // A null callback aborts before any request is built, since no result could be delivered.
        if (callback == null){
            LOG.E(TAG,"ZYLoginRegister # register()  callback == null");
            return;
        }
        Map<String, String> params = ZYAuxiliaryUtils.buildParamsMap(ZYUrlParamUtil.getP1());
        String path = ZYLoginURL.URL_PATH_GET_VISITOR;
        // The headers are derived from the same path and params map that the request sends.
        Map<String, String> headers = ZYUrlParamUtil.getSignHeader(path, null, params, true);
        NetworkClient
                .post(path)
                .baseUrl(ZYLoginURL.getHost())
                .params(params)
                .headers(headers)
                .executeForm(new RequestListener<String>() {

            @Override
            public void onFailure(ExceptionResponse error, BaseException exception) {
                LOG.E(TAG,"ZYLoginRegister # register() onFailure 获取i号失败："+exception.getMessage());
                ZYLoginRegister.onFailure(error.code,error.msg, callback);

            }

            @Override
            public void onSuccess(NetResponse<String> response) {
                LOG.E(TAG,"ZYLoginRegister # register() onSuccess 获取i号成功："+response.body);
                try {
                    JSONObject jsonObject = new JSONObject(response.body);
                    // Missing fields fall back to code -1 and a generic message. For example,
                    // {"code":5,"msg":"busy"} yields onFailure(5, "busy"), and code 0 with an
                    // empty body also counts as a failure.
                    int resCode = jsonObject.optInt("code", -1);
                    String resMsg = jsonObject.optString("msg", "请求失败");
                    String res = jsonObject.optString("body","");
                    if (resCode == 0 && !TextUtils.isEmpty(res)){
                        RegisterInfo info = JSON.parseObject(res, RegisterInfo.class);
                        LOG.E(TAG,"");
                        onSucceed(info,callback);
                    }else {
                        ZYLoginRegister.onFailure(resCode,resMsg,callback);
                    }
                }catch (Exception e){
                    LOG.E(TAG,e.getMessage());
                    ZYLoginRegister.onFailure(-1, "请求异常", callback);
                }
            }
        });
    }

    /**
     * Null callbacks are dropped silently here. The lambda captures the values, so they reach the
     * callback after this method returns.
     */
    public static void onFailure(final int code, final String msg, final Callback callback){
        if (callback == null) return;
        ThreadUtil.post(() -> callback.onFailure(code, msg));
    }

    public static void onSucceed(final RegisterInfo info, final Callback callback){
        if (callback == null) return;
        ThreadUtil.post(() -> callback.onSucceed(info));
    }

    public interface Callback{
        void onFailure(int errorCode, String reason);
        void onSucceed(RegisterInfo info);
    }
}
