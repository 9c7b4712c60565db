/*
 * Builds GET calls for one URL by joining the inherited params map onto getUrl() through
 * STR.appendUrlQuery and passing the result to apiManager.get. execute and sync both call build()
 * first, then give the call generated from that built request to BaseRequest's realExecute or
 * realSync along with the listener.
 */
package com.torbedor.readBasics.net.network.request;

import a2.ApiManager;

import com.torbedor.readBasics.net.network.callback.RequestListener;
import com.torbedor.readBasics.net.network.response.RequestResp;
import com.torbedor.utils.STR;

import k3.Call;

import okhttp3.ResponseBody;

/**
 * GET request; parameters go into the query.
 */
public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url, ApiManager apiManager) {
        super(url, apiManager);
    }

    @Override
    public Call<ResponseBody> generateRequest() {
        return apiManager.get(STR.appendUrlQuery(getUrl(), params.paramMap));
    }

    public <T> RequestResp execute(RequestListener<T> requestListener) {
        // The call is generated from the object build() returns, not from this, so whatever
        // build() sets up is included.
        final GetRequest request = build();
        return realExecute(request.generateRequest(), requestListener);
    }

    public <T> RequestResp sync(RequestListener<T> requestListener) {
        final GetRequest request = build();
        return realSync(request.generateRequest(), requestListener);
    }
}
