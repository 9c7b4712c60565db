/*
 * uploadFilesWithParts builds the body from the params inherited from BaseRequest and the files
 * collected by addFile, then posts it through apiManager to getUrl().
 */
package i2;

import a2.ApiManager;

import com.torbedor.readBasics.net.network.request.BaseRequest;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import k3.Call;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * A multipart/form-data POST: the params as text parts, then the added files.
 */
public abstract class MultipartRequest<R extends MultipartRequest> extends BaseRequest<R> {

    /**
     * Insertion-ordered, so file parts go out in the order they were added; adding a key again
     * replaces its file.
     */
    public final Map<String, File> fileMap = new LinkedHashMap<>();

    public MultipartRequest(String url, ApiManager apiManager) {
        super(url, apiManager);
    }

    @SuppressWarnings("unchecked")
    public R addFile(String key, File file) {
        fileMap.put(key, file);
        // Returned as R so that calls chain on the subclass type.
        return (R) this;
    }

    public Call<ResponseBody> uploadFilesWithParts() {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.paramMap.entrySet()) {
            // Null-valued params are left out; text parts always come before file parts.
            if (entry.getValue() != null) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, File> entry : fileMap.entrySet()) {
            File file = entry.getValue();
            // Each file goes out under its own name with the generic octet-stream type, whatever
            // it holds.
            body.addFormDataPart(entry.getKey(), file.getName(),
                    RequestBody.create(file, MediaType.parse("application/octet-stream")));
        }
        return apiManager.postBody(getUrl(), body.build());
    }
}
