/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk, an AAR that is not served here):
 * the sign-in request and WeChat's answer. The answer carries the one-time code in
 * "_wxapi_sendauth_resp_token" and the redirect URL in "_wxapi_sendauth_resp_url" (the keys
 * AuthorHub.onWeChatResp reads).
 */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {

        public String scope;
        public String state;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }

        /** A request must name at least one scope. */
        @Override
        public boolean checkArgs() {
            // Only a non-empty scope is required here; the SDK also rejects a scope or state
            // longer than 1024 characters.
            return !TextUtils.isEmpty(scope);
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wxapi_sendauth_req_scope", scope);
            bundle.putString("_wxapi_sendauth_req_state", state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            scope = bundle.getString("_wxapi_sendauth_req_scope");
            state = bundle.getString("_wxapi_sendauth_req_state");
        }
    }

    /**
     * The SDK's answer also carries lang and country, which are neither kept nor bundled here.
     */
    public static class Resp extends BaseResp {

        public String code;
        public String state;
        public String url;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }

        @Override
        public boolean checkArgs() {
            return true;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wxapi_sendauth_resp_token", code);
            bundle.putString("_wxapi_sendauth_resp_state", state);
            bundle.putString("_wxapi_sendauth_resp_url", url);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString("_wxapi_sendauth_resp_token");
            state = bundle.getString("_wxapi_sendauth_resp_state");
            url = bundle.getString("_wxapi_sendauth_resp_url");
        }
    }
}
