/*
 * Pairs a call with a caller-supplied tag object.
 */
package com.torbedor.readBasics.net.network.response;

import k3.Call;

import okhttp3.ResponseBody;

public class RequestResp {

    public Call<ResponseBody> retrofitCall;

    public Object requestTag;

}
