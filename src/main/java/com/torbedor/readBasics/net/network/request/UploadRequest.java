/*
 * Multipart upload request whose call comes from the inherited uploadFilesWithParts. Both execute
 * and sync first call build(), then take the call from the built request and pass it to
 * realExecute or realSync.
 */
package com.torbedor.readBasics.net.network.request;

import a2.ApiManager;

import com.torbedor.readBasics.net.network.callback.RequestListener;
import com.torbedor.readBasics.net.network.response.RequestResp;

import i2.MultipartRequest;

import k3.Call;

import okhttp3.ResponseBody;

public class UploadRequest extends MultipartRequest<UploadRequest> {


    public UploadRequest(String url, ApiManager apiManager) {
        super(url, apiManager);

    }


    /**
     * All multipart assembly is left to the parent class; this override only picks which inherited
     * call to send.
     */
    @Override
    public Call<ResponseBody> generateRequest() {
        return uploadFilesWithParts();
    }

    public <T> RequestResp execute(RequestListener<T> requestListener) {
        final UploadRequest request = build();
        return realExecute(request.generateRequest(), requestListener);
    }

    public <T> RequestResp sync(RequestListener<T> requestListener) {
        final UploadRequest request = build();
        return realSync(request.generateRequest(), requestListener);
    }


}
